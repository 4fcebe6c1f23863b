package edu.nornedor.cis3152.goneastray.level;

import edu.nornedor.cis3152.goneastray.AudioController;
import edu.nornedor.cis3152.goneastray.StoryBoardScene;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * Ending panel shown after level 24. It is a storyboard on the last panel that types its line out
 * one character at a time, then hands control back through EXIT_CREDITS, which opens the credits.
 * Like a storyboard it also leaves on the skip button or the controller's A button.
 */
public class EndScene extends StoryBoardScene {
    /** Exit code that opens the credits */
    public static final int EXIT_CREDITS = 22;
    /** Ending text; the trailing spaces keep it on screen a moment after typing ends */
    private static final String END_TEXT = "Your escape pod is repaired.\n     Laika takes flight for home!              ";

    public EndScene(SpriteBatch batch) {
        super(END_TEXT, batch, 4);
        // Menu music starts as soon as the scene is built.
        AudioController.getInstance().playMenuMusic();
    }

    /** The storyboard's NEXT_SCENE becomes EXIT_CREDITS for the listener. */
    @Override
    public void setScreenListener(ScreenListener listener) {
        // Only NEXT_SCENE is turned into EXIT_CREDITS; every other exit code reaches the listener
        // unchanged.
        super.setScreenListener((screen, exitCode) ->
                listener.exitScreen(screen, exitCode == NEXT_SCENE ? EXIT_CREDITS : exitCode));
    }
}
