package edu.nornedor.cis3152.towerofthetail;

import static edu.nornedor.cis3152.towerofthetail.JobsTest.*;
import com.badlogic.gdx.Gdx;
import org.junit.jupiter.api.Test;

class ScratchTest extends GameHarness {
    @Test
    void scratch() throws Exception {
        long t = System.nanoTime(); frames(50); System.out.println("DBG menu ms/frame " + (System.nanoTime() - t) / 50e6);
        newGameNoTutorial();
        t = System.nanoTime(); frames(50); System.out.println("DBG game ms/frame " + (System.nanoTime() - t) / 50e6);
        t = System.nanoTime(); for (int i = 0; i < 50; i++) Thread.sleep(1); System.out.println("DBG fps " + gdx(() -> Gdx.graphics.getFramesPerSecond()) + " " + Gdx.graphics.getGLVersion().getRendererString());
    }
}
