package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a Robolectric sandbox of its own, which loads the app's classes anew: the app
 * keeps its state in static fields, and a shared sandbox would hand one test's to the next.
 */
public class FreshProcess extends RobolectricTestRunner {
	public FreshProcess(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The name "Class#method" is no real class, so excluding it changes no loading. It only
		// makes each method's configuration unequal, and Robolectric reuses a sandbox only for an
		// equal one.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(method.getDeclaringClass().getName() + "#" + method.getName()).build();
	}
}
