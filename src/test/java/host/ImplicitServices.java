package host;

import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses a service intent without a component for every app; Android refuses it only
 * for apps that target SDK 21 or later. This app targets SDK 10 and starts the push service by its
 * action, so for it the intent passes, as on a device.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitServices extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// Below 21 the check is skipped, so an intent with only an action reaches the service;
		// from 21 on, Robolectric's own check applies.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
