package phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stand-in for the phone's home screen: starts the app under Robolectric from its launcher
 * activity and drives it with steps read from the file named by the system property "steps", or
 * from standard input, one a line (see the README). Blank lines and lines starting with # are
 * skipped. After each step it prints the screen and writes a PNG of it to the folder named by
 * "shots" (default target/phone).
 */
public class Launcher {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Run.class, "drive"));
		for (Failure failure : result.getFailures()) {
			System.out.println("the app stopped: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs inside Robolectric's sandbox, where the app lives. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public static class Run {

		@Test
		public void drive() throws Exception {
			String steps = System.getProperty("steps", "");
			InputStream in = steps.length() > 0 ? new FileInputStream(steps) : System.in;
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			Phone phone = new Phone();
			phone.setShotDir(new File(System.getProperty("shots", "target/phone")));
			System.out.println("> start");
			System.out.print(phone.start());
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					System.out.print(phone.step(line));
				} catch (IllegalArgumentException e) {
					System.out.println("step not done: " + e.getMessage());
				} catch (IllegalStateException e) {
					System.out.println("step not done: " + e.getMessage());
				}
			}
		}
	}
}
