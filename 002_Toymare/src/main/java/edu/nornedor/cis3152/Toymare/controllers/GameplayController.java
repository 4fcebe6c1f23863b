/*
 * Runs one frame of play for each update call. It spawns toys in two stages: a timer places
 * pending spawn points around the elf, and a later pass turns them into squares or triangles. It
 * also keeps an eraser on the field, chooses between mouse and controller aiming, moves the elf,
 * and catches or throws on click or trigger. Then it lets the AI and collision controllers act and
 * reports damage or merges to the DamageListener. iforderComplete is called separately; it matches
 * combined toys to incomplete order boards. The constructor reads tuning from the "game" constants
 * and fills the static offset and color lists used by spawning.
 */
package edu.nornedor.cis3152.Toymare.controllers;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.Toymare.objects.CombinedToy;
import edu.nornedor.cis3152.Toymare.objects.Elf;
import edu.nornedor.cis3152.Toymare.objects.GameObject;
import edu.nornedor.cis3152.Toymare.objects.ObstacleSet;
import edu.nornedor.cis3152.Toymare.objects.OrderBoard;
import edu.nornedor.cis3152.Toymare.objects.SpawnPoint;
import edu.nornedor.cis3152.Toymare.objects.SpawnPointSet;
import edu.nornedor.cis3152.Toymare.objects.Square;
import edu.nornedor.cis3152.Toymare.objects.Toy;
import edu.nornedor.cis3152.Toymare.objects.ToySet;
import edu.nornedor.cis3152.Toymare.objects.Triangle;
import edu.nornedor.gdiac.assets.AssetDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the gameplay logic: player movement and aiming, catching and throwing toys,
 * toy spawning, collisions and order completion.
 */
public class GameplayController {
    /**
     * The player character
     */
    private Elf elf;
    /**
     * The collection of enemies (toys) currently in the game.
     */
    private ToySet toySet;
    private ObstacleSet obstacles;
    /**
     * Spawn points waiting to become toys; generateNewToys adds to this set when the spawn timer
     * fires and empties it once the timer passes TOY_PENDING_INTERVAL.
     */
    private SpawnPointSet pendingSpawn;
    private AssetDirectory directory;
    private AIController aiController;
    /**
     * Boards checked by iforderComplete; a board set to COMPLETE no longer matches any toy.
     */
    private ArrayList<OrderBoard> orderBoards;
    private CollisionController collisionController;
    /**
     * Toy count taken just before collisions run, so a smaller count afterwards shows that toys
     * merged.
     */
    private int lstToySetsize;
    private JsonValue constants;
    private boolean eraser = true;


    public JsonValue getConstants(){ return constants;}


    /**
     * Must be set before update reports player damage or a merge, since update calls it directly.
     */
    private DamageListener damageListener;
    public void setDamageListener(DamageListener listener) {
        this.damageListener =  listener;
    }


    /** The probability and number of toys to spawn*/
    private float square_probability;
    /**
     * Chance that a spawn offset chosen for a square actually produces a pending square;
     * triangle_generate plays the same role for triangles.
     */
    private float square_generate;
    private float triangle_generate;

