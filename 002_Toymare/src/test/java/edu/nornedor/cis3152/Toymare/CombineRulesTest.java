/*
 * Builds toys directly, marks them as thrown, passes them to a fresh CollisionController and
 * checks what one checkCollisions pass does. The goal is to confirm that the toys collapse into a
 * single CombinedToy with exact piece positions and angles, and that the result matches the right
 * entries of orders/order.json. openWindow loads the assets and the one shared elf inside a
 * GlChecks context, registers every check by name and runs them all in one pass. Each @Test then
 * only asks checks.verify for the outcome of its named check. The elf is static and shared, so
 * each check that uses it first sets its spawn point itself.
 */
package edu.nornedor.cis3152.Toymare;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import edu.nornedor.cis3152.Toymare.controllers.AIController;
import edu.nornedor.cis3152.Toymare.controllers.CollisionController;
import edu.nornedor.cis3152.Toymare.objects.CombinedToy;
import edu.nornedor.cis3152.Toymare.objects.Elf;
import edu.nornedor.cis3152.Toymare.objects.GameObject;
import edu.nornedor.cis3152.Toymare.objects.Obstacle;
import edu.nornedor.cis3152.Toymare.objects.ObstacleSet;
import edu.nornedor.cis3152.Toymare.objects.Square;
import edu.nornedor.cis3152.Toymare.objects.Toy;
import edu.nornedor.cis3152.Toymare.objects.ToySet;
import edu.nornedor.cis3152.Toymare.objects.Triangle;
import edu.nornedor.gdiac.assets.AssetDirectory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules of CollisionController: thrown toys snap edge to edge into shapes that match the
 * orders of orders/order.json, the eraser takes pieces away, and walls, water and the map edge
 * push back.
 */
class CombineRulesTest {
    /**
     * Expected snap offsets are built from this. A square's centre lies 32 from its edge, so a
     * triangle sitting on a square ends up 32 + TRI from the square's centre.
     */
    private static final float TRI = CollisionController.TRIANGLE_APOTHEM;
    /**
     * Holds the named checks, which run in a GL context; verify looks a check up by the name given
     * in check().
     */
    private static final GlChecks checks = new GlChecks();
    /**
     * Set once inside setup. Every helper and check that builds toys reads textures from this
     * directory.
     */
    private static AssetDirectory assets;
    private static Elf elf;

    /**
     * Runs once before any test. finishLoading blocks until the assets are in, which the Elf
     * constructor and every later Texture lookup rely on.
     */
    @BeforeAll
    static void openWindow() {
        checks.setup(() -> {
            assets = new AssetDirectory("assets.json");
            assets.loadAssets();
            assets.finishLoading();
            JsonValue sprites = new JsonReader().parse(Gdx.files.internal("assets.json"))
                    .get("textures").get("elf_related").get("character_sprites");
            elf = new Elf(sprites, assets);
            // Starts the elf near (1800, 1200), well away from the toys the checks place around x
            // 500 to 975.
            elf.setSpawnPoint(1800, 1200);
        });
        // Each check's name must match the string its @Test passes to verify. runAll executes them
        // all with temporary save files.
        checks.check("squares", CombineRulesTest::squares)
              .check("triangles", CombineRulesTest::triangles)
              .check("growing", CombineRulesTest::growing)
              .check("notThrown", CombineRulesTest::notThrown)
              .check("eraser", CombineRulesTest::eraser)
              .check("terrain", CombineRulesTest::terrain)
              .check("combinedAttack", CombineRulesTest::combinedAttack)
              .check("sharedTextures", CombineRulesTest::sharedTextures)
              .runAll(GameRun.tempSaves());
    }

    // ------------------------------------------------------------------ helpers

    private static Square square(float x, float y) {
        // switchToMove leaves the toy walking, which notThrown later asserts as the MOVE state.
        Square s = new Square(x, y, assets, GameObject.ColorType.CYAN_REGULAR);
        s.switchToMove();
        return s;
    }

