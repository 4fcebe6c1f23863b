package edu.nornedor.cis3152.Toymare.controllers;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles every contact in the level once per frame.
 *
 * A thrown toy (STUNNED) that touches another toy is snapped edge to edge onto it, and the two
 * become one CombinedToy (or the combined toy grows by one piece). Squares have side 64 and
 * triangles are equilateral with side 64, every piece is turned by a multiple of 30 degrees, so
 * the piece centres of a shape are exact and can be matched against orders/order.json. A thrown
 * pink eraser that touches a combined toy removes the piece it hit and is used up. Walls keep the
 * elf and the toys out; water keeps only the elf out (toys float across it). Everything stays on
 * the 2560x1440 map.
 */
public class CollisionController {
    /** Size of the map in world units */
    private static final float MAP_WIDTH = 2560f;
    private static final float MAP_HEIGHT = 1440f;
    /** Radius of the elf's body for walls and water */
    private static final float ELF_RADIUS = 16f;
    /** Centre to edge distance of a square piece (side 64) */
    public static final float SQUARE_APOTHEM = 32f;
    /** Centre to edge distance of a triangle piece (side 64) */
    public static final float TRIANGLE_APOTHEM = (float) (64.0 / (2.0 * Math.sqrt(3.0)));
    /** Pieces are shrunk by this much before testing whether a slot is taken, so shared edges do not count */
    private static final float SLOT_SHRINK = 0.9f;

    private ToySet toys;
    private Elf elf;
    private ToySet orders;
    private ObstacleSet obstacles;
    private AssetDirectory directory;
    /**
     * Passed to resetMoveTypeRandom whenever a toy gets a new way to move.
     */
    private float moveAwayProbability;

    /** Walls and water, read once from the obstacle set */
    private final List<Rectangle> walls = new ArrayList<>();
    private final List<Rectangle> water = new ArrayList<>();
    /** Piece offsets of each combined toy from its first piece, so the shape never drifts */
    private final Map<CombinedToy, Map<Toy, Vector2>> layouts = new HashMap<>();

    public CollisionController(ToySet toys, Elf elf, ToySet orders, ObstacleSet obstacles, AssetDirectory directory) {
        this.toys = toys;
        this.elf = elf;
        this.orders = orders;
        this.obstacles = obstacles;
        this.directory = directory;
        this.moveAwayProbability = 0.5f;
        if (obstacles != null) {
            for (Obstacle o : obstacles) {
                // Obstacle x and y are centres; the rectangle starts at the lower left corner, so
                // a centre (100, 50) of size 40x20 gives (80, 40, 40, 20).
                Rectangle box = new Rectangle(o.getX() - o.getWidth() / 2f, o.getY() - o.getHeight() / 2f,
                        o.getWidth(), o.getHeight());
                // Toys are only pushed out of walls, so water never stops a toy.
                if (o.getIswater()) {
                    water.add(box);
                } else {
                    walls.add(box);
                }
            }
        }
    }

    public void setMoveAwayProbability(float p) {
        this.moveAwayProbability = p;
    }

    public void updateToySet(ToySet toySet) {
        this.toys = toySet;
    }

    /**
     * Runs every contact rule once: shapes are kept exact, thrown toys combine or erase, then
     * walls, water and the map edge push the elf and the toys back.
     */
    public void checkCollisions() {
        // Layouts are restored before merging, so slots are worked out from exact piece positions.
        keepLayouts();
        // Each merge changes the toy set, so the search starts again until nothing touches.
        boolean changed = true;
        // Every change removes at least one toy from the set (attach nets one fewer, erase drops
        // the eraser), so the loop always ends.
        while (changed) {
            changed = handleOneThrow();
        }
        if (elf != null) {
            pushElfOut();
        }
        // Held toys are never pushed by walls or the map edge.
        for (Toy toy : toys) {
            if (toy.getState() == GameObject.EnemyState.HELD) {
                continue;
            }
            pushToyOut(toy);
        }
    }

    // ------------------------------------------------------------------ combining

