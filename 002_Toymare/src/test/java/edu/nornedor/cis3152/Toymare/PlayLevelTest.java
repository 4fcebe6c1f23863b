/*
 * Plays one scripted run of level 1 through the GameRun harness. A progress file marks level 1
 * unlocked, then run, hold, waitFor and pointAt steps are chained in order, and the chain ends
 * with play(saves). Steps share values through one-element arrays, so a value noted in one step is
 * read by a later one: the elf's start, the frame number and the measured walking speed. Game
 * state is read from private fields of the current screen with GameRun.field. The pad check builds
 * its own InputController apart from the running level.
 */
package edu.nornedor.cis3152.Toymare;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import edu.nornedor.cis3152.Toymare.controllers.InputController;
import edu.nornedor.cis3152.Toymare.objects.Elf;
import edu.nornedor.cis3152.Toymare.objects.GameObject;
import edu.nornedor.cis3152.Toymare.objects.Square;
import edu.nornedor.cis3152.Toymare.objects.Toy;
import edu.nornedor.cis3152.Toymare.objects.ToySet;
import edu.nornedor.gdiac.util.XBoxController;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Level 1 from level select: the level loads and takes over input, the elf walks, toys spawn, the
 * elf catches one and throws it where the mouse aims, ESC pauses until Resume is clicked, the
 * eraser waits at its point, mud slows the elf and a toy that reaches the elf hurts it.
 */
class PlayLevelTest {
    @Test
    void walkCatchThrowAndPause() throws Exception {
        Path saves = GameRun.tempSaves();
        Files.createDirectories(saves.resolve("save"));
        // Writing level_1 as true before the game starts lets openLevel(1) reach the level from
        // level select.
        Files.writeString(saves.resolve("save/ToymareProgress.json"), "{\"level_1\":true}");

        GameRun run = GameRun.game();
        // These are one-element arrays because lambdas can only capture effectively final locals;
        // each step writes into them and later steps read them back.
        float[] start = new float[2];
        double[] time = new double[1];
        double[] speed = new double[1];
        Toy[] caught = new Toy[1];
        run.openLevel(1)
           .run("level select no longer gets input (SPACE there unlocks every level)",
                   () -> assertNull(Gdx.input.getInputProcessor()))
           .run("note where the elf is", () -> { start[0] = elf(run).getX(); start[1] = elf(run).getY(); time[0] = run.frame(); })
           .hold(Input.Keys.A, 12)
           .run("A walks left", () -> {
               // Distance walked left, divided by the moving time since the noted frame. For
               // example, 56 units over 0.2 s gives 280, the 100 x 2.8 the next line expects
               // within 20. The result is kept for the mud ratio later.
               speed[0] = (start[0] - elf(run).getX()) / run.movedTimeSince((int) time[0]);
               assertEquals(100 * 2.8, speed[0], 20, "speed x 2.8 empty-handed");
               assertEquals(start[1], elf(run).getY(), 1f);
           })
           .waitFor("toys spawn near the elf", () -> toys(run).getSize() >= 3, 400)
           .run("a toy comes close", () -> {
               // Takes the first toy that is not the eraser square; get() fails the step if every
               // toy is an eraser.
               caught[0] = toys(run).getToys().stream().filter(t -> !(t instanceof Square && ((Square) t).isEraser()))
                       .findFirst().get();
               // Placed 5 units to the elf's right so it is the nearest toy when SPACE is pressed.
               caught[0].setPosition(new Vector2(elf(run).getX() + 5, elf(run).getY()));
           })
           .hold(Input.Keys.SPACE, 2)
           .run("SPACE catches the closest toy", () -> {
               // The message is only built on failure and prints both toys, so catching the wrong
               // toy shows which one was taken.
               assertSame(caught[0], elf(run).getHeldObject(), () -> "caught " + elf(run).getHeldObject().getPosition()
                       + " " + elf(run).getHeldObject().getColorType() + ", placed " + caught[0].getPosition() + " " + caught[0].getColorType()
                       + ", elf " + elf(run).getPosition());
               assertEquals(GameObject.EnemyState.HELD, caught[0].getState());
           })
           .pointAt("aim up and to the right", () -> new Vector3(elf(run).getX() + 200, elf(run).getY() + 200, 0),
                   () -> GameRun.<OrthographicCamera>field(run.screen(), "camera"))
           .hold(Input.Keys.SPACE, 2)
           .run("SPACE throws it where the mouse aims", () -> {
               assertNull(elf(run).getHeldObject());
               assertTrue(caught[0].getThrown());
               Vector2 v = caught[0].getVelocity();
               // The aim point is 200 right and 200 up from the elf, so the throw should leave at
               // atan2(200, 200) = 45 degrees, within 5.
               assertEquals(45, v.angleDeg(), 5, "direction " + v);
           })
           .run("a pad's stick aim is still the aim once the pad is gone", () -> {
               boolean[] connected = {true};
               // The proxy reads connected[0] live, so clearing it after update disconnects the
               // pad without rebuilding anything.
               InputController input = withPad(connected);
               input.update(new Rectangle(0, 0, 100, 100), new Vector2(1, 1));
               connected[0] = false;
               assertEquals(new Vector2(0, 1), input.getAimDirection());
               // After the pad goes away the last stick aim is kept: (0, 1), which is 90 degrees.
               assertEquals(90, input.getAimAngle(), 1e-3);
           })
           .hold(Input.Keys.ESCAPE, 2)
           .run("ESC pauses", () -> assertTrue((Boolean) GameRun.field(run.screen(), "paused")))
           .pointAt("Resume button", () -> {
               OrthographicCamera cam = GameRun.field(run.screen(), "camera");
               // The Resume button is looked for 36 world units below the camera centre.
               return new Vector3(cam.position.x, cam.position.y - 36, 0);
           }, () -> GameRun.<OrthographicCamera>field(run.screen(), "camera"))
           .clickHere()
           .waitFor("Resume goes on playing", () -> !(Boolean) GameRun.field(run.screen(), "paused"), 10)
           .run("the eraser waits at an eraser point", () -> {
               List<Vector2> points = GameRun.field(run.screen(), "eraserSpawnPoints");
               assertFalse(points.isEmpty());
               // Some eraser square must sit within 20 units of one of the screen's eraser spawn
               // points.
               assertTrue(toys(run).getToys().stream().anyMatch(t -> t instanceof Square && ((Square) t).isEraser()
                       && points.stream().anyMatch(p -> p.dst(t.getPosition()) <= 20)), "next to its block");
           })
           .run("the elf steps onto mud", () -> {
               List<Vector2[]> mud = GameRun.field(run.screen(), "mudList");
               Vector2 topLeft = mud.get(0)[0];
               // Corner 0 of the first mud patch, named top-left here. The spawn is 1 unit in from
               // it and 16 below it, so the elf starts on the mud before walking right.
               elf(run).setSpawnPoint(topLeft.x + 1, topLeft.y - 16);
               start[0] = elf(run).getX();
               time[0] = run.frame();
           })
           .hold(Input.Keys.D, 8)
           .run("mud slows the elf", () -> {
               double onMud = (elf(run).getX() - start[0]) / run.movedTimeSince((int) time[0]);
               // Mud speed over empty-handed speed should be 1.6/2.8, about 0.571, within 0.08. At
               // 280 empty-handed, that means about 160 on mud.
               assertEquals(1.6 / 2.8, onMud / speed[0], 0.08, "mud speed " + onMud);
           })
           .run("a toy reaches the elf", () -> {
               start[0] = elf(run).getHealth();
               Toy toy = toys(run).getToys().stream().filter(t -> !(t instanceof Square && ((Square) t).isEraser()))
                       .findFirst().get();
               // The toy is set to MOVE and placed 30 units right of the elf; the waitFor then
               // allows 120 frames for the health to drop below the value noted here.
               toy.setState(GameObject.EnemyState.MOVE);
               toy.setPosition(new Vector2(elf(run).getX() + 30, elf(run).getY()));
           })
           .waitFor("and hurts it", () -> elf(run).getHealth() < start[0], 120)
           .play(saves);
    }