    private static Triangle triangle(float x, float y) {
        Triangle t = new Triangle(x, y, assets, GameObject.ColorType.CYAN_REGULAR);
        t.switchToMove();
        return t;
    }

    /**
     * STUNNED plus a velocity of (5, 0) is how these checks make a toy count as thrown. notThrown
     * shows that walking toys, and held ones, do not combine.
     */
    private static <T extends Toy> T thrown(T toy) {
        toy.setState(GameObject.EnemyState.STUNNED);
        toy.getVelocity().set(5, 0);
        return toy;
    }

    /**
     * Uses the shared elf, an empty second ToySet and whatever obstacles the check passes; an
     * empty ObstacleSet means no terrain.
     */
    private static CollisionController controller(ToySet toys, ObstacleSet obstacles) {
        return new CollisionController(toys, elf, new ToySet(), obstacles, assets);
    }

    private static ToySet toys(Toy... list) {
        ToySet set = new ToySet();
        for (Toy t : list) set.add(t);
        return set;
    }

    /** The order as GameScene builds it from orders/order.json */
    private static CombinedToy order(String name) {
        // Walks the orders array to the entry whose name matches. It builds a CombinedToy at the
        // fixed point (160, 82.475204) from that entry's square and triangle lists. An unknown
        // name throws IllegalArgumentException.
        JsonValue pool = new Json().fromJson(null, Gdx.files.internal("orders/order.json"));
        for (JsonValue o = pool.get("orders").child; o != null; o = o.next) {
            if (o.getString("name").equals(name)) {
                CombinedToy order = new CombinedToy(160F, 82.475204f, assets);
                for (JsonValue p = o.get("square").child; p != null; p = p.next) {
                    order.addComponent(new Square(p.getFloat("x"), p.getFloat("y"), assets, GameObject.ColorType.CYAN_REGULAR));
                }
                for (JsonValue p = o.get("triangle").child; p != null; p = p.next) {
                    order.addComponent(new Triangle(p.getFloat("x"), p.getFloat("y"), assets, GameObject.ColorType.CYAN_REGULAR));
                }
                return order;
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static CombinedToy onlyShape(ToySet set) {
        // Fails unless the whole set collapsed into exactly one CombinedToy.
        assertEquals(1, set.getSize(), "the toys became one shape");
        assertTrue(set.getToys().get(0) instanceof CombinedToy);
        return (CombinedToy) set.getToys().get(0);
    }

    private static void assertAt(Toy toy, float x, float y) {
        assertEquals(x, toy.getX(), 1e-3, "x");
        assertEquals(y, toy.getY(), 1e-3, "y");
    }

    /**
     * Tests the shape against all four orders. Each listed name must match and every other must
     * not, so a shape that also equals a wrong order fails.
     */
    private static void assertMatches(CombinedToy shape, String... names) {
        for (String name : new String[]{"duo", "house", "tower", "diamond"}) {
            boolean want = java.util.Arrays.asList(names).contains(name);
            assertEquals(want, order(name).isEqual(shape), "matches " + name);
        }
    }

    // ------------------------------------------------------------------ checks

    static void squares() {
        Square target = square(500, 500);
        // Thrown from 60 right and 5 above the target. It snaps to x 500 + 64 = 564 with its y
        // pulled level to 500, while the target stays put.
        Square hit = thrown(square(560, 505));
        ToySet set = toys(target, hit);
        controller(set, new ObstacleSet()).checkCollisions();
        CombinedToy shape = onlyShape(set);
        assertEquals(2, shape.getComponents().size());
        assertAt(target, 500, 500);
        assertAt(hit, 564, 500);
        assertEquals(GameObject.EnemyState.COMBINE, hit.getState());
        assertEquals(GameObject.EnemyState.COMBINE, target.getState());
        assertMatches(shape, "duo");
    }

    static void triangles() {
        // on top of a square, point up: the house
        Square base = square(500, 500);
        // Lands 45 above the base, 5 off centre. It is pulled to (500, 532 + TRI), directly on top
        // and upright at angle 0.
        Triangle roof = thrown(triangle(505, 545));
        ToySet set = toys(base, roof);
        controller(set, new ObstacleSet()).checkCollisions();
        assertAt(roof, 500, 500 + 32 + TRI);
        assertEquals(0, roof.getRotationAngle());
        assertMatches(onlyShape(set), "house");

        // against the side of a square it turns to face it, and is still a house turned over
        Square wall = square(500, 500);
        // Hits the square's right side at x 548. It moves to 532 + TRI and turns 90 degrees to
        // face the square.
        Triangle side = thrown(triangle(548, 500));
        set = toys(wall, side);
        controller(set, new ObstacleSet()).checkCollisions();
        assertAt(side, 500 + 32 + TRI, 500);
        assertEquals(90, side.getRotationAngle());
        assertMatches(onlyShape(set), "house");

        // under a triangle, point down: the diamond
        Triangle top = triangle(500, 500);
        // Thrown 30 below the top triangle. It settles 2 * TRI below it, and the angle of 60 is
        // what points it down.
        Triangle bottom = thrown(triangle(500, 470));
        set = toys(top, bottom);
        controller(set, new ObstacleSet()).checkCollisions();
        assertAt(bottom, 500, 500 - 2 * TRI);
        assertEquals(60, bottom.getRotationAngle());
        assertMatches(onlyShape(set), "diamond");
    }

    static void growing() {
        Square first = square(500, 500);
        Square second = thrown(square(500, 560));
        ToySet set = toys(first, second);
        CollisionController cc = controller(set, new ObstacleSet());
        cc.checkCollisions();
        // Arrives at (503, 625) above the second square, which sits at 564. It snaps to (500,
        // 628), one 64 step higher, making a three-square tower.
        Square third = thrown(square(503, 625));
        set.add(third);
        cc.checkCollisions();
        CombinedToy shape = onlyShape(set);
        assertEquals(3, shape.getComponents().size());
        assertAt(third, 500, 628);
        assertMatches(shape, "tower");

        // moving the shape many small steps keeps the pieces exactly in place
        for (int i = 0; i < 5000; i++) {
            shape.move(new Vector2(0.37f, -0.11f));
            cc.checkCollisions();
        }
        assertEquals(64, second.getY() - first.getY(), 1e-3);
        assertEquals(64, third.getY() - second.getY(), 1e-3);
        assertMatches(shape, "tower");

        // placing the shape, as when the elf holds it, takes its position along with the pieces
        shape.setPosition(new Vector2(900, 700));
        assertAt(first, 900, 756);
        assertEquals(first.getPosition(), shape.getPosition());
    }

    static void notThrown() {
        // toys walking into each other, or a throw at the toy in the elf's hands, combine nothing
        Square a = square(500, 500);
        Square b = square(540, 500);
        Square held = square(800, 500);
        held.setState(GameObject.EnemyState.HELD);
        Square c = thrown(square(830, 500));
        ToySet set = toys(a, b, held, c);
        controller(set, new ObstacleSet()).checkCollisions();
        assertEquals(4, set.getSize());

        // clearing the thrown flag leaves the toy unthrown, whether it was thrown or walking
        a.setThrown(false);
        c.setThrown(false);
        assertFalse(a.getThrown() || c.getThrown());
        assertEquals(GameObject.EnemyState.MOVE, a.getState());
    }

    static void eraser() {
        Square first = square(500, 500);
        Square second = thrown(square(500, 560));
        ToySet set = toys(first, second);
        CollisionController cc = controller(set, new ObstacleSet());
        cc.checkCollisions();
        // A roof thrown onto the two-square tower makes a three-piece shape.
        Triangle roof = thrown(triangle(500, 610));
        set.add(roof);
        cc.checkCollisions();
        CombinedToy shape = onlyShape(set);
        assertEquals(3, shape.getComponents().size());

        // the eraser hits the roof: the roof goes, the eraser is used up, the duo is left
        Square eraser = new Square(500, 660, assets, GameObject.ColorType.PINK_ERASER);
        eraser.setEraser(true, assets);
        set.add(thrown(eraser));
        cc.checkCollisions();
        assertSame(shape, onlyShape(set));
        assertEquals(2, shape.getComponents().size());
        assertFalse(shape.getComponents().contains(roof));
        assertEquals(2, shape.getSpecialsList().size(), "the erased piece no longer scores");
        assertMatches(shape, "duo");

        // erasing the upright piece turns the rest so that an upright piece remains
        Square base = square(900, 500);
        Triangle side = thrown(triangle(948, 500));
        ToySet set2 = toys(base, side);
        CollisionController cc2 = controller(set2, new ObstacleSet());
        cc2.checkCollisions();
        Triangle third = thrown(triangle(975, 540));
        set2.add(third);
        cc2.checkCollisions();
        CombinedToy shape2 = onlyShape(set2);
        assertEquals(3, shape2.getComponents().size());
        Square eraser2 = new Square(850, 500, assets, GameObject.ColorType.PINK_ERASER);
        eraser2.setEraser(true, assets);
        set2.add(thrown(eraser2));
        cc2.checkCollisions();
        assertEquals(2, onlyShape(set2).getComponents().size());
        // After the square goes, the shape is rotated about side so that side reads 0 and the two
        // triangles form the diamond.
        assertEquals(0, side.getRotationAngle(), "the shape was turned upright about this piece");
        assertMatches(shape2, "diamond");

        // one piece left: it walks on its own again
        Square eraser3 = new Square(500, 440, assets, GameObject.ColorType.PINK_ERASER);
        eraser3.setEraser(true, assets);
        set.add(thrown(eraser3));
        cc.checkCollisions();
        assertEquals(1, set.getSize());
        assertSame(second, set.getToys().get(0));
        assertEquals(GameObject.EnemyState.MOVE, second.getState());
    }

    static void terrain() {
        ObstacleSet obstacles = new ObstacleSet();
        // The wall is built as Obstacle(316, 316, 32, 32). The outside checks treat it as the 32
        // box from (300, 300), and the pond in the same way as the box from (700, 300).
        obstacles.add(new Obstacle(316, 316, 32, 32));
        Obstacle pond = new Obstacle(716, 316, 32, 32);
        pond.setIswater(true);
        obstacles.add(pond);
        Square swimmer = square(716, 316);
        Square flying = thrown(square(300, 280));
        flying.getVelocity().set(0, 8);
        ToySet set = toys(swimmer, flying);
        CollisionController cc = controller(set, obstacles);

        // (320, 320) is inside the wall box, so checkCollisions must push the elf at least 16 from
        // the box.
        elf.setSpawnPoint(320, 320);
        cc.checkCollisions();
        assertTrue(outside(elf.getPosition(), 300, 300, 16), "the wall pushes the elf out: " + elf.getPosition());
        elf.setSpawnPoint(716, 310);
        cc.checkCollisions();
        assertTrue(outside(elf.getPosition(), 700, 300, 16), "water keeps the elf out: " + elf.getPosition());
        // The toy standing in the pond is not moved; only the elf is kept out of water.
        assertAt(swimmer, 716, 316);
        // Thrown upward from (300, 280) into the wall's bottom at 300. Its y must end at 268 or
        // lower, a full 32 clear, with its y velocity turned negative.
        assertTrue(flying.getY() <= 300 - 32 + 1e-3, "the thrown toy is pushed out of the wall: " + flying.getPosition());
        assertTrue(flying.getVelocity().y < 0, "and bounces back");

        // The elf starts far off the left and top edges. It is clamped to (16, 1424), that is 16
        // inside x 0 and inside a top edge of 1440.
        elf.setSpawnPoint(-40, 5000);
        cc.checkCollisions();
        assertAt16(elf.getPosition(), 16, 1440 - 16);
    }

    static void combinedAttack() {
        // a duo beside the elf hits it on each of its attacks, not only on the first
        ToySet set = toys(square(500, 500), thrown(square(560, 505)));
        controller(set, new ObstacleSet()).checkCollisions();
        CombinedToy duo = onlyShape(set);
        // Put back into MOVE so the AIController drives the duo, with the elf 20 to its right.
        duo.setState(GameObject.EnemyState.MOVE);
        elf.setSpawnPoint(duo.getX() + 20, duo.getY());
        int health = elf.getHealth();
        AIController ai = new AIController(set, elf, 0.1f);
        // 70 updates of 1/60 s cover a little over a second. The test expects exactly 2 health
        // lost, so a duo that hits once and then stops fails.
        for (int i = 0; i < 70; i++) ai.update(1 / 60f);
        assertEquals(health - 2, elf.getHealth());
    }

    static void sharedTextures() {
        // disposing one toy leaves the asset directory's textures to the toys still in play
        Square kept = square(500, 500);
        // Disposing another square must not free the textures that kept, and the asset directory,
        // still use.
        square(600, 500).dispose();
        assertLive(kept.getTexture(), "square_catch", "square_shadow0", "square_pink0");

        // a triangle disposed in a shape keeps its texture like the triangles still walking
        Triangle keptT = triangle(500, 600);
        Triangle combined = triangle(600, 600);
        // Disposed while in COMBINE state, and its own texture must still be live afterwards.
        combined.setState(GameObject.EnemyState.COMBINE);
        combined.dispose();
        triangle(700, 600).dispose();
        assertLive(keptT.getCurrentTexture(), "triangle_catch", "triangle_shadow0", "triangle_pink0");
        assertLive(combined.getCurrentTexture());

        // a finished order takes its textures along without freeing them for the next one
        CombinedToy done = order("duo");
        done.setOrderCompleteTexture(assets.getEntry("duo_complete", Texture.class));
        done.setOrderIncompleteTexture(assets.getEntry("duo_incomplete", Texture.class));
        done.setCompleteShapeTexture("duo");
        done.dispose();
        assertLive(keptT.getCurrentTexture(), "duo_complete", "duo_incomplete");
    }

    private static void assertLive(Texture kept, String... names) {
        // libGDX sets a texture's handle to 0 when it is disposed, so a non-zero handle means the
        // texture is still usable.
        assertNotEquals(0, kept.getTextureObjectHandle(), "the other toy's texture");
        for (String name : names) {
            assertNotEquals(0, assets.getEntry(name, Texture.class).getTextureObjectHandle(), name);
        }
    }

    /**
     * Clamps p to the 32 box from (boxX, boxY) to find its nearest point and measures the distance
     * to it. For example, p = (300, 340) gives a nearest point of (300, 332), a distance of 8 and
     * a result of false for a radius of 16.
     */
    private static boolean outside(Vector2 p, float boxX, float boxY, float radius) {
        float nx = Math.max(boxX, Math.min(p.x, boxX + 32));
        float ny = Math.max(boxY, Math.min(p.y, boxY + 32));
        return p.dst(nx, ny) >= radius - 1e-3;
    }

    private static void assertAt16(Vector2 p, float x, float y) {
        assertEquals(x, p.x, 1e-3);
        assertEquals(y, p.y, 1e-3);
    }

    // ------------------------------------------------------------------ tests

    @Test
    void aCombinedToyHitsTheElfOnEachAttack() throws Throwable {
        // Each test only reports the stored outcome of its check, which already ran in openWindow
        // under this name.
        checks.verify("combinedAttack");
    }

    @Test
    void disposingAToyKeepsTheSharedTextures() throws Throwable {
        checks.verify("sharedTextures");
    }

    @Test
    void thrownSquareSnapsBesideASquareIntoTheDuo() throws Throwable {
        checks.verify("squares");
    }

    @Test
    void trianglesSnapOnAnyEdgeFacingIt() throws Throwable {
        checks.verify("triangles");
    }

    @Test
    void shapesGrowAndKeepTheirExactLayout() throws Throwable {
        checks.verify("growing");
    }

    @Test
    void onlyThrownToysCombine() throws Throwable {
        checks.verify("notThrown");
    }

    @Test
    void eraserRemovesThePieceItHits() throws Throwable {
        checks.verify("eraser");
    }

    @Test
    void wallsWaterAndMapEdgePushBack() throws Throwable {
        checks.verify("terrain");
    }
}