    /**
     * Finds the first thrown toy that touches another toy and applies the rule for the pair.
     *
     * @return whether the toy set changed
     */
    private boolean handleOneThrow() {
        // A copy is iterated because attach and erase change the toy set; the method returns right
        // after any change, so the copy is never used stale.
        List<Toy> list = new ArrayList<>(toys.getToys());
        for (Toy thrown : list) {
            if (!thrown.getThrown()) {
                continue;
            }
            for (Toy other : list) {
                if (other == thrown || other.getState() == GameObject.EnemyState.HELD || !touches(thrown, other)) {
                    continue;
                }
                // An eraser only acts on combined toys; against a single toy nothing happens and
                // the search goes on.
                if (isEraser(thrown)) {
                    if (other instanceof CombinedToy) {
                        erase((CombinedToy) other, thrown);
                        return true;
                    }
                } else if (!isEraser(other)) {
                    if (!(thrown instanceof CombinedToy)) {
                        // When there is no free slot the search goes on with other pairs.
                        if (attach(other, thrown)) {
                            return true;
                        }
                    } else if (!(other instanceof CombinedToy)) {
                        if (attach(thrown, other)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Snaps the single toy {@code piece} onto the free edge of {@code target} nearest to it. A
     * single target first becomes a combined toy of one piece.
     *
     * @return whether the piece was attached (false when the shape has no free edge near it)
     */
    private boolean attach(Toy target, Toy piece) {
        CombinedToy combined;
        if (target instanceof CombinedToy) {
            combined = (CombinedToy) target;
            // A combined toy with no stored layout gets one from its current positions.
            if (!layouts.containsKey(combined)) {
                recordLayout(combined);
            }
        } else {
            // The target becomes the first component, so all offsets are measured from it.
            combined = new CombinedToy(target.getX(), target.getY(), directory);
            target.getVelocity().setZero();
            target.setState(GameObject.EnemyState.COMBINE);
            combined.addComponent(target);
            recordLayout(combined);
        }

        Slot slot = nearestFreeSlot(combined, piece);
        if (slot == null) {
            return false;
        }
        setRotation(piece, slot.rotation);
        piece.setPosition(new Vector2(slot.x, slot.y));
        piece.getVelocity().setZero();
        piece.setState(GameObject.EnemyState.COMBINE);
        combined.addComponent(piece);
        // Every piece sharing an edge with the new one is linked, not only the host of the slot,
        // since a slot can touch two pieces.
        for (Toy other : combined.getComponents()) {
            if (other != piece && sharesEdge(other, piece)) {
                combined.connectComponents(other, piece);
            }
        }
        Map<Toy, Vector2> layout = layouts.get(combined);
        Toy first = combined.getComponents().get(0);
        // The offset is taken from the slot, not read back from the piece.
        layout.put(piece, new Vector2(slot.x - first.getX(), slot.y - first.getY()));

        toys.remove(piece);
        // Target and combined differ only when a new combined toy was made, which then replaces
        // the target in the set.
        if (target != combined) {
            toys.remove(target);
            combined.resetMoveTypeRandom(moveAwayProbability);
            toys.add(combined);
        }
        return true;
    }

    /** A place where a new piece can sit against one edge of a piece already in the shape. */
    private static class Slot {
        float x, y;
        int rotation;
    }

    /**
     * Every edge of every piece offers one slot; a slot is free when the new piece would not cover
     * any piece already there. The free slot nearest to the piece's centre wins.
     */
    private Slot nearestFreeSlot(CombinedToy combined, Toy piece) {
        boolean triangle = piece instanceof Triangle;
        float ownApothem = triangle ? TRIANGLE_APOTHEM : SQUARE_APOTHEM;
        Slot best = null;
        float bestDist = Float.MAX_VALUE;
        for (Toy host : combined.getComponents()) {
            for (int normal : edgeNormals(host)) {
                double rad = Math.toRadians(normal);
                // Centre distance is the sum of both apothems: 64 for two squares, about 36.95 for
                // two triangles, about 50.48 for a square and a triangle.
                double reach = apothem(host) + ownApothem;
                float x = (float) (host.getX() + reach * Math.cos(rad));
                float y = (float) (host.getY() + reach * Math.sin(rad));
                // The new piece is turned so one of its edges faces back along the normal; on a
                // host square at 0 with normal 90, a triangle gets rotation 0 and its bottom edge
                // (facing 270) lies on the host's top.
                int rotation = triangle ? Math.floorMod(90 - normal, 120) : Math.floorMod(-normal, 90);
                float dist = Vector2.dst(x, y, piece.getX(), piece.getY());
                // The comparison is strict, so among equally near slots the first one found is
                // kept.
                if (dist >= bestDist || !slotFree(combined, triangle, x, y, rotation)) {
                    continue;
                }
                best = new Slot();
                best.x = x;
                best.y = y;
                best.rotation = rotation;
                bestDist = dist;
            }
        }
        return best;
    }

    private boolean slotFree(CombinedToy combined, boolean triangle, float x, float y, int rotation) {
        // Both outlines are shrunk to 0.9, so pieces that only share an edge do not count as
        // overlapping.
        float[] candidate = outline(triangle, x, y, rotation, SLOT_SHRINK);
        for (Toy other : combined.getComponents()) {
            // A piece already centred within 1 unit of the slot takes it.
            if (Vector2.dst(x, y, other.getX(), other.getY()) < 1f) {
                return false;
            }
            float[] taken = outline(other instanceof Triangle, other.getX(), other.getY(), rotationOf(other), SLOT_SHRINK);
            if (Intersector.overlapConvexPolygons(candidate, taken, null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A thrown eraser removes the piece of the combined toy it touches (the nearest one) and is
     * used up. One piece left becomes a plain toy again; none left removes the toy.
     */
    private void erase(CombinedToy combined, Toy eraser) {
        Toy hit = null;
        float bestDist = Float.MAX_VALUE;
        float[] eraserShape = Toy.verticesToFloatArray(eraser.getVertices());
        for (Toy piece : combined.getComponents()) {
            float dist = piece.getPosition().dst(eraser.getPosition());
            // Only pieces the eraser actually overlaps are candidates; the nearest of them is
            // removed.
            if (dist < bestDist && Intersector.overlapConvexPolygons(eraserShape, Toy.verticesToFloatArray(piece.getVertices()), null)) {
                hit = piece;
                bestDist = dist;
            }
        }
        // The eraser is used up even when it hit no piece.
        toys.remove(eraser);
        if (hit == null) {
            return;
        }
        combined.removeComponent(hit);
        combined.getSpecialsList().remove(hit.getSpecialProperties());
        // Adjacency links to the removed piece are dropped on both sides.
        List<Toy> links = combined.getAdjacencyList().remove(hit);
        if (links != null) {
            for (Toy other : links) {
                List<Toy> back = combined.getAdjacencyList().get(other);
                if (back != null) {
                    back.remove(hit);
                }
            }
        }

        List<Toy> rest = combined.getComponents();
        // With at most one piece left the combined toy is removed; a single remaining piece goes
        // back into the set as a plain upright toy.
        if (rest.size() <= 1) {
            toys.remove(combined);
            layouts.remove(combined);
            if (rest.size() == 1) {
                Toy last = rest.get(0);
                setRotation(last, 0);
                last.getVelocity().setZero();
                last.resetMoveTypeRandom(moveAwayProbability);
                if (last instanceof Square) {
                    ((Square) last).switchToMove();
                } else if (last instanceof Triangle) {
                    ((Triangle) last).switchToMove();
                }
                toys.add(last);
            }
            return;
        }
        // Order matching turns a shape about one of its unturned pieces, so one must remain.
        boolean hasUpright = false;
        for (Toy piece : rest) {
            hasUpright |= rotationOf(piece) == 0;
        }
        if (!hasUpright) {
            // Turning by the first piece's own rotation brings that piece to 0.
            turnShape(combined, rest.get(0), rotationOf(rest.get(0)));
        }
        // Positions, and possibly the first piece, have changed, so the offsets are taken again.
        recordLayout(combined);
    }

    /**
     * Turns the whole shape counter-clockwise by {@code degrees} about {@code pivot}; each piece's
     * own (clockwise) rotation drops by the same amount.
     */
    private void turnShape(CombinedToy combined, Toy pivot, int degrees) {
        double rad = Math.toRadians(degrees);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        float px = pivot.getX();
        float py = pivot.getY();
        for (Toy piece : combined.getComponents()) {
            double dx = piece.getX() - px;
            double dy = piece.getY() - py;
            // A counter-clockwise turn about the pivot; a piece 64 to the right turned by 30 goes
            // to about (55.4, 32) from the pivot.
            piece.getPosition().set((float) (px + dx * cos - dy * sin), (float) (py + dx * sin + dy * cos));
            // Its rotation drops by 30, wrapped by setRotation into 0..119 or 0..89.
            setRotation(piece, rotationOf(piece) - degrees);
        }
    }

    // ------------------------------------------------------------------ shapes

    /** Stores every piece's offset from the first piece as it is now. */
    private void recordLayout(CombinedToy combined) {
        Map<Toy, Vector2> layout = new HashMap<>();
        List<Toy> pieces = combined.getComponents();
        if (!pieces.isEmpty()) {
            Toy first = pieces.get(0);
            for (Toy piece : pieces) {
                layout.put(piece, new Vector2(piece.getX() - first.getX(), piece.getY() - first.getY()));
            }
        }
        layouts.put(combined, layout);
    }

    /**
     * Moving a shape adds the same step to every piece, and float rounding would slowly bend it;
     * the pieces are put back at their exact offsets from the first piece every frame.
     */
    private void keepLayouts() {
        List<CombinedToy> live = new ArrayList<>();
        for (Toy toy : toys) {
            if (toy instanceof CombinedToy) {
                CombinedToy combined = (CombinedToy) toy;
                live.add(combined);
                Map<Toy, Vector2> layout = layouts.get(combined);
                // Toys with no layout or no pieces are left where they are.
                if (layout == null || combined.getComponents().isEmpty()) {
                    continue;
                }
                Toy first = combined.getComponents().get(0);
                for (Toy piece : combined.getComponents()) {
                    Vector2 offset = layout.get(piece);
                    // The first piece is the anchor and is never moved; pieces with no stored
                    // offset are skipped.
                    if (offset != null && piece != first) {
                        piece.getPosition().set(first.getX() + offset.x, first.getY() + offset.y);
                    }
                }
            }
        }
        // Layouts of combined toys no longer in the set are dropped.
        layouts.keySet().retainAll(live);
    }

    private static boolean isEraser(Toy toy) {
        return toy instanceof Square && ((Square) toy).isEraser();
    }

    private static List<Toy> piecesOf(Toy toy) {
        if (toy instanceof CombinedToy) {
            return ((CombinedToy) toy).getComponents();
        }
        List<Toy> single = new ArrayList<>(1);
        single.add(toy);
        return single;
    }

    /** Whether any piece of one toy overlaps any piece of the other. */
    private static boolean touches(Toy a, Toy b) {
        for (Toy pa : piecesOf(a)) {
            float[] va = Toy.verticesToFloatArray(pa.getVertices());
            for (Toy pb : piecesOf(b)) {
                // Pairs whose centres are more than 80 apart (squared 6400) are skipped before the
                // polygon test.
                if (pa.getPosition().dst2(pb.getPosition()) > 80f * 80f) {
                    continue;
                }
                if (Intersector.overlapConvexPolygons(va, Toy.verticesToFloatArray(pb.getVertices()), null)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sharesEdge(Toy a, Toy b) {
        float want = apothem(a) + apothem(b);
        // Two pieces share an edge when their centres are the sum of both apothems apart, within
        // 0.5.
        return Math.abs(a.getPosition().dst(b.getPosition()) - want) < 0.5f;
    }

    private static float apothem(Toy piece) {
        return piece instanceof Triangle ? TRIANGLE_APOTHEM : SQUARE_APOTHEM;
    }

    private static int rotationOf(Toy piece) {
        if (piece instanceof Triangle) {
            return ((Triangle) piece).getRotationAngle();
        }
        // Every piece that is not a Triangle is cast to Square; any other type throws
        // ClassCastException.
        return ((Square) piece).getRotationAngle();
    }

    private static void setRotation(Toy piece, int degrees) {
        // Triangle rotations are kept in 0..119 and square ones in 0..89, since turning by 120 or
        // 90 gives the same shape; erasers are never turned.
        if (piece instanceof Triangle) {
            ((Triangle) piece).setRotationAngle(Math.floorMod(degrees, 120));
        } else if (!isEraser(piece)) {
            ((Square) piece).setRotationAngle(Math.floorMod(degrees, 90));
        }
    }

    /**
     * Outward edge directions in degrees (counter-clockwise from +x). A piece's rotation turns it
     * clockwise, so a square turned by r has edges facing -r + k*90 and a triangle turned by r
     * (point up at 0) has edges facing 270 - r + k*120.
     */
    private static int[] edgeNormals(Toy piece) {
        int r = rotationOf(piece);
        if (piece instanceof Triangle) {
            // At rotation 0 a triangle's edges face 270 (its flat bottom), 30 and 150.
            return new int[]{270 - r, 30 - r, 150 - r};
        }
        return new int[]{-r, 90 - r, 180 - r, 270 - r};
    }

    /** The corners of a piece centred on (x, y), scaled by {@code scale} about its centre. */
    private static float[] outline(boolean triangle, float x, float y, int rotation, float scale) {
        int corners = triangle ? 3 : 4;
        // Corner distance: about 36.95 (twice the apothem) for a triangle, about 45.25 (32 times
        // root 2) for a square.
        double radius = (triangle ? 2 * TRIANGLE_APOTHEM : SQUARE_APOTHEM * Math.sqrt(2)) * scale;
        // At rotation 0 the first corner is the triangle's top point, or the square's upper right
        // corner.
        double start = triangle ? 90 - rotation : 45 - rotation;
        float[] out = new float[corners * 2];
        for (int i = 0; i < corners; i++) {
            double rad = Math.toRadians(start + i * 360.0 / corners);
            out[2 * i] = (float) (x + radius * Math.cos(rad));
            out[2 * i + 1] = (float) (y + radius * Math.sin(rad));
        }
        return out;
    }

    // ------------------------------------------------------------------ walls, water, map edge

    /** The elf is a circle that walls, water and the map edge push back. */
    private void pushElfOut() {
        Vector2 pos = elf.getPosition();
        // Walls are handled first, then water, both pushing the same position.
        for (int pass = 0; pass < 2; pass++) {
            List<Rectangle> boxes = pass == 0 ? walls : water;
            for (Rectangle box : boxes) {
                // The point of the box nearest to the centre; it equals the centre when the centre
                // is inside.
                float nearX = Math.max(box.x, Math.min(pos.x, box.x + box.width));
                float nearY = Math.max(box.y, Math.min(pos.y, box.y + box.height));
                float dx = pos.x - nearX;
                float dy = pos.y - nearY;
                float d2 = dx * dx + dy * dy;
                if (d2 >= ELF_RADIUS * ELF_RADIUS) {
                    continue;
                }
                if (d2 > 0) {
                    float d = (float) Math.sqrt(d2);
                    // The centre is pushed out along the line from the nearest point until it is
                    // exactly the radius away: a centre 10 from a wall moves 6 further out.
                    pos.add(dx / d * (ELF_RADIUS - d), dy / d * (ELF_RADIUS - d));
                } else {
                    // The centre got inside the box (a long frame): go back out the way it came,
                    // or by the nearest side when it did not move.
                    Vector2 step = elf.getVelocity();
                    float left = pos.x - box.x + ELF_RADIUS;
                    float right = box.x + box.width - pos.x + ELF_RADIUS;
                    float down = pos.y - box.y + ELF_RADIUS;
                    float up = box.y + box.height - pos.y + ELF_RADIUS;
                    float min = Math.min(Math.min(left, right), Math.min(down, up));
                    // Moving mainly along x exits on the side it came in from: moving right leaves
                    // on the left.
                    if (step.x != 0 && Math.abs(step.x) >= Math.abs(step.y)) min = step.x > 0 ? left : right;
                    else if (step.y != 0) min = step.y > 0 ? down : up;
                    // min is always one of the four values, so the exact comparisons pick a side.
                    if (min == left) pos.x -= left;
                    else if (min == right) pos.x += right;
                    else if (min == down) pos.y -= down;
                    else pos.y += up;
                }
            }
        }
        // The centre is kept in 16..2544 across and 16..1424 up.
        pos.x = Math.max(ELF_RADIUS, Math.min(MAP_WIDTH - ELF_RADIUS, pos.x));
        pos.y = Math.max(ELF_RADIUS, Math.min(MAP_HEIGHT - ELF_RADIUS, pos.y));
    }

    /**
     * Pushes a toy (all its pieces together) out of every wall and back onto the map. A thrown toy
     * that hits a wall bounces off it and picks a new way to move.
     */
    private void pushToyOut(Toy toy) {
        Intersector.MinimumTranslationVector mtv = new Intersector.MinimumTranslationVector();
        Vector2 push = new Vector2();
        boolean bounced = false;
        for (Toy piece : piecesOf(toy)) {
            List<Vector2> corners = piece.getVertices();
            if (corners == null) {
                continue;
            }
            for (Rectangle box : walls) {
                float cx = box.x + box.width / 2f;
                float cy = box.y + box.height / 2f;
                // Walls whose centre is more than 80 from the piece centre on either axis,
                // counting the push so far, are skipped.
                if (Math.abs(piece.getX() + push.x - cx) > 80f || Math.abs(piece.getY() + push.y - cy) > 80f) {
                    continue;
                }
                float[] shape = Toy.verticesToFloatArray(corners);
                // The corners are shifted by the push so far, so each wall sees the already-pushed
                // position.
                for (int i = 0; i < shape.length; i += 2) {
                    shape[i] += push.x;
                    shape[i + 1] += push.y;
                }
                float[] wall = {box.x, box.y, box.x + box.width, box.y, box.x + box.width, box.y + box.height, box.x, box.y + box.height};
                if (Intersector.overlapConvexPolygons(shape, wall, mtv) && mtv.depth > 0) {
                    Vector2 n = new Vector2(mtv.normal);
                    // The normal is flipped when needed so it points from the wall centre toward
                    // the piece.
                    if (n.dot(piece.getX() + push.x - cx, piece.getY() + push.y - cy) < 0) {
                        n.scl(-1);
                    }
                    push.mulAdd(n, mtv.depth);
                    // A bounce happens only while moving into the wall; v becomes v - 2(v·n)n, so
                    // (3, -4) off a floor with n = (0, 1) gives (3, 4). After one reflection v·n
                    // is no longer negative, so a second piece on the same wall does not flip it
                    // back.
                    if (toy.getThrown() && toy.getVelocity().dot(n) < 0) {
                        Vector2 v = toy.getVelocity();
                        v.mulAdd(n, -2 * v.dot(n));
                        bounced = true;
                    }
                }
            }
        }
        // Keep every piece centre at least half a square inside the map.
        for (Toy piece : piecesOf(toy)) {
            float x = piece.getX() + push.x;
            float y = piece.getY() + push.y;
            if (x < SQUARE_APOTHEM) push.x += SQUARE_APOTHEM - x;
            if (x > MAP_WIDTH - SQUARE_APOTHEM) push.x -= x - (MAP_WIDTH - SQUARE_APOTHEM);
            if (y < SQUARE_APOTHEM) push.y += SQUARE_APOTHEM - y;
            if (y > MAP_HEIGHT - SQUARE_APOTHEM) push.y -= y - (MAP_HEIGHT - SQUARE_APOTHEM);
        }
        // The whole toy is moved once by the summed push, so its pieces stay together.
        if (!push.isZero()) {
            toy.move(push);
        }
        if (bounced) {
            toy.resetMoveTypeRandom(moveAwayProbability);
        }
    }
}