    /** An input controller with a pad whose right stick points up */
    private static InputController withPad(boolean[] connected) {
        ControllerMapping map = new ControllerMapping(0, 1, 2, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15) { };
        // A dynamic proxy stands in for a Controller and answers each call by method name. Any
        // method not listed returns null, so an unlisted method with a primitive return type would
        // throw when unboxed.
        Controller pad = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class<?>[]{Controller.class},
                (p, m, a) -> switch (m.getName()) {
                    case "getMapping" -> map;
                    case "isConnected" -> connected[0];
                    // Axis 3 reads -1 and every other axis reads 0; the check above expects this
                    // to come out as aim (0, 1).
                    case "getAxis" -> (Integer) a[0] == 3 ? -1f : 0f;
                    case "getButton" -> false;
                    case "getAxisCount" -> 0;
                    default -> null;
                });
        InputController input = new InputController();
        input.setViewport(new ScreenViewport());
        try {
            // The private xbox field is replaced by reflection so the controller reads the proxy
            // pad; a reflection failure becomes an AssertionError that fails the test.
            java.lang.reflect.Field xbox = InputController.class.getDeclaredField("xbox");
            xbox.setAccessible(true);
            xbox.set(input, new XBoxController(pad));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return input;
    }

    /**
     * elf and toys read the current screen's private fields by name, so renaming either field
     * breaks every step that uses them.
     */
    static Elf elf(GameRun run) {
        return GameRun.field(run.screen(), "elf");
    }

    static ToySet toys(GameRun run) {
        return GameRun.field(run.screen(), "toySet");
    }
}