    /**
     * bubble1 plays on catch and throw, bubble2 when collisions merge toys, meow when the elf's
     * health changes.
     */
    private Sound bubble2Sfx;
    private Sound bubble1Sfx;
    private Sound meow;
    /**
     * Static weights, one per color option in setColorByProbability, in the order CYAN, YELLOW,
     * PURPLE, BLACK; the constructor rebuilds this list, so the latest instance's values apply.
     */
    private static List<Float> colorProbabilities = new ArrayList<>();
    /**
     * Offsets from the elf's position where spawn points are placed; read by the static
     * generateSpawnPointsForEnemies.
     */
    private static List<Vector2> spawnOffsets = new ArrayList<>();
    /**
     * Fallback aim direction used when the controller stick gives no usable direction.
     */
    private Vector2 lastAimDir;
    private Vector2 lastXboxDir;
    /**
     * Starts at (1,1) and is compared each frame against the new mouse position to detect mouse
     * motion.
     */
    private Vector2 lastmousePos;
    /**
     * Shared with the collision controller and used whenever a toy's move type is re-rolled at
     * spawn or throw.
     */
    private float move_away_probability;
    private float throw_force;
    /**
     * Passed to the AIController, not used directly here.
     */
    private float throw_decay_rate;
    /**
     * Creates the gameplay controller.
     *
     * @param elf     - the Elf that the player controls
     * @param toySet  - the ToySet, which contains all current enemies in the game
     * @param orderBoards - the order boards to complete
     * @param spawnpointSet - the spawn points waiting to spawn toys
     * @param completeOrderAnimationSet - the toys playing the order completion animation
     * @param mudList1 - the corners of each mud area
     * @param eraserSpawnPoints - the positions where erasers may spawn
     * @param collisionController - the collision controller
     * @param inputController - the input controller
     * @param directory - the asset directory
     * @param constants - the game constants
     */
    public GameplayController(Elf elf, ToySet toySet, ArrayList<OrderBoard> orderBoards,SpawnPointSet spawnpointSet,
                               ToySet completeOrderAnimationSet, List<Vector2[]> mudList1,
                               List<Vector2> eraserSpawnPoints,
                               CollisionController collisionController, InputController inputController,
                             AssetDirectory directory, JsonValue constants) {
        this.elf = elf;
        this.toySet = toySet;
        // Initial snapshot; update refreshes it each frame before collisions.
        lstToySetsize = toySet.getSize();
        this.mudList = mudList1;
        this.collisionController = collisionController;
        this.orderBoards = orderBoards;

        this.directory = directory;
        this.pendingSpawn = spawnpointSet;
        this.constants = constants;
        // All tuning values come from the "game" object of the constants JSON.
        this.square_probability = constants.get("game").getFloat("square_probability");
        this.square_generate = constants.get("game").getFloat("square_generate");
        this.triangle_generate = constants.get("game").getFloat("triangle_generate");
        this.move_away_probability = constants.get("game").getFloat("move_away_probability");
        this.throw_force = constants.get("game").getFloat("throw_force");
        this.throw_decay_rate = constants.get("game").getFloat("throw_decay_rate");
        this.eraserSpawnPoints = eraserSpawnPoints;
        // The AI controller receives the same toySet and elf, so its changes to them are seen here
        // on the same frame.
        this.aiController = new AIController(toySet, elf, throw_decay_rate);
        this.collisionController.setMoveAwayProbability(move_away_probability);
        // Fresh lists replace the static ones, so the offsets and probabilities from a previous
        // instance are discarded.
        spawnOffsets = new ArrayList<>();
        colorProbabilities = new ArrayList<>();

        usingMouse = false;
        this.completeOrderAnimationSet = completeOrderAnimationSet;
        lastXboxDir = new Vector2(0, 0);
        lastAimDir = new Vector2(0, 0);
        lastmousePos = new Vector2(1,1);
        JsonValue spawnPointJson = constants.get("game").get("spawnPoint");


        JsonValue posArray = spawnPointJson.get("position");
        // Walks the JSON array through child and next; each element must supply x and y.
        for (JsonValue pos = posArray.child; pos != null; pos = pos.next) {
            float x = pos.getFloat("x");
            float y = pos.getFloat("y");
            spawnOffsets.add(new Vector2(x, y));


        }

        JsonValue probShape = constants.get("game").get("colorProbability");
        // Weights are kept in file order, which must line up with the color options array used
        // when picking a color.
        for (JsonValue entry = probShape.child; entry != null; entry = entry.next) {

            colorProbabilities.add(entry.asFloat());

        }


        System.out.println("Shape probabilities detail:");
        for(int i = 0; i < colorProbabilities.size(); i++) {
            System.out.println(String.format("  [%d] = %.3f", i, colorProbabilities.get(i)));
        }


        // Sounds are looked up by name in the asset directory once, at construction.
        this.bubble2Sfx = directory.getEntry("bubble2", Sound.class);
        this.bubble1Sfx = directory.getEntry("bubble1", Sound.class);
        this.meow =  directory.getEntry("meow", Sound.class);
        input =inputController;

        // Prepares the passed controller; update itself fetches the InputController singleton each
        // frame.
        input.initializeController();




    }
    /**
     * Stays true until the controller stick moves, and stays false until the mouse moves.
     */
    boolean usingMouse;
    private InputController input;
    private List<Vector2[]> mudList;
    private List<Vector2> eraserSpawnPoints;
    /**
     * Eraser spawn indices already used in the current cycle, so each point is used once before
     * any repeats.
     */
    private final List<Integer> usedSpawnIndices = new ArrayList<>();

