package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Screen;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Abstract base class for all screens in the Tower of the Tail game.
 * Implements the libGDX Screen interface and provides access to common
 * game resources like SpriteBatch and ScreenManager.
 */
public abstract class GameScreen implements Screen {
    protected final ScreenManager screenManager;
    protected final Assets assets;
    /**
     * The batch is shared between screens, so each screen must set its own projection before
     * drawing.
     */
    protected final SpriteBatch batch;

    public GameScreen(SpriteBatch spriteBatch, Assets assets, ScreenManager screenManager) {
        this.batch = spriteBatch;
        this.assets = assets;
        this.screenManager = screenManager;
    }
}
