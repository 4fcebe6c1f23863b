/*
 * Builds an LWJGL3 window configuration with the game's title and a 60 frames-per-second limit
 * while focused, then hands GDXRoot to Lwjgl3Application, which runs the game loop until the
 * window closes.
 */
package edu.nornedor.cis3152.Deadalus.lwjgl3;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import edu.nornedor.cis3152.Deadalus.GDXRoot;

/** Desktop entry point: opens a resizable 1024x576 window running the game. */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Deadalus");
		config.setWindowedMode(1024, 576);
		config.setResizable(true);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new GDXRoot(), config);
	}
}
