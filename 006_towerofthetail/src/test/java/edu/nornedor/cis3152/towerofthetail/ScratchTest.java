package edu.nornedor.cis3152.towerofthetail;

import static edu.nornedor.cis3152.towerofthetail.JobsTest.*;
import static org.lwjgl.glfw.GLFW.*;
import edu.nornedor.cis3152.towerofthetail.screens.*;
import org.junit.jupiter.api.Test;

class ScratchTest extends GameHarness {
    static void shot(String name) throws Exception {
        frames(3);
        new ProcessBuilder("sh", "-c", "import -window $(xdotool search --name 'Tower of the Tail' | head -1) /tmp/g006/t_" + name + ".png").inheritIO().start().waitFor();
    }
    @Test
    void tour() throws Exception {
        run(() -> com.badlogic.gdx.Gdx.graphics.setWindowedMode(640, 360));
        newGameNoTutorial();
        run(() -> inv().takeDamage(100));
        frames(5);
        shot("dying");
        waitScreen(GameOverScreen.class, 10);
        frames(10);
        shot("gameover");
        click(615, 477);
        waitScreen(MainMenuScreen.class, 5);
        newGameNoTutorial();
        debugJump(2);
        pickUpAt(11.5f, 1.6f);
        teleport(29.5f, 1.6f);
        waitScreen(CutsceneScreen.class, 3);
        shot("victory");
        waitScreen(MainMenuScreen.class, 8);
        click(640, RECORDS_Y);
        waitScreen(RecordsScreen.class, 5);
        frames(20);
        shot("records0");
        click(1036, 573); frames(40); click(1036, 573); frames(40); click(1036, 573); frames(40);
        shot("records3");
        click(1036, 573); frames(40);
        shot("records4");
    }
}
