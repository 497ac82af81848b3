package com.telvadex.app.ecosnapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (its launcher, LoginActivity) under Robolectric, runs the steps given in the
 * system property "steps", then prints what the screen shows and saves a PNG of it. The README's
 * start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() {
		Ui ui = Ui.launch();
		ui.script(System.getProperty("steps", ""));
		ui.show();
	}
}
