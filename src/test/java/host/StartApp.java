package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the stand-in game server, then the launcher on Robolectric, and what
 * the screen shows. -Dsteps="tap #background; tap Yes; type #et_start_enter_nickname_nickname Hero"
 * uses it as a person does, step by step (tap, longtap, type, enter, back, wait seconds), printing the
 * screen after each; -Dmac= sets the device's Wi-Fi address (empty: none).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// An empty -Dmac gives null, so the device has no Wi-Fi address; without the property
		// App.MAC is used.
		App app = App.start(System.getProperty("mac", App.MAC).isEmpty() ? null : System.getProperty("mac", App.MAC),
				standin.GameServer.start(standin.GameServer.appPort()));
		try {
			System.out.println(app.screen());
			for (String step : System.getProperty("steps", "").split(";")) {
				// Each step splits at its first space into the verb and the rest, so typed text
				// may hold spaces.
				String[] words = step.trim().split(" ", 2);
				// Skips empty steps, from a trailing ';' or no -Dsteps.
				if (words[0].isEmpty()) {
					continue;
				}
				System.out.println("> " + step.trim());
				switch (words[0]) {
				case "tap":
					app.tap(words[1]);
					break;
				case "longtap":
					app.longTap(words[1]);
					break;
				case "type":
					String[] field = words[1].split(" ", 2);
					app.type(field[0], field[1]);
					break;
				case "enter":
					app.enter(words[1]);
					break;
				case "back":
					app.back();
					break;
				case "wait":
					// The step counts seconds; pass is given milliseconds.
					app.pass(Long.parseLong(words[1]) * 1000);
					break;
				default:
					throw new IllegalArgumentException("unknown step " + step);
				}
				System.out.println(app.screen());
			}
		} finally {
			// Stops the app even when a step throws.
			app.stop();
		}
	}
}