    /**
     * Runs the frame in order: spawning, eraser, catch highlight, held-toy follow, aim-source
     * choice, movement, catch or throw, AI, then collisions.
     */
    public void update(float delta) {
        input = InputController.getInstance();
        // New spawn points are created only while fewer than this many non-eraser toys exist.
        int limit = 6;
        generateNewToys(delta, limit);
        spawnEraser();

        //check the closet toy can be caught

        Toy tmpCatchToy = null;

        // Only with empty hands is the closest toy found and flagged; the same toy is the one a
        // click catches below.
        if (elf.getHeldObject() == null) {
            tmpCatchToy = elf.findClosestToy(toySet);

            if (tmpCatchToy instanceof Square) {
                ((Square) tmpCatchToy).setClosestToCatch(true);
            } else if (tmpCatchToy instanceof Triangle) {
                ((Triangle) tmpCatchToy).setClosestToCatch(true);
            }
        }

        // update held object movement
        if (elf.getHeldObject() != null) {
            // A copy keeps the held toy from sharing the elf's position vector.
            Vector2 heldpos = new Vector2(elf.getPosition());

            if (elf.getHeldObject() instanceof CombinedToy) {
                ((CombinedToy) elf.getHeldObject()).setPosition(heldpos);
            } else {
                elf.getHeldObject().setPosition(heldpos);
            }

        }




        Vector2 nowMousePos = input.getScreenMousePosition();
        Vector2 aimDir = new Vector2(1, 1);
        // Counts as a move only when a coordinate differs by more than 1 from the previous frame's
        // position.
        boolean mouseMoveBool = !nowMousePos.epsilonEquals(lastmousePos, 1f );
        // Check if the controller aim changed
        Vector2 controllerAimDir = input.getAimDirection();

// Check if it's significantly different from the last controller direction
        boolean controllerMoveBool = !controllerAimDir.nor().epsilonEquals(lastXboxDir.nor(), .01f );
        // Stored for comparison on the next frame.
        lastXboxDir = controllerAimDir;  // Update for next frame comparison




        // Mouse movement takes priority over stick movement in the same frame; with neither, the
        // last choice stays.
        if (mouseMoveBool) {
            usingMouse = true;
        } else if ( controllerMoveBool) {
            usingMouse = false;
        } else {
            usingMouse = usingMouse; // Keep previous state

        }



        // Mouse aiming points from the elf toward the previous mouse position.
        if (usingMouse) {
            lastAimDir = lastmousePos.sub(elf.getPosition()).nor();
            aimDir = lastAimDir.nor();// Aim toward the mouse
            System.out.println(" mouse moved switch to usingmouse");
        } else {
            aimDir = input.getAimDirection();  // Get the controller-aiming direction
            System.out.println(" aim dir  " + aimDir);
            System.out.println(" lastttt aim dir  " + lastAimDir);
            System.out.println(" lastttt  xbox aim dir  " + lastXboxDir);

            // Accepts the stick direction only when both components are finite and its squared
            // length exceeds 0.001; a centered stick at (0,0) fails and falls back to lastAimDir.
            if (Float.isFinite(aimDir.x) && Float.isFinite(aimDir.y)
                    && Float.isFinite(-aimDir.x) && Float.isFinite(-aimDir.y)
                    && aimDir.len2() > 0.001f) {

                lastAimDir = aimDir.nor();
                lastXboxDir = aimDir.nor();

            } else {
                aimDir = lastAimDir.nor();
            }
        }
        // Saved so the next frame can detect mouse motion.
        lastmousePos = nowMousePos;
        // Moves the elf and places its cursor, which the mouse throw below reads.
        setElf(delta, usingMouse, input);


        // One button toggles: it catches when the hands are empty and throws when holding.
        if (input.isLeftMouseClicked()|| input.isTriggerClicked()) {

            if (elf.getHeldObject() == null) {
                // Catches the toy flagged above; if none was in reach the hands stay empty and no
                // sound plays.
                elf.catchNearbyObject(tmpCatchToy);
                System.out.println(elf.getHeldObject());

                if (elf.getHeldObject() != null) {
                    //catch sfx
                    bubble1Sfx.play(0.8f);
                    elf.getHeldObject().setState(GameObject.EnemyState.HELD);

                }



            } else {
                //throw sfx
                bubble1Sfx.play(0.8f);
                System.out.println("  aim dir" + aimDir);
                // Calculate throw direction
                Vector2 throwDirection;

                // A mouse throw aims from the elf toward the cursor set in setElf; a controller
                // throw uses this frame's aimDir.
                if (usingMouse) {
                    throwDirection = elf.getCursorPosition().sub(elf.getPosition()).nor();
                    lastAimDir = throwDirection.nor();
                } else if (!usingMouse) {
                    System.out.println(" throwing");
                    throwDirection = (aimDir);
                } else {
                    throwDirection = elf.getCursorPosition().sub(elf.getPosition()).nor();
                    lastAimDir = throwDirection.nor();

                }

                float throwForce = throw_force;
                Toy tmp = elf.getHeldObject();

                // Re-rolls how the toy will move once it lands, using the same move-away
                // probability as spawning.
                tmp.resetMoveTypeRandom(move_away_probability);
                elf.throwHeldObject(throwDirection.nor(), throwForce);

                // The thrown toy starts at the elf's position and is STUNNED once it leaves the
                // hand.
                tmp.setX(elf.getX());
                tmp.setY(elf.getY());
                tmp.setState(GameObject.EnemyState.STUNNED);
            }
        }


        // Any change in health during the AI step, up or down, fires onPlayerDamaged and the meow
        // sound.
        int elf_old_health  = elf.getHealth();
        aiController.update(delta);
        if(elf_old_health!=elf.getHealth()) {
            damageListener.onPlayerDamaged();
            meow.play(0.5f);
        }


        // Example: with 5 toys, if two merge into one the count drops to 4, so 5 > 4 plays bubble2
        // and calls formNewCombine.
        lstToySetsize = toySet.getSize();

        collisionController.updateToySet(toySet);
        collisionController.checkCollisions();

        if(lstToySetsize> toySet.getSize()){
            bubble2Sfx.play(0.8f);

            damageListener.formNewCombine();

        }






    }


