package com.garlanex.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs {@link StartRun} (the launcher, or the activity named in the arguments)
 * under Robolectric against the stand-in server.
 * Arguments: [activity class, relative to com.garlanex.app or full] [key=value intent extras...]
 */
public class StartMain {

	public static void main(String[] args) {
		// Robolectric loads StartRun again in its own class loader: the arguments go by a system property.
		System.setProperty("start.args", String.join("\n", args));
		Result result = new JUnitCore().run(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
