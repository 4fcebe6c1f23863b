package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.Screen;

import edu.nornedor.cis3152.physics.GDXRoot;

/**
 * An interface that receives notifications when a screen is exited.
 * 
 * The typical way to connect a new screen to the game engine is to treat
 * it as a listener for the previous screen.
 */
public interface ScreenListener {

	/**
	 * This method is called when the screen is exited, allowing the listener to decide the next screen
	 * 
	 * @param screen The screen that signaled exiting.
	 */
	public void exitScreen(Screen screen, GDXRoot.ScreenCode exitCode,int whichLevel);

	/**
	 * Set the currents level within the ScreenListener
	 */
	public void setCurrentLevel(int whichLevel);

	/**
	 * Get the current level
	 */
	public int getCurrentLevel();

}