    /**
     * Linear scan for any square marked as an eraser.
     */
    private boolean hasEraser() {
        for (GameObject obj : toySet) {
            if (obj instanceof Square && ((Square) obj).isEraser()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called every frame, it adds an eraser whenever none is on the field. Points rotate randomly
     * without repeats: with 3 points and {0,2} used, only 1 is available; after it is used, the
     * next call finds none, clears the history and offers all 3 again.
     */
    private void spawnEraser() {
        int total = eraserSpawnPoints.size();
        if(total == 0) {
            return;
        }

        if (hasEraser()) {
            return;
        }

        List<Integer> available = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            if (!usedSpawnIndices.contains(i)) {
                available.add(i);
            }
        }

        if (available.isEmpty()) {
            usedSpawnIndices.clear();
            for (int i = 0; i < total; i++) {
                available.add(i);
            }
        }

        // MathUtils.random(int) includes its upper bound, so this picks any index 0 to size-1.
        int pickIdx = available.get(MathUtils.random(available.size() - 1));
        usedSpawnIndices.add(pickIdx);

        Vector2 p = eraserSpawnPoints.get(pickIdx);
        Square eraser = new Square(p.x, p.y, directory, GameObject.ColorType.PINK_ERASER);
        eraser.setEraser(true, directory);
        toySet.add(eraser);
    }

    /**
     * Calculate the player's new position based on input.
     *
     * @param delta time passed
     * @param useMouse whether the mouse is used for aiming
     * @param input the input controller
     */

    public void setElf(float delta, boolean useMouse, InputController input) {

        // Speed scale is 2.8 with empty hands and 2 while holding; mud sets 1.6, overriding both.
        float scale = 2.8f;
        if (elf.getHeldObject() != null) {
            scale = 2f;
        }
        boolean onMud = false;
        for (Vector2[] corners : mudList) {
            Vector2 tl = corners[0];
            Vector2 tr = corners[1];
            float left   = tl.x;
            float right  = tr.x;
            float top    = tl.y;
            // The mud box spans x from corners[0].x to corners[1].x and y from 32 below
            // corners[1].y up to corners[0].y; for example (100,400) and (300,200) give x 100 to
            // 300 and y 168 to 400.
            float bottom = tr.y - 32f;
            if (elf.getPosition().x >= left && elf.getPosition().x <= right
                    && elf.getPosition().y >= bottom && elf.getPosition().y <= top) {
                onMud = true;
                break;
            }
        }

        if (onMud) {
            System.out.println(" onnnnnn mud   " + onMud);
            scale = 1.6f;
        }
        float horizontal = input.getHorizontal();   // -1…+1
        float vertical   = input.getVertical();

        // Caps diagonal input at length 1: (1,1) has length about 1.414, so each axis becomes
        // about 0.707; smaller analog inputs keep their magnitude.
        float inputLen = (float)Math.hypot(horizontal, vertical);
        if (inputLen > 1f) {
            horizontal /= inputLen;   // normalize to length 1
            vertical   /= inputLen;
        }
// Mud penalty applies here!
        float dx = horizontal * elf.getSpeed() * scale * delta;
        float dy = vertical   * elf.getSpeed() * scale * delta;
        // The elf gets a displacement already scaled by speed, scale and delta.
        elf.update(delta,dx,dy);

        Vector2 mousePosition = input.getMousePosition();
        Vector2 aimDir = input.getAimDirection();

        Vector2 cursorPos;

        // The mouse cursor is clamped to 300 units from the elf; the controller cursor is
        // projected 1000 units along the aim direction.
        if (useMouse) {
            Vector2 dir = new Vector2(mousePosition).sub(elf.getPosition());
            if (dir.len() > 300f){
                dir.nor().scl(300f);
            }
            cursorPos = new Vector2(elf.getPosition()).add(dir);

        } else if (!useMouse) {
            // Convert direction to world space position

            cursorPos = new Vector2(elf.getPosition()).add(aimDir.scl(1000f));
        } else {
            // Use mouse position directly
            cursorPos = mousePosition;
        }
        // Stored on the elf and read when a mouse throw computes its direction.
        elf.setCursorPosition(cursorPos);

    }

    /**
     * Drives both spawn stages; it is reset only when new spawn points are created.
     */
    private float toySpawnTimer = 0f;
    private final float TOY_SPAWN_INTERVAL = 3.0f;
    private final float TOY_PENDING_INTERVAL = 1.0f;

    /**
     * Stage one turns pending points into toys once the timer passes 1 second. Stage two creates
     * new pending points every 3 seconds while the non-eraser count is under limit. Points made at
     * a reset wait about a second before becoming toys.
     */
    public void generateNewToys(float delta, int limit) {
        toySpawnTimer += delta;
        // Counted at the start of the call, before this frame's pending points become toys.
        int cnt = toySet.getSize();
        // 计算非橡皮的玩具数量
        for (Toy toy : toySet) {
            if (toy.getColorType() == GameObject.ColorType.PINK_ERASER) {
                cnt--;
            }
        }

        // Current counts of non-eraser squares and triangles, used below to force a missing shape.
        int needSquare = 0;
        int needTriangle = 0;

        // 统计当前的非橡皮方形和三角形数量
        for (Toy toy : toySet) {
            if (toy instanceof Square && toy.getColorType() != GameObject.ColorType.PINK_ERASER) {
                needSquare++;
            } else if (toy instanceof Triangle && toy.getColorType() != GameObject.ColorType.PINK_ERASER){
                needTriangle++;
            }
        }

        // Each pending point becomes a toy with a weighted random color, then the set is cleared.
        if (toySpawnTimer > TOY_PENDING_INTERVAL) {
            for (SpawnPoint sp : pendingSpawn) {
                GameObject.ColorType tmpc = setColorByProbability(colorProbabilities);
                // 若某种形状不存在,优先生成该形状
                if (needTriangle == 0 && square_probability < 0.99) {
                    needTriangle++;
                    sp.setSpawnType(SpawnPoint.SpawnType.TRIANGLE);
                } else if (needSquare == 0 && square_probability > 0.0) {
                    needSquare++;
                    sp.setSpawnType(SpawnPoint.SpawnType.SQUARE);
                } 


                if (sp.getSpawnType() == SpawnPoint.SpawnType.SQUARE) {
                    // Spawn coordinates are truncated to integers.
                    Square square = new Square((int) sp.getPosition().x, (int) sp.getPosition().y, directory, tmpc);
                    square.resetMoveTypeRandom(move_away_probability);
                    System.out.println("  add square color"+square.getColorType());
                    toySet.add(square);
                } else {
                    Triangle triangle = new Triangle((int) sp.getPosition().x, (int) sp.getPosition().y, directory, tmpc);
                    triangle.resetMoveTypeRandom(move_away_probability);
                    toySet.add(triangle);
                }
            }


            pendingSpawn.clear();
        }

        // 数量不足且到达生成时间时创建新的生成点
        if (toySpawnTimer >= TOY_SPAWN_INTERVAL && cnt < limit) {
            toySpawnTimer = 0f;

            List<SpawnPoint> spawnPoints = generateSpawnPointsForEnemies(elf);

            for (SpawnPoint sp : spawnPoints) {
                // chance1 picks the shape against square_probability, and chance2 decides whether
                // this offset spawns at all. Example: square_probability 0.6 and square_generate
                // 0.5, with chance1 0.3 and chance2 0.7, choose a square but spawn nothing.
                float chance1 = MathUtils.random();
                float chance2 = MathUtils.random();

                // 基于square_probability的概率生成
                if (chance1 < square_probability) {
                    if (chance2 < square_generate) {
                        SpawnPoint tmpSpawn= new SpawnPoint(sp.getPosition().x, sp.getPosition().y);
                        tmpSpawn.setSpawnType(SpawnPoint.SpawnType.SQUARE);
                        
                        tmpSpawn.setTexture(directory.getEntry("spawnpoint", Texture.class));
                        pendingSpawn.add(tmpSpawn);
                    }
                } else {
                    if (chance2 < triangle_generate) {
                        SpawnPoint tmpSpawn= new SpawnPoint(sp.getPosition().x, sp.getPosition().y); 
                        tmpSpawn.setSpawnType(SpawnPoint.SpawnType.TRIANGLE);
                        
                        tmpSpawn.setTexture(directory.getEntry("spawnpoint", Texture.class));
                        pendingSpawn.add(tmpSpawn);

                    }
                }
            }
        }

    }

    /**
     * Places one point per offset relative to the elf's position at call time, so toys appear
     * around the player.
     */
    public static List<SpawnPoint> generateSpawnPointsForEnemies(Elf elf) {
        List<SpawnPoint> spawnPoints = new ArrayList<>();
        float ex = elf.getPosition().x;
        float ey = elf.getPosition().y;

        for (Vector2 off : spawnOffsets) {
            spawnPoints.add(new SpawnPoint(ex + off.x, ey + off.y));
        }

        return spawnPoints;
    }

    /**
     * Cumulative weighted pick. With weights [0.5,0.3,0.15,0.05] and r = 0.85, the running sum
     * goes 0.5, 0.8, 0.95, so PURPLE is chosen. If r exceeds the total weight, BLACK is returned.
     */
    public GameObject.ColorType setColorByProbability(List<Float> probabilities) {
        GameObject.ColorType[] options = {
                GameObject.ColorType.CYAN_REGULAR,
                GameObject.ColorType.YELLOW_EXTRA_POINTS,
                GameObject.ColorType.PURPLE_EXTRA_MULTIPLIER,
                GameObject.ColorType.BLACK_NEGATIVE_SLOW
        };

        float r = MathUtils.random() * 1.0f;
        float accum = 0f;

        for (int i = 0; i < probabilities.size(); i++) {
            accum += probabilities.get(i);
            if (r < accum){
                System.out.println("color option  "+options[i]);
                return options[i];
            }
        }

        return options[options.length - 1];
    }

    /**
     * Returns the special properties of the last toy that completed an order, or null if none did.
     * The break stops a toy after its first matching board. Each matched board becomes COMPLETE,
     * so no other toy can fill it in the same call.
     */
    public List<GameObject.SpecialProperties> iforderComplete (ToySet orderSet){
        // null if no order was completed, otherwise the special properties of the completing toy
        List<GameObject.SpecialProperties> ret = null;
        // Matched toys are collected here and removed after the loop, so toySet is not changed
        // while being iterated.
        ToySet tmp = new ToySet();

        for (GameObject toy: toySet.getToys()) {
            for (OrderBoard order: orderBoards) {
                if(toy instanceof CombinedToy ){
                    // Only combined toys that have existed for more than 1 time unit are checked
                    // against orders.
                    if(toy.getExistTime()>1){
                        System.out.println( "precombine toy set size : " + toySet.getSize());
                        if(((CombinedToy) order.getToyOrder()).isEqual((CombinedToy)toy) && order.getState() == OrderBoard.OrderState.INCOMPLETE){

                            ret = ((CombinedToy) toy).getSpecialsList();
                            ((CombinedToy) toy).setCompleteShapeTexture(order.getToyName());
                            ((CombinedToy) toy).setCompleteWhichOrder(order.getIdOnList());
                            ((CombinedToy) toy).setTrueCompleteShapeTexture(((CombinedToy) order.getToyOrder()).getOrderCompleteTexture());
                            ((CombinedToy) toy).setOrderCompleted(true);
                            // The toy goes into the animation set while being taken out of toySet
                            // below.
                            completeOrderAnimationSet.add((Toy)toy);
                            // set current order to complete (locking order)
                            ((CombinedToy) toy).setCurrentOrderBoard(order);
                            order.setState(OrderBoard.OrderState.COMPLETE);
                            tmp.add((Toy)toy);

                            break;
                        }
                    }
                }
            }
        }
        // Removes every toy that completed an order this call.
        for (Toy t: tmp) {
            if(t instanceof CombinedToy) {
                // DEBUG
                System.out.println("toy removed");
                System.out.println(t.toString());
            }
            toySet.remove(t);
        }
        System.out.println("post toy set size : " + toySet.getSize());
        return ret;
    }
    /**
     * Releases the bubble2 sound.
     */
    public void dispose(){

        if (bubble2Sfx != null) {
            bubble2Sfx.dispose();
        }
    }

    /**
     * Receives toys that completed an order so their completion animation can be handled outside
     * toySet.
     */
    private ToySet completeOrderAnimationSet;
    /**
     * onPlayerDamaged fires when the elf's health changes during the AI step; formNewCombine fires
     * when collisions lower the toy count.
     */
    public interface DamageListener {
        void onPlayerDamaged();
        void formNewCombine();
    }

}
