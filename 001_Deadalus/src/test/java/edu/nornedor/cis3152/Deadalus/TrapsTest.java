package edu.nornedor.cis3152.Deadalus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.physics2.ObstacleSprite;

import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.SfxSoundWrapper;
import games.spooky.gdx.sfx.spatial.SpatializedSoundPlayer;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * On level 0 (all four items on the hotbar, 12 coins): placing each item
 * and what it costs, a refused placement, the wave, a spike hurting an enemy, fixing a broken
 * spike, a bomb going off, a coin picked up, an enemy hitting the forge, and a dead forge
 * stopping placement.
 */
class TrapsTest {
    /** Puts the player on a tile (row 0 at the top) */
    static GameRun.Step standOn(int row, int col) {
        return GameRun.run(g -> {
            Vector2 p = g.loader().gridToWorld(row, col);
            g.player().getObstacle().setPosition(p.x, p.y);
        });
    }

    static ObstacleSprite at(GameRun g, int row, int col) {
        return g.loader().getGrid()[row][col];
    }

    static Enemy firstAlive(GameRun g) {
        EnemyList list = g.loader().getEnemyList();
        if (list == null) return null;
        for (Enemy e : list) if (e.isAlive()) return e;
        return null;
    }

    @Test
    void placeFixAndFight() {
        int[] before = new int[1];
        Enemy[] enemy = new Enemy[1];
        int[] hp = new int[1];
        Bomb[] bomb = new Bomb[1];
        GameRun.play(4000, GameRun.concat(GameRun.startLevel(0), new GameRun.Step[]{
            standOn(13, 2),
            GameRun.run(g -> assertEquals(12, g.coins())),
            // Spike: slot 2, costs 2; the same tile cannot take a second item
            GameRun.tap(Input.Keys.NUM_2),
            GameRun.run(g -> assertTrue(((GameUIController) GameRun.get(g.game(), "uiController")).getHotbar().select() instanceof Spike)),
            GameRun.tap(Input.Keys.SPACE),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertTrue(at(g, 13, 2) instanceof Spike);
                assertEquals(10, g.coins());
            }),
            GameRun.tap(Input.Keys.SPACE),
            GameRun.frames(2),
            GameRun.run(g -> assertEquals(10, g.coins(), "occupied tile")),
            // Torch: slot 1, costs 1
            standOn(13, 6),
            GameRun.tap(Input.Keys.NUM_1),
            GameRun.tap(Input.Keys.SPACE),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertTrue(at(g, 13, 6) instanceof Torch);
                assertEquals(9, g.coins());
            }),
            // Ballista: slot 4, costs 4, beside the torch
            standOn(12, 6),
            GameRun.tap(Input.Keys.NUM_4),
            GameRun.tap(Input.Keys.SPACE),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertTrue(at(g, 12, 6) instanceof Ballista);
                assertEquals(5, g.coins());
            }),
            // Bomb: slot 3, costs 3, goes off by itself
            standOn(3, 8),
            GameRun.tap(Input.Keys.NUM_3),
            GameRun.tap(Input.Keys.SPACE),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertEquals(2, g.coins());
                for (ObstacleSprite s : g.game().collisionController.sprites) if (s instanceof Bomb) bomb[0] = (Bomb) s;
                assertTrue(bomb[0] != null, "bomb placed");
            }),
            g -> bomb[0].isExploded(),
            // Too few coins for a ballista
            standOn(15, 2),
            GameRun.tap(Input.Keys.NUM_4),
            GameRun.tap(Input.Keys.SPACE),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertNull(at(g, 15, 2));
                assertEquals(2, g.coins());
            }),
            // X starts the wave; an enemy walked onto the spike is hurt until it dies
            GameRun.tap(Input.Keys.X),
            g -> (enemy[0] = firstAlive(g)) != null,
            GameRun.run(g -> hp[0] = enemy[0].getHp()),
            g -> {
                Vector2 p = g.loader().gridToWorld(13, 2);
                enemy[0].getObstacle().setPosition(p.x, p.y);
                return !enemy[0].isAlive();
            },
            GameRun.run(g -> assertTrue(((Spike) at(g, 13, 2)).getHealth() < 4, "the spike wore down")),
            // A broken spike is fixed with F for 1 coin
            GameRun.run(g -> {
                ((Spike) at(g, 13, 2)).setDead();
                assertFalse(((Spike) at(g, 13, 2)).isAlive());
                before[0] = g.coins();
            }),
            standOn(13, 2),
            GameRun.frames(2),
            GameRun.tap(Input.Keys.F),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertTrue(((Spike) at(g, 13, 2)).isAlive(), "fixed");
                assertEquals(before[0] - 1, g.coins());
            }),
            // A coin is picked up by walking over it
            GameRun.run(g -> {
                g.loader().createScrap(16, 8, false);
                before[0] = g.coins();
            }),
            standOn(16, 8),
            g -> g.coins() > before[0],
            GameRun.run(g -> assertEquals(before[0] + 1, g.coins())),
            // With the player away, the next enemy goes for the forge and hits it
            standOn(18, 18),
            g -> g.loader().getWorkBench().getWorkbenchHealth() < 100,
            GameRun.run(g -> assertEquals(97, g.loader().getWorkBench().getWorkbenchHealth(), 0.01f)),
            // Once the forge is gone nothing can be placed
            GameRun.run(g -> {
                g.loader().getWorkBench().setDead(true);
                g.loader().getScrapManager().setCurrentScrap(10);
            }),
            standOn(17, 4),
            GameRun.tap(Input.Keys.NUM_2),
            GameRun.tap(Input.Keys.SPACE),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertNull(at(g, 17, 4));
                assertEquals(10, g.coins());
            }),
        }));
    }

    @Test
    void aFinishedSoundNoLongerLowersTheVolumeOfTheNext() throws InterruptedException {
        float[] volume = new float[1];
        Sound sound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
            (proxy, method, args) -> {
                if (method.getName().equals("play")) volume[0] = (Float) args[0];
                return method.getReturnType() == long.class ? 1L : null;
            });
        SfxSound clip = new SfxSoundWrapper(sound, "clip", 0.01f);
        SoundManager sounds = SoundManager.get();
        sounds.setSpatializedPlayer(new SpatializedSoundPlayer<>());
        sounds.stopAll();
        sounds.setClipThreshold(1f);
        sounds.play("first", clip, new Vector2(), 1, 1, false, 5, false);
        Thread.sleep(50);
        sounds.play("second", clip, new Vector2(), 1, 1, false, 5, false);
        assertEquals(1f, volume[0]);
    }
}
