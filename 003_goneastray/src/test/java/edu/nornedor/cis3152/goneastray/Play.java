package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.goneastray.level.LevelModel;
import edu.nornedor.cis3152.goneastray.level.MainScene;
import edu.nornedor.cis3152.goneastray.level.PlayerModel;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

import java.lang.reflect.Field;

/** A level played frame by frame through MainScene, as GDXRoot runs it (call on the GL thread) */
final class Play implements ScreenListener {
    /**
     * Static, so the assets are loaded and the batch built only once for the whole test run; every
     * later Play reuses them.
     */
    static AssetDirectory directory;
    static SpriteBatch batch;

    final MainScene scene;
    /** Last exit code the scene gave, or null */
    Integer exit;

    Play(int level) {
        if (directory == null) {
            directory = new AssetDirectory("assets.json");
            directory.loadAssets();
            directory.finishLoading();
            batch = new SpriteBatch();
        }
        scene = new MainScene(directory);
        scene.setScreenListener(this);
        scene.setSpriteBatch(batch);
        // The level data and number are set and the scene reset before show, so the scene is shown
        // with its level already in place.
        load(level);
        scene.show();
    }

    void load(int level) {
        scene.setLevelData(directory.getEntry("level-" + level, JsonValue.class));
        scene.setLevelNum(level);
        scene.reset();
    }

    @Override
    public void exitScreen(Screen screen, int exitCode) {
        exit = exitCode;
    }

    /** Renders n frames of 1/60 s */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            scene.render(1 / 60f);
            // Cleared after every frame, so a press counts as just made for one frame only.
            Harness.mouseJust = false;
        }
    }

    /** Clicks (press and release over one frame each) at a window point, y down */
    void click(int x, int y) {
        Harness.mouseX = x;
        Harness.mouseY = y;
        Harness.mouseDown = true;
        Harness.mouseJust = true;
        frames(1);
        Harness.mouseDown = false;
        frames(1);
    }

    /** Clicks at a point of the 40 x 22.5 unit screen the level's hit boxes are given in, y up */
    void clickWorld(float x, float y) {
        // Example: a 720-pixel-high window gives 32 pixels per unit, so world (20, 11.25) becomes
        // window (640, 360).
        float scale = Gdx.graphics.getHeight() / 22.5f;
        click(Math.round(x * scale), Math.round((22.5f - y) * scale));
    }

    /** Skips the level-1 tutorial (two clicks on Next) and the entry transition */
    void skipIntro() {
        frames(70);
        if (scene.getLevelNum() == 1) {
            int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
            click(w / 2 - 15, h / 2 + 30);
            click(w / 2 - 15, h / 2 + 30);
        }
        frames(30);
    }

    /** Holds a key for n frames */
    void hold(int key, int n) {
        Harness.keys.add(key);
        frames(n);
        Harness.keys.remove(key);
    }

    LevelModel model() {
        return get(scene, "levelModel");
    }

    PlayerModel laika() {
        return model().avatar;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones; a
            // missing field fails the test through the AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
