package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric, the host here, replaces TabHost, TabActivity and ActivityGroup with fakes that add
 * no tab views and start no tab content, and its LocalActivityManager cannot start activities.
 * These shadows take their place (robolectric.properties names them): the framework's own tab
 * code runs, and the activities of the game frame's tabs are started with Robolectric's
 * controllers, as children of the frame, as a device does it.
 */
public class RealTabs {
	/**
	 * Empty on purpose: extending the plain view group shadow drops Robolectric's fake tab logic
	 * and keeps the framework's.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/** The child activities of a group: started, resumed, paused and destroyed with it. */
	@Implements(LocalActivityManager.class)
	public static class ChildActivities {
		private Activity parent;
		/**
		 * A LinkedHashMap, so dispatchDestroy tears the children down in the order their tabs were
		 * started.
		 */
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		private String currentId;
		private ActivityController<? extends Activity> current;
		/**
		 * Set by dispatchResume and cleared by dispatchPause; it decides whether a newly started
		 * child is resumed at once.
		 */
		private boolean resumed;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// Starting under an id that is already used tears down that tab's previous activity
			// and starts a fresh one.
			ActivityController<? extends Activity> old = children.remove(id);
			if (old != null) {
				old.pause().stop().destroy();
			}
			// If the replaced child was the current one, it is already destroyed and must not be
			// paused again.
			if (current != null && current != old && resumed) {
				current.pause();
			}
			Class<? extends Activity> type = App.activityClass(intent);
			if (type == null) {
				throw new android.content.ActivityNotFoundException("Unable to find explicit activity class " + intent.getComponent() + "; is it declared in the manifest?");
			}
			ActivityController<? extends Activity> child = Robolectric.buildActivity(type, intent);
			// The child gets the frame as its parent, in both the framework field and the shadow,
			// so the framework's embedded-activity code sees it as a child of the frame.
			ReflectionHelpers.setField(child.get(), "mParent", parent);
			((ShadowActivity) Shadow.extract(child.get())).setParent(parent);
			ReflectionHelpers.setField(child.get(), "mEmbeddedID", id);
			child.create().start().postCreate(null);
			// While the frame is paused, the child stops at started; dispatchResume resumes it
			// later.
			if (resumed) {
				child.resume();
			}
			children.put(id, child);
			current = child;
			currentId = id;
			return child.get().getWindow();
		}


		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.containsKey(id) ? children.get(id).get() : null;
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			if (!children.containsKey(id)) {
				return null;
			}
			ActivityController<? extends Activity> child = children.remove(id);
			child.pause().stop().destroy();
			if (child == current) {
				current = null;
			}
			return child.get().getWindow();
		}

		/**
		 * A no-op, since startActivity already creates each child.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			// A finishing child is not resumed again, because App finishes its frame for it.
			if (current != null && !current.get().isFinishing()) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				current.pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void removeAllActivities() {
			// Tears the children down just as the frame's destruction does.
			dispatchDestroy(true);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> child : children.values()) {
				child.pause().stop().destroy();
			}
			children.clear();
			current = null;
			currentId = null;
		}
	}
}
