/*
 * Runs one level of a Box2D platformer. It builds bodies and collision filters from the level's
 * entity list, then each frame turns input into avatar movement, chewing and knife throws, updates
 * doors, buttons, highlights and enemy AI, and keeps the camera on the avatar. As the world's
 * contact listener, beginContact and endContact keep contact counters on the avatar, enemies and
 * buttons, and record which chewable objects each chew sensor touches; update reads that state on
 * the next frame. Cuts found inside a contact are queued in toBeSliced and carried out in update,
 * because the world is mid-step during callbacks. update, updateCamera and the contact handlers
 * all read avatar, which only populateLevel (via reset) creates.
 */
package edu.nornedor.cis3152.pirat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.Overlays.HudOverlay;
import edu.nornedor.cis3152.pirat.Overlays.IndicatorOverlay;
import edu.nornedor.cis3152.pirat.Overlays.PauseOverlay;
import edu.nornedor.cis3152.pirat.entity_object.Bullet;
import edu.nornedor.cis3152.pirat.entity_object.Button;
import edu.nornedor.cis3152.pirat.entity_object.Door;
import edu.nornedor.cis3152.pirat.entity_object.Dynamite;
import edu.nornedor.cis3152.pirat.entity_object.Kitty;
import edu.nornedor.cis3152.pirat.entity_object.Mousetrap;
import edu.nornedor.cis3152.pirat.entity_object.Pirate;
import edu.nornedor.cis3152.pirat.entity_object.Ratticus;
import edu.nornedor.cis3152.pirat.entity_object.Rope;
import edu.nornedor.cis3152.pirat.entity_object.RopeOld;
import edu.nornedor.cis3152.pirat.entity_tile.ButtonTile;
import edu.nornedor.cis3152.pirat.entity_tile.CutlassTile;
import edu.nornedor.cis3152.pirat.entity_tile.DecorationTile;
import edu.nornedor.cis3152.pirat.entity_tile.DoorTile;
import edu.nornedor.cis3152.pirat.entity_tile.DynamiteTile;
import edu.nornedor.cis3152.pirat.entity_tile.EnemyTile;
import edu.nornedor.cis3152.pirat.entity_tile.Entity;
import edu.nornedor.cis3152.pirat.entity_tile.LadderTile;
import edu.nornedor.cis3152.pirat.entity_tile.MousetrapTile;
import edu.nornedor.cis3152.pirat.entity_tile.PlatformTile;
import edu.nornedor.cis3152.pirat.entity_tile.RatticusTile;
import edu.nornedor.cis3152.pirat.entity_tile.RopeTile;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.audio.SoundEffect;
import edu.nornedor.gdiac.audio.SoundEffectManager;
import edu.nornedor.gdiac.graphics.SpriteMesh;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSelector;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fields such as world, sprites, decos, meshes, addQueue, camera, tile, bounds, scale, constants
 * and directory are inherited, not declared in this class.
 */
public class GameplayController extends PhysicsScene implements ContactListener {
    private TextureRegion avatarTexture;
    private TextureRegion barrierTexture;
    private TextureRegion bulletTexture;
    private TextureRegion bridgeTexture;

    /** Reference to the sound effects */
    private SoundEffect jumpSound;
    /** Reference to the sound effects */
    private SoundEffect fireSound;
    /** Reference to the sound effects */
    private SoundEffect plopSound;
    /** Reference to the sound effects */
    private SoundEffect nomSound;
    /** Reference to the sound effects */
    private SoundEffect deathSound;
    /** Reference to the sound effects */
    private SoundEffect doorSound;
    /** Reference to the lever sound effect*/
    private SoundEffect leverSound;
    /** Reference to the sound cutting hangable platform */
    private SoundEffect cutSound;
    /** Reference to the sound effects */
    private SoundEffect victorySound;

    /** World volume for sound effects */
    private float volume;

    /**
     * Set by pauseGame and cleared by resumeGame; while true, render calls draw and the pause
     * overlay instead of the base render.
     */
    private boolean paused;
    /** Instance of overlay to draw HUD. */
    protected HudOverlay hud;
    /** Instance of pause overlay to draw. */
    private PauseOverlay pauseScene;
    /**  Used for updating the pause overlay as it pauses and unpauses. */
    private final InputMultiplexer mux;
    private ImageButton pauseButton;

    /** The avatar (Ratticus, our rat protagonist) */
    private Ratticus avatar;
    /** Indicator for the knives held */
    private IndicatorOverlay knifeIndicator;
    private IndicatorOverlay chewIndicator;

    /** Array of one-time-use buttons */
    private ArrayList<Button> buttons = new ArrayList<>();

    /* Our buttons for pause screen */
    private TextButton[] pausebuttons;

    /** Array of doors paired with buttons */
    private ArrayList<Door> doors = new ArrayList<>();
    /** Array of ropes */
    private ArrayList<RopeOld> ropes = new ArrayList<>();
    /** Array of currently highlighted ropes */
    private ArrayList<Rope> highlightedRopes = new ArrayList<>();
    /** Array of mousetraps */
    private ArrayList<Mousetrap> mousetraps = new ArrayList<>();
    /** Array of all pirates in the gameplay level */
    private ArrayList<Pirate> pirates = new ArrayList<>();
    /** Array of all kitties in the gameplay level */
    private ArrayList<Kitty> kitties = new ArrayList<>();
    /** Map of ropes to be sliced to where they will be sliced */
    private Map<Rope,float[]> toBeSliced = new HashMap<>();
    /** Cache to store vectors during calculation */
    private Vector2 vectorCache = new Vector2();
    /** Reusable arraylist for ropes */
    private ArrayList<Rope> arrayListCache = new ArrayList<>();
    /** More reusable arraylist for ropes, to tide over */
    private ArrayList<Rope> arrayListCache2 = new ArrayList<>();
    /** Starting point for a raycast */
    private Vector2 raycastStart = new Vector2();
    /** Ending point for a raycast */
    private Vector2 raycastEnd = new Vector2();
    /** Holds the return state of raycast callbacks */
    private final Boolean[] raycastResult = {false};
    /** Map from chewing directions to each currently highlighted chewable object */
    private Map<Ratticus.ChewDirection, ObstacleSprite> highlightedChewables = new HashMap<>();
    /** Chew sensor names, to keep track of which fixture sensed it */
    private String[] chewSensorIds = new String[3];
    /** Chew sensor directions, to easily translate from sensor to direction */
    private Ratticus.ChewDirection[] chewDirections = new Ratticus.ChewDirection[3];

    /* Collision filter categories */
    short CATEGORY_NONE = 0;
    /**
     * Each category is a distinct power of two, so categories can be OR-ed into categoryBits and
     * tested with masks. For example, a breakable platform gets 1|32 = 33, so it blocks bodies as
     * foreground and is also seen by the chew sensors, whose mask is 32.
     */
    short CATEGORY_FOREGROUND = 1;
    short CATEGORY_BACKGROUND = 2;
    short CATEGORY_LADDER = 4;
    /**
     * Given to mousetraps, dynamite and the non-sensor fixtures of pirates and kitties.
     */
    short CATEGORY_LETHAL = 8;
    /**
     * Given to every avatar fixture; the kitty vision sensor's mask is this bit alone, so that
     * sensor reacts only to the avatar.
     */
    short CATEGORY_RATTICUS = 16;
    /**
     * The chew sensors' mask is this bit alone, so they can detect hanging rope links, breakable
     * platforms and enemy sensor fixtures. Solid ground and fixed two-point ropes carry no such
     * bit.
     */
    short CATEGORY_SENSOR = 32;

    /** The controller for the level music */
    private MusicController musicController;

    /**
     * In Box2D, fixtures that share the same negative group index never collide with each other.
     * Links of every rope therefore pass through one another.
     */
    short GROUP_ROPE = -1;

    /** Selector for mouse grabbing */
    private ObstacleSelector selector;
    /** List of all AI Controllers for enemies */
    private ArrayList<AIController> controllers = new ArrayList<>();
    /** Selected menu button */
    private int selectedIndex = 0;
    /** Marks whether user has used keyboard navigation */
    private boolean keyboardNavigated = false;

    /**
     * Registers as contact listener on the world the base constructor made, loads sounds and
     * constants, and builds the HUD and pause overlays. Input is then routed through a multiplexer
     * that starts with only the HUD stage. The level string must contain an underscore followed by
     * an integer: "level_3" gives 3. A string without an underscore throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public GameplayController(AssetDirectory directory, List<Entity> entities, String level, String background, MusicController musicController) {
        super(directory, level, entities);
        this.musicController = musicController;
        // reset later replaces this world and registers the listener again on the new one.
        world.setContactListener(this);

        /* Load in the constants and the assets for our sounds **/
        constants = directory.getEntry("platform-constants", JsonValue.class);
        jumpSound = directory.getEntry("platform-jump", SoundEffect.class);
        fireSound = directory.getEntry("platform-throw", SoundEffect.class);
        plopSound = directory.getEntry("platform-plop", SoundEffect.class);
        nomSound = directory.getEntry("platform-nom", SoundEffect.class);
        deathSound = directory.getEntry("platform-death", SoundEffect.class);
        doorSound = directory.getEntry("platform-door", SoundEffect.class);
        leverSound = directory.getEntry("platform-lever", SoundEffect.class);
        cutSound = directory.getEntry("platform-cut", SoundEffect.class);
        victorySound = directory.getEntry("platform-win", SoundEffect.class);

        this.background = background;

        // Set the volume based on the constants
        volume = constants.getFloat("volume", 0.5f)*4;
        this.level = Integer.parseInt(level.split("_")[1]);

        // The HUD's pause control uses the same pauseGame path as the pause key in update.
        hud = new HudOverlay(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pauseGame();
            }
        });


        // Hovering either pause button clears keyboardNavigated and sets the overlay's selection
        // to -1. A mouse hover thus replaces any selection made with the keyboard.
        pauseScene = new PauseOverlay(musicController);
        pauseScene.setResumeListener(new ClickListener() {
            @Override
            public void enter(InputEvent e, float x, float y, int pointerId, Actor fromActor) {
                keyboardNavigated = false; // if keyboardNavigated is false in enter, then the user is hovering. if true, then they scrolled with the keyboard
                pauseScene.setSelectedButton(-1); // -1 as in no button is selected
            }

            public void clicked(InputEvent event, float x, float y) {
                resumeGame();
            }
        });
        pauseScene.setLevelsListener(new ClickListener() {
            @Override
            public void enter(InputEvent e, float x, float y, int pointerId, Actor fromActor) {
                keyboardNavigated = false; // same logic as above
                pauseScene.setSelectedButton(-1); // -1 as in no button is selected
            }

            public void clicked(InputEvent event, float x, float y) {
                // Hands control back to the screen listener with exit code 6.
                listener.exitScreen(GameplayController.this, 6);
            }
        });

        // pauseGame and resumeGame swap which stages this multiplexer holds; it is installed as
        // the global input processor here.
        mux = new InputMultiplexer(hud.getStage());
        Gdx.input.setInputProcessor(mux);
        musicController.resume();
    }

    /**
     * Both pause processors are inserted at index 0, so the pause overlay's own multiplexer ends
     * up first and its stage second, ahead of anything else. The HUD stage is removed first so HUD
     * controls stop receiving input while paused.
     */
    private void pauseGame(){
        paused = true;
        mux.removeProcessor(hud.getStage());
        mux.addProcessor(0, pauseScene.getStage());
        mux.addProcessor(0, pauseScene.getMux());
        pauseScene.getStage().getRoot().setVisible(true);
    }

    /**
     * Undoes pauseGame in mirror order, putting the HUD stage back at the front and hiding the
     * overlay root so it no longer draws or receives input.
     */
    private void resumeGame(){
        paused = false;
        mux.removeProcessor(pauseScene.getStage());
        mux.removeProcessor(pauseScene.getMux());
        mux.addProcessor(0, hud.getStage());
        pauseScene.getStage().getRoot().setVisible(false);
    }

    /**
     * Rebuilds the level from scratch: per-level lists and sensor tables are replaced, every
     * sprite's physics is deactivated against the old world, and the old world is disposed. A new
     * world is created with vertical gravity from constants "world.gravity", the listener is
     * registered again, and the complete and failure flags are cleared before populateLevel
     * refills everything.
     */
    @Override
    public void reset() {
        JsonValue values = constants.get("world");
        Vector2 gravity  =  new Vector2(0,values.getFloat( "gravity" ));
        buttons = new ArrayList<>();
        mousetraps = new ArrayList<>();
        ropes = new ArrayList<>();
        doors = new ArrayList<>();
        pirates = new ArrayList<>();
        kitties = new ArrayList<>();
        controllers = new ArrayList<>();
        chewSensorIds = new String[3];
        chewDirections = new Ratticus.ChewDirection[3];
        highlightedChewables = new HashMap<>();
        // Bodies must be deactivated while their world still exists; world.dispose below frees the
        // native world they belonged to.
        for(ObstacleSprite sprite : sprites){
            sprite.getObstacle().deactivatePhysics(world);
        }
        sprites.clear();
        decos.clear();
        meshes.clear();
        addQueue.clear();
        if (world != null) {
            world.dispose();
        }
        world = new World(gravity,false);
        // A fresh World has no contact listener, so without this line no beginContact or
        // endContact would reach this class.
        world.setContactListener(this);
        setComplete(false);
        setFailure(false);
        populateLevel();
    }

    /**
     * Walks the entities in list order. Each entity first builds its own sprite at the tile-height
     * scale; for rope, Ratticus, enemy and cutlass tiles that sprite is not added, and the branch
     * builds its own objects instead. Every branch then sets the collision filter for its type.
     * Afterwards the knife indicator, mouse selector and camera are set up. The list must contain
     * a RatticusTile, since avatar is read at the end.
     */
    private void populateLevel() {
        float units = tile.height;
        // Maps the entity id of a rope's hanging end to the sprite made for it. Several ropes that
        // hold the same object therefore share one sprite instead of creating copies.
        Map<Integer,ObstacleSprite> attachedIds = new HashMap<>();
        int enemyCount = 0;
        for(int i = 0; i < entities.size(); i++){
            Entity e = entities.get(i);
            ObstacleSprite sprite = e.create(directory,units);

            if(e instanceof RopeTile){
                Entity connectedObj = null;
                for (Entity ee : entities) {
                    if (ee.getGroupId() == e.getGroupId() && !(ee instanceof RopeTile)) {
                        connectedObj = ee;
                    }
                }
                ObstacleSprite attached = null;
                // Both ends fixed. The link count is the rounded distance in physics units: start
                // (2,5) and end (6,8) are 5 apart, giving 5 links. Links get only the background
                // category, which the avatar's mask excludes and which the chew sensors don't look
                // for, so this rope can't be touched or chewed.
                if (((RopeTile) e).getStartIsStationary() && ((RopeTile) e).getEndIsStationary()){ // TWO STATIONARIES !
                    Texture texture = directory.getEntry("platform-rope", Texture.class);
                    Vector2 startPos = ((RopeTile) e).getStart().cpy().add(((RopeTile) e).getStartOffset());
                    Vector2 endPos = ((RopeTile) e).getEnd().cpy().add(((RopeTile) e).getEndOffset());
                    int links = Math.round(startPos.dst(endPos));
                    RopeOld rope = new Rope(units, startPos, endPos, links);
                    rope.setTexture(texture);
                    addSpriteGroup(rope);
                    // Filtering parts of each link
                    for (ObstacleSprite obs : rope.getSprites()){
                        for (Fixture fixture : obs.getObstacle().getBody().getFixtureList()){
                            Filter filter = fixture.getFilterData();
                            filter.categoryBits = CATEGORY_BACKGROUND;
                            filter.groupIndex = GROUP_ROPE;
                            fixture.setFilterData(filter);
                        }
                    }
                    ropes.add(rope);
                } else if (((RopeTile) e).getStartIsStationary()){
                    int id = ((RopeTile) e).getEndEntityId();
                    if(!attachedIds.containsKey(id)){
                        attached = ((RopeTile) e).getEndEntity().create(directory,units);
                        addSprite(attached);
                        attachedIds.put(id,attached);
                    } else {
                        attached = attachedIds.get(id);
                    }
                    Texture texture = directory.getEntry("platform-rope", Texture.class);
                    Vector2 startPos = ((RopeTile) e).getStart().cpy().add(((RopeTile) e).getStartOffset());
                    Vector2 endPos = attached.getObstacle().getPosition().cpy().add(((RopeTile) e).getEndOffset());
                    int links = Math.round(startPos.dst(endPos));
                    RopeOld rope = new Rope(units, attached, startPos, links, ((RopeTile) e).getEndOffset());
                    rope.setTexture(texture);
                    addSpriteGroup(rope);
                    // Filtering parts of each link
                    for (ObstacleSprite obs : rope.getSprites()){
                        obs.getObstacle().setSensor(true);
                        for (Fixture fixture : obs.getObstacle().getBody().getFixtureList()){
                            Filter filter = fixture.getFilterData();
                            filter.categoryBits = (short) (CATEGORY_BACKGROUND | CATEGORY_SENSOR);
                            filter.groupIndex = GROUP_ROPE;
                            fixture.setFilterData(filter);
                        }
                    }
                    ropes.add(rope);
                } else if (((RopeTile) e).getEndIsStationary()){
                    int id = ((RopeTile) e).getStartEntityId();
                    if(!attachedIds.containsKey(id)){
                        attached = ((RopeTile) e).getStartEntity().create(directory,units);
                        addSprite(attached);
                        attachedIds.put(id,attached);
                    } else {
                        attached = attachedIds.get(id);
                    }
                    Texture texture = directory.getEntry("platform-rope", Texture.class);
                    Vector2 startPos = ((RopeTile) e).getEnd().cpy().add(((RopeTile) e).getEndOffset());
                    Vector2 endPos = attached.getObstacle().getPosition().cpy().add(((RopeTile) e).getStartOffset());
                    int links = Math.round(startPos.dst(endPos));
                    RopeOld rope = new Rope(units, attached, startPos, links, ((RopeTile) e).getStartOffset());
                    rope.setTexture(texture);
                    addSpriteGroup(rope);
                    // Filtering parts of each link
                    for (ObstacleSprite obs : rope.getSprites()){
                        obs.getObstacle().setSensor(true);
                        for (Fixture fixture : obs.getObstacle().getBody().getFixtureList()){
                            Filter filter = fixture.getFilterData();
                            filter.categoryBits = (short) (CATEGORY_BACKGROUND | CATEGORY_SENSOR);
                            filter.groupIndex = GROUP_ROPE;
                            fixture.setFilterData(filter);
                        }
                    }
                    ropes.add(rope);
                }
            } else if(e instanceof DoorTile){
                doors.add((Door) sprite);
                addSprite(sprite);
            } else if(e instanceof ButtonTile){
                buttons.add((Button) sprite);
                addSprite(sprite);
            } else if(e instanceof MousetrapTile){
                mousetraps.add((Mousetrap) sprite);
                addSprite(sprite);
                //set categories
                for(Fixture fixture : sprite.getObstacle().getBody().getFixtureList()){
                    // The "mousetrap" tag lets these fixtures be told apart by user data. The
                    // lethal category keeps them colliding with the avatar, whose mask includes
                    // every bit except background.
                    fixture.setUserData("mousetrap");
                    Filter filter = fixture.getFilterData();
                    filter.categoryBits = CATEGORY_LETHAL;
                    fixture.setFilterData(filter);
                }
                // create mousetrap
            } else if(e instanceof DynamiteTile){
                addSprite(sprite);
                // create dynamite
                for(Fixture fixture : sprite.getObstacle().getBody().getFixtureList()){
                    Filter filter = fixture.getFilterData();
                    filter.categoryBits = CATEGORY_LETHAL;
                    fixture.setFilterData(filter);
                }
            } else if (e instanceof RatticusTile) {
                Texture texture = directory.getEntry( "platform-rat", Texture.class );
                // entity tilemap uses bottom-left as its center, but we need CENTER as our center
                avatar = new Ratticus(e.getX() + 0.5f, e.getY() + 0.5f, units, constants.get("rat"));
                avatar.setTexture(texture);
                addSprite(avatar);
                avatar.createSensors();

                // Applies to every avatar fixture, including the sensors just created. Each gets
                // the Ratticus category and a mask that excludes background, so the avatar ignores
                // fixed rope links. The sensor masks are narrowed next: the ground sensor sees
                // only foreground, and the three chew sensors see only sensor-category fixtures.
                for(Fixture fixture : avatar.getObstacle().getBody().getFixtureList()) {
                    Filter filter = fixture.getFilterData();
                    filter.categoryBits = CATEGORY_RATTICUS;
                    filter.maskBits = (short) ~CATEGORY_BACKGROUND;
                    fixture.setFilterData(filter);
                }

                setMaskBits(avatar.getGroundSensor(), CATEGORY_FOREGROUND);
                setMaskBits(avatar.getChewSensor(), CATEGORY_SENSOR);
                setMaskBits(avatar.getUpChewSensor(), CATEGORY_SENSOR);
                setMaskBits(avatar.getDownChewSensor(), CATEGORY_SENSOR);
                // Records each chew sensor's user-data name and its direction in matching slots.
                // The contact handlers scan chewSensorIds to learn which direction a contact
                // belongs to.
                int count = 0;
                for (Fixture sensor : avatar.getAllChewSensors()) {
                    chewSensorIds[count] = (String) sensor.getUserData();
                    chewDirections[count] = Ratticus.ChewDirection.sensorToDirection(chewSensorIds[count]);
                    count++;
                }
                // create ratticus
            }else if(e instanceof EnemyTile){
                if (((EnemyTile) e).getType() == EnemyTile.enemyType.PIRATE) {
                    Texture texture = directory.getEntry( "enemy-tile", Texture.class );
                    Pirate pirate = new Pirate(units, constants.get("pirate"), e.getX(), e.getY(), enemyCount);
                    pirate.setTexture(texture);
                    addSprite(pirate);
                    pirate.createSensors();
                    for(Fixture fixture : pirate.getObstacle().getBody().getFixtureList()){
                        Filter filter = fixture.getFilterData();
                        // Sensor fixtures get the sensor category. The body fixture is tagged
                        // "pirate" so beginContact can kill the avatar on contact, and its mask
                        // excludes background and ladder, so pirates pass through rope links and
                        // ladders.
                        if (fixture.isSensor()) {
                            filter.categoryBits = CATEGORY_SENSOR;
                        } else {
                            fixture.setUserData("pirate");
                            filter.categoryBits = CATEGORY_LETHAL;
                            filter.maskBits = (short) ~(CATEGORY_BACKGROUND | CATEGORY_LADDER);
                        }
                        fixture.setFilterData(filter);
                    }
                    setMaskBits(pirate.getGroundSensor(), CATEGORY_FOREGROUND);
                    setMaskBits(pirate.getLeftWallSensor(), CATEGORY_FOREGROUND);
                    setMaskBits(pirate.getRightWallSensor(), CATEGORY_FOREGROUND);
                    pirates.add(pirate);
                    controllers.add(new PirateController(pirate));
                    enemyCount++;
                } else if (((EnemyTile) e).getType() == EnemyTile.enemyType.KITTY) {
                    Texture texture = directory.getEntry("kitty-tile", Texture.class );
                    Kitty kitty = new Kitty(units, constants.get("kitty"), e.getX(), e.getY(), enemyCount);
                    kitty.setTexture(texture);
                    addSprite(kitty);
                    kitty.createSensors();
                    for(Fixture fixture : kitty.getObstacle().getBody().getFixtureList()){
                        Filter filter = fixture.getFilterData();
                        if (fixture.isSensor()) {
                            filter.categoryBits = CATEGORY_SENSOR;
                        } else {
                            fixture.setUserData("kitty");
                            filter.categoryBits = CATEGORY_LETHAL;
                            filter.maskBits = (short) ~(CATEGORY_BACKGROUND | CATEGORY_LADDER);
                        }
                        fixture.setFilterData(filter);
                    }
                    setMaskBits(kitty.getGroundSensor(), CATEGORY_FOREGROUND);
                    setMaskBits(kitty.getLeftWallSensor(), CATEGORY_FOREGROUND);
                    setMaskBits(kitty.getRightWallSensor(), CATEGORY_FOREGROUND);
                    setMaskBits(kitty.getLeftEdgeSensor(), CATEGORY_FOREGROUND);
                    setMaskBits(kitty.getRightEdgeSensor(), CATEGORY_FOREGROUND);
                    // Masking the vision sensor to the Ratticus category means only the avatar's
                    // fixtures can set or clear the kitty's in-range flag.
                    setMaskBits(kitty.getVisionSensor(), CATEGORY_RATTICUS);
                    kitties.add(kitty);
                    controllers.add(new KittyController(kitty));
                    enemyCount++;
                }
            }else if(e instanceof LadderTile){
                addSprite(sprite);
                for(Fixture fixture : sprite.getObstacle().getBody().getFixtureList()){
                    Filter filter = fixture.getFilterData();
                    // The ladder category lets the avatar overlap ladders. beginContact counts
                    // ladder contacts by the sprite name "ladder", not by this bit.
                    filter.categoryBits = CATEGORY_LADDER;
                    fixture.setFilterData(filter);
                }
            } else if(e instanceof DecorationTile){
                addSprite(sprite);
                decos.add(sprite);
                for(Fixture fixture : sprite.getObstacle().getBody().getFixtureList()){
                    Filter filter = fixture.getFilterData();
                    // categoryBits of 0 fails every mask test, so decorations collide with and
                    // sense nothing. They are also listed in decos.
                    filter.categoryBits = CATEGORY_NONE;
                    fixture.setFilterData(filter);
                }
            } else if(e instanceof PlatformTile){
                addSprite(sprite);
                // A breakable platform gets foreground|sensor, so it still blocks bodies and can
                // also be found by the chew sensors. Other platforms keep the filter their entity
                // gave them.
                if (((PlatformTile) e).getIsBreakable()) {
                    for(Fixture fixture : sprite.getObstacle().getBody().getFixtureList()){
                        Filter filter = fixture.getFilterData();
                        filter.categoryBits = (short) (CATEGORY_FOREGROUND | CATEGORY_SENSOR);
                        fixture.setFilterData(filter);
                    }
                }
            }
            else if(e instanceof CutlassTile){
                // A cutlass tile becomes a bullet that is already dropped, so it lies in place as
                // a knife pickup. It is queued through addQueuedObject instead of added directly.
                JsonValue bulletjv = constants.get("bullet");
                Texture texture = directory.getEntry( "platform-bullet", Texture.class );
                Bullet bullet = new Bullet(units, bulletjv, new Vector2(e.getX(),e.getY()), true);
                bullet.setTexture(texture);
                bullet.drop();
                addQueuedObject(bullet);
            } else{
                addSprite(sprite);
            }
        }
        // Knife indicator
        int initialKnives = 0; //change for capacity
        Texture texture = directory.getEntry( "platform-bullet-ui", Texture.class );
        // Places the indicator near the top right in physics units. With width 1024 and units 64,
        // x = 16 - 0.5 = 15.5. It starts with no knives; pickups add blocks and throws remove
        // them.
        knifeIndicator = new IndicatorOverlay(width/units-.5f, ((height-32)/units)-0.5f, initialKnives, -1, units, texture);

        // Create selector
        selector = new ObstacleSelector(world);
        selector.setTexture(directory.getEntry( "ragdoll-crosshair", Texture.class ));
        selector.setPhysicsUnits(units);

        // Zoom the camera to fill in the level screen
        float levelWidth = bounds.width * 64;
        float levelHeight = bounds.height * 64;

        float zoomX = levelWidth / camera.viewportWidth;
        float zoomY = levelHeight / camera.viewportHeight;
        float minZoom = Math.min(zoomX, zoomY);

        camera.zoom = Math.min(minZoom,0.85f);

        // Same centring as updateCamera, but with lerp 1 the camera jumps straight to the target.
        // The target is the avatar's position clamped so the view stays inside the level. In the
        // example above, halfWidth = 1280*0.85/2 = 544, so x is clamped to [544, 736].
        Vector2 playerPos = avatar.getObstacle().getPosition();
        float lerp = 1f;
        float targetX = playerPos.x * 64;
        float targetY = playerPos.y * 64;
        float halfWidth = camera.viewportWidth * camera.zoom / 2;
        float halfHeight = camera.viewportHeight * camera.zoom / 2;

        float finalX = MathUtils.clamp(targetX, halfWidth, levelWidth - halfWidth);
        float finalY = MathUtils.clamp(targetY, halfHeight, levelHeight - halfHeight);

        camera.position.lerp(new Vector3(finalX, finalY, camera.position.z), lerp);

        camera.update();
    }

    @Override
    public boolean preUpdate(float dt){
        // If the base pre-update stops the frame, so does this one.
        if (!super.preUpdate(dt)){return false;}
        // Falling below y = -1 ends the level as a failure. The isFailure guard makes this happen
        // once.
        if (!isFailure() && avatar.getObstacle().getY() < -1){
            setFailure(true);
            return false;
        }
        return true;
    }

    /**
     * Runs once per frame in a fixed order: camera, debug selector, death check, player input,
     * queued rope cuts, door and button state, chew highlights, rope highlights, flying knives,
     * rope updates, then enemy AI. The contact handlers have already updated the counters and chew
     * targets this code reads.
     */
    @Override
    public void update(float dt) {
        InputController input = InputController.getInstance();

        updateCamera();

        updateDebugTools();

        // setFailure makes the death sound play on one frame only.
        if (avatar.isDead() && !isFailure()){
            SoundEffectManager sounds = SoundEffectManager.getInstance();
            sounds.play("death", deathSound, volume * 0.1f);
            setFailure(true);
        }

        // A dead or victorious avatar gets no input, and its horizontal velocity is zeroed so it
        // stops in place.
        boolean playable = !avatar.isDead() && !avatar.getVictory();
        if (playable) {
            avatar.setMovement( input.getHorizontal() );
            avatar.setClimbMovement( input.getVertical() );
            avatar.setJumping( input.didJump() );
            if (input.getVertical() != 0 && avatar.isOnLadder()) {
                avatar.setClimbing(true);
            } else {
                avatar.setJumping(input.didJump());
            }
            avatar.setHoldingJump(input.holdPrimary());
            if (!avatar.isOnLadder()) {
                avatar.setClimbing(false);
            }
            avatar.setThrowing(input.didSecondary());
            avatar.setChewing(input.didChew());


            // createBullet returns at once when the knife indicator has no blocks left.
            if (avatar.isThrowing()) {
                createBullet();
            }

            avatar.applyForce();
            if (avatar.isJumping()) {
            }
            // Up takes precedence over down; with neither pressed the chew goes forward.
            if (avatar.isChewing()) {
                Ratticus.ChewDirection dir = Ratticus.ChewDirection.FORWARD;
                if (input.didChewUp()) {
                    dir = Ratticus.ChewDirection.UP;
                } else if (input.didChewDown()) {
                    dir = Ratticus.ChewDirection.DOWN;
                }
                chewAction(dir);
            }
        } else {
            avatar.getObstacle().setVX(0);
        }
        if (input.didPause()) {
            pauseGame();
        }

        // Carries out the cuts that sliceAction queued during contact callbacks. Removing through
        // the iterator keeps the map valid while it is walked. After each cut, every segment of
        // that rope is dropped from all three chew-target lists, so no stale target from the old
        // rope can be chewed.
        for (Iterator<Rope> sliceIter = toBeSliced.keySet().iterator(); sliceIter.hasNext(); ) {
            Rope rope = sliceIter.next();
            rope.chewFrom(toBeSliced.get(rope)[0], toBeSliced.get(rope)[1],world);
            sliceIter.remove();
            for (ObstacleSprite spr : rope.getSprites()) {
                for (Ratticus.ChewDirection dir : Ratticus.ChewDirection.values()) {
                    avatar.removeChewTarget(dir, spr);
                }
            }
        }

        // updates state and color of the doors and buttons
        for (int i = 0; i < doors.size(); i++){
            Door door = doors.get(i);
            if (door.isOpen()){
                door.setDebugColor(Color.GREEN);
                for (Fixture fixture : door.getObstacle().getBody().getFixtureList()){
                    fixture.getFilterData().categoryBits = CATEGORY_NONE;
                    fixture.setSensor(true);
                }
            } else {
                door.setDebugColor(Color.RED);
                for (Fixture fixture : door.getObstacle().getBody().getFixtureList()){
                    fixture.getFilterData().categoryBits = CATEGORY_FOREGROUND;
                    fixture.setSensor(false);
                }
            }
        }
        for (int i = 0; i < buttons.size(); i++){
            Button button = buttons.get(i);
            if (button.isPressed()){
                button.setDebugColor(Color.GREEN);
            } else {
                button.setDebugColor(Color.RED);
            }
        }

        // Up takes precedence over down, as with chewing.
        Ratticus.ChewDirection dirActive = Ratticus.ChewDirection.FORWARD;
        // Highlight the nearby chewables, the ones in the looked-at direction in orange
        if (input.lookingUp()) {
            dirActive = Ratticus.ChewDirection.UP;
        } else if (input.lookingDown()) {
            dirActive = Ratticus.ChewDirection.DOWN;
        }

        // For each direction, the nearest breakable platform among that direction's chew targets
        // replaces the previous highlight, and the previous one is repainted white. When no
        // candidate remains, the entry is cleared. The inner loop paints the active direction's
        // highlight orange and the others white. It sits inside the outer loop, so it runs once
        // per direction, and its pass after the last direction sets the final colours.
        for (Ratticus.ChewDirection dir : Ratticus.ChewDirection.values()){
            ObstacleSprite prevCandidate = highlightedChewables.get(dir);
            ObstacleSprite newCandidate = closestChewable(dir);
            if (newCandidate != null && !newCandidate.equals(prevCandidate)) {
                if (prevCandidate != null) {
                    SpriteMesh mesh = prevCandidate.getMesh();
                    for (int ii = 0; ii < mesh.vertexCount(); ii++){ mesh.setColor(ii,Color.WHITE); }
                }
                highlightedChewables.put(dir, newCandidate);
            } else if (newCandidate == null && prevCandidate != null) {
                SpriteMesh mesh = prevCandidate.getMesh();
                for (int ii = 0; ii < mesh.vertexCount(); ii++){ mesh.setColor(ii,Color.WHITE); }
                highlightedChewables.put(dir, null);
            }

            for (Ratticus.ChewDirection dir2 : Ratticus.ChewDirection.values()) {
                ObstacleSprite candidate = highlightedChewables.get(dir2);
                if (candidate != null) {
                    SpriteMesh mesh = highlightedChewables.get(dir2).getMesh();
                    if (dir2 == dirActive){
                        for (int ii = 0; ii < mesh.vertexCount(); ii++){ mesh.setColor(ii,Color.ORANGE); }
                    } else {
                        for (int ii = 0; ii < mesh.vertexCount(); ii++){ mesh.setColor(ii,Color.WHITE); }
                    }
                }
            }
        }

        // Collects each distinct rope with a link among the active direction's targets. A link
        // body's user data is an Object[] whose slot 1 holds its Rope; hangable platforms store
        // plain user data and are skipped.
        arrayListCache.clear();
        for (ObstacleSprite spr : avatar.getChewTargets(dirActive)) {
            if (!(spr.getObstacle().getBody().getUserData() instanceof Object[])) {
                continue;
            }
            Rope rope = (Rope) ((Object[]) spr.getObstacle().getBody().getUserData())[1];
            if (!arrayListCache.contains(rope)) {
                arrayListCache.add(rope);
            }
        }

        // Each targeted rope is highlighted around the point on the avatar's edge in the active
        // direction. For an avatar at (3,2), width 0.8, facing left and looking forward, the point
        // is (2.6,2).
        for (Rope rope : arrayListCache) {
            if (!highlightedRopes.contains(rope)){
                highlightedRopes.add(rope);
            }
            vectorCache.set(avatar.getObstacle().getPosition());
            switch (dirActive){
                case FORWARD:
                    vectorCache.add((avatar.getWidth()/2)*(avatar.isFacingRight() ? 1 : -1), 0f);
                    break;
                case UP:
                    vectorCache.add(0, avatar.getHeight()/2);
                    break;
                case DOWN:
                    vectorCache.add(0,-avatar.getHeight()/2);
                    break;
            }
            rope.setHighlight(vectorCache);
        }
        // Ropes that are no longer targeted lose their highlight. They are collected first and
        // removed afterwards, because removing from highlightedRopes inside its own for-each loop
        // would throw ConcurrentModificationException.
        arrayListCache2.clear();
        for (Rope rope : highlightedRopes){
            if (!arrayListCache.contains(rope)){
                rope.removeHighlight();
                arrayListCache2.add(rope);
            }
        }
        for (Rope rope : arrayListCache2){
            highlightedRopes.remove(rope);
        }

        // A thrown bullet that hasn't dropped is driven each frame at its speed field, with
        // vertical velocity forced to 0, so it flies level without falling.
        for (ObstacleSprite spr: sprites) {
            if(spr instanceof Bullet && !((Bullet) spr).dropped) {
                float v = ((Bullet) spr).speed;
                spr.getObstacle().setVX(v);

                if(spr.getObstacle().getVY() != 0){
                    spr.getObstacle().setVY(0);
                }
            }
        }

        // Only ropes built as Rope get a per-frame update.
        for(RopeOld rop : ropes) {
            if (rop instanceof Rope) {
                ((Rope) rop).update(dt);
            }
        }

        // Box2D ray-cast callback. Returning 0 ends the cast at the first foreground fixture and
        // records a hit; returning -1 skips the fixture and lets the cast go on.
        RayCastCallback foregroundCast = (fixture, point, normal, fraction) -> {
            if ((fixture.getFilterData().categoryBits & CATEGORY_FOREGROUND) != 0) {
                raycastResult[0] = true;
                return 0;
            }
            return -1;
        };
        // Each pirate is steered by the horizontal part of its controller's action; the controller
        // is found by the pirate's id.
        for(Pirate pirate: pirates) {
            AIController c = controllers.get(pirate.getId());
            pirate.setMovement(AIController.getHorizontal(c.getAction()));
            pirate.applyForce();
        }
        // Detection is cleared each frame and set again only when three things hold: the vision
        // sensor has the avatar in range, the avatar is on the side the kitty faces, and a ray
        // from a quarter height below the kitty's centre to the avatar meets no foreground
        // fixture. For a kitty at x = 5 facing left and an avatar at x = 3, (3-5)*(-1) = 2 > 0, so
        // the ray is cast.
        for(Kitty kitty: kitties) {
            kitty.setDetecting(false);
            if (kitty.isInRange()) {
                float kx = kitty.getObstacle().getX();
                float ky = kitty.getObstacle().getY();
                float rx = avatar.getObstacle().getX();
                float ry = avatar.getObstacle().getY();
                if ((rx-kx) * (kitty.isFacingRight() ? 1 : -1) > 0) {
                    raycastStart.x = kx;
                    raycastStart.y = ky - kitty.getHeight() / 4;
                    raycastEnd.x = rx;
                    raycastEnd.y = ry;
                    kitty.setDetecting(!raycast(foregroundCast, raycastStart, raycastEnd));
                }
            }
            if (avatar != null) {
                // The kitty always gets the avatar's current position as its target, whether or
                // not it detects the avatar.
                kitty.setTargetPos(avatar.getObstacle().getPosition());
            }

            // Movement, jumping and running all come from the one action its controller returns.
            AIController c = controllers.get(kitty.getId());
            kitty.setMovement(AIController.getHorizontal(c.getAction()));
            kitty.setJumping(AIController.getJumping(c.getAction()));
            kitty.setRunning(AIController.getRunning(c.getAction()));
            kitty.applyForce();
        }

    }

    /**
     * The shared flag is cleared first so a true left by an earlier cast can't leak into this one.
     * world.rayCast reports each fixture on the segment to the callback, which sets the flag.
     */
    private boolean raycast(RayCastCallback callback, Vector2 start, Vector2 end) {
        raycastResult[0] = false;
        world.rayCast(callback, start, end);
        return raycastResult[0];
    }

    @Override
    public void postUpdate(float dt){
        // Ropes flagged toRemove are dropped from ropes and their segments from sprites. They are
        // gathered into arrayListCache first, because removing from ropes while iterating it would
        // throw. update has already finished with the cache by this point.
        super.postUpdate(dt);
        arrayListCache.clear();
        for (RopeOld rop : ropes){
            if (rop instanceof Rope) {
                if (((Rope) rop).toRemove){
                    arrayListCache.add(((Rope) rop));
                }
            }
        }
        for (Rope rop : arrayListCache){
            ropes.remove(rop);
            for (ObstacleSprite spr : rop.getSprites()){
                sprites.remove(spr);
            }
        }
    }

    /**
     * Same zoom and clamping as the setup in populateLevel, but lerp 0.2 moves the camera a fifth
     * of the remaining distance each frame. A camera at x = 500 with a target of 600 moves to 520.
     */
    public void updateCamera() {
        float levelWidth = bounds.width * 64; // 32 because tile, 64 CAMERA !
        float levelHeight = bounds.height * 64;

        float zoomX = levelWidth / camera.viewportWidth;
        float zoomY = levelHeight / camera.viewportHeight;
        float minZoom = Math.min(zoomX, zoomY);

        camera.zoom = Math.min(minZoom,.85f);

        Vector2 playerPos = avatar.getObstacle().getPosition();
        float lerp = 0.2f;
        float targetX = playerPos.x * 64;
        float targetY = playerPos.y * 64;
        float halfWidth = camera.viewportWidth * camera.zoom / 2;
        float halfHeight = camera.viewportHeight * camera.zoom / 2;

        float finalX = MathUtils.clamp(targetX, halfWidth, levelWidth - halfWidth);
        float finalY = MathUtils.clamp(targetY, halfHeight, levelHeight - halfHeight);

        camera.position.lerp(new Vector3(finalX, finalY, camera.position.z), lerp);

        camera.update();
    }

    /**
     * Converts the crosshair into world units. With a 1280-wide viewport, zoom 0.85 and scale.x
     * 64, halfWidth = 8.5; with the camera at x = 640 (10 units) and crosshair x = 4, posX =
     * 4*0.85 + 10 - 8.5 = 4.9. Pressing the tertiary input grabs whatever is under that point,
     * releasing it lets go, and otherwise the grabbed body follows.
     */
    public void updateDebugTools() {
        InputController input = InputController.getInstance();

        float halfWidth = (camera.viewportWidth / 2) * camera.zoom / scale.x;
        float halfHeight = (camera.viewportHeight / 2) * camera.zoom / scale.y;
        float units = 64;
        float posX = input.getCrossHair().x * camera.zoom + camera.position.x / units - halfWidth;
        float posY = input.getCrossHair().y * camera.zoom + camera.position.y / units - halfHeight;

        if (input.didTertiary() && !selector.isSelected()) {
            selector.deselect();
            selector.select(posX, posY);
        } else if (!input.didTertiary() && selector.isSelected()) {
            selector.deselect();
        } else {
            selector.moveTo(posX, posY);
        }
    }

    /**
     * Throwing needs at least one knife block. The bullet starts at the avatar's position, aimed
     * by facing, and is queued instead of added, since update is running. One block is consumed
     * per throw.
     */
    private void createBullet() {
        if (knifeIndicator.getBlocks().isEmpty()) {
            return;
        }
        float units = tile.height;
        JsonValue bulletjv = constants.get("bullet");
        Obstacle traci = avatar.getObstacle();
        Texture texture = directory.getEntry( "platform-bullet", Texture.class );
        Bullet bullet = new Bullet(units, bulletjv, traci.getPosition(), avatar.isFacingRight());
        bullet.setTexture(texture);
        addQueuedObject(bullet);

        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.play("fire", fireSound, volume/2);

        knifeIndicator.removeBlock();
    }

    /**
     * A flying bullet's first hit only drops it, turning it into a pickup. A call on an already
     * dropped bullet marks it for removal; beginContact makes that call when the avatar collects
     * it.
     */
    public void removeBullet(ObstacleSprite bullet) {
        if(((Bullet)bullet).dropped) {
            bullet.getObstacle().markRemoved(true);
        }else{
            SoundEffectManager sounds = SoundEffectManager.getInstance();
            ((Bullet)bullet).drop();
        }
    }

    /**
     * Uses the first target in the direction's list, which may differ from the highlighted nearest
     * one. The nom sound plays whenever a target exists. A target with plain user data is a
     * hangable platform and is removed whole. A link of an already chewed rope is just dropped
     * from the list. Otherwise the rope is cut at the avatar's edge point for that direction, and
     * all its segments leave every direction's target list.
     */
    public void chewAction(Ratticus.ChewDirection dir) {
        ArrayList<ObstacleSprite> targets = avatar.getChewTargets(dir);
        if(targets.isEmpty()) { return; }
        avatar.chew();
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.play("nom", nomSound, volume*5);

        Obstacle targ = targets.get(0).getObstacle();
        if (!(targ.getBody().getUserData() instanceof Object[])) {
            // it's just a hangable platform
            targ.markRemoved(true);
            return;
        }
        Rope targRope = (Rope) ((Object[]) targ.getBody().getUserData())[1];
        if (targRope.chewed) {
            // the rope is already missing a link
            avatar.removeChewTarget(dir, targets.get(0));
            return;
        }
        Vector2 pos = avatar.getChewSensor().getBody().getPosition().cpy();
        switch (dir){
            case FORWARD:
                pos.add((avatar.getWidth()/2)*(avatar.isFacingRight() ? 1 : -1), 0f);
                break;
            case UP:
                pos.add(0, avatar.getHeight()/2);
                break;
            case DOWN:
                pos.add(0,-avatar.getHeight()/2);
                break;
        }
        targRope.chewFrom(pos.x, pos.y, world);
        for (ObstacleSprite spr : targRope.getSprites()) {
            for (Ratticus.ChewDirection direction : Ratticus.ChewDirection.values()) {
                avatar.removeChewTarget(direction, spr);
            }
        }

        sounds.play("cut", cutSound, volume*1.5f);
    }

    /**
     * Marks the rope chewed at once, so later contacts in the same step neither queue it again nor
     * see it as chewable. The cut itself waits for update because this runs inside beginContact
     * while the world is stepping. Keyed by rope, a second call before update replaces the stored
     * point.
     */
    public void sliceAction(Rope rope, float x, float y) {
        rope.chewed = true;
        toBeSliced.put(rope, new float[]{x, y});
    }

    /**
     * Takes the chew sensor's centre, its circle's local position carried through the body
     * transform, then scaled by scale. Among the direction's targets it returns the one named
     * "dplatform" whose body position is closest. Rope links and other names are skipped, and it
     * returns null when none qualify.
     */
    public ObstacleSprite closestChewable(Ratticus.ChewDirection dir) {
        Fixture sensor = avatar.getChewSensor();
        Vector2 sensorLocal = new Vector2();
        if (sensor.getShape() instanceof CircleShape) {
            CircleShape cs = (CircleShape) sensor.getShape();
            sensorLocal = cs.getPosition();
        }
        Vector2 sensorWorld = sensor.getBody().getTransform().mul(sensorLocal);
        sensorWorld.scl(scale);
        ObstacleSprite nearest = null;
        float lowestDist = Float.MAX_VALUE;
        for (ObstacleSprite candidate : avatar.getChewTargets(dir)) {
            if (candidate.getName().equals("dplatform")) {
                Vector2 candidatePos = candidate.getObstacle().getBody().getPosition();
                float dist = sensorWorld.dst(candidatePos);
                if (dist < lowestDist) {
                    lowestDist = dist;
                    nearest = candidate;
                }
            }
        }
        return nearest;
    }

    /**
     * Check if x is equal to either y1 or y2
     * @param x to compare, must not be null
     * @param y1 to compare
     * @param y2 to compare
     * @return true iff x equals y1 or x equals y2
     */
    private boolean altEqual(Object x, Object y1, Object y2) {
        return (x.equals(y1) || x.equals(y2));
    }

    /** Sets the mask bits of a fixture's filter and applies the filter to the fixture */
    private void setMaskBits(Fixture fixture, short mask) {
        Filter filter = fixture.getFilterData();
        filter.maskBits = mask;
        fixture.setFilterData(filter);
    }

    /**
     * Callback method for the start of a collision
     * <p>
     * This method is called when we first get a collision between two objects.  We use
     * this method to test if it is the "right" kind of collision.  In particular, we
     * use it to test if we made it to the goal.
     *
     * @param contact The two bodies that collided
     */
    @Override
    public void beginContact(Contact contact) {
        // Every handler below runs for each new contact, and several can fire for the same pair.
        // An exception in any of them is printed and skips the remaining handlers for that
        // contact.
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();
        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();
        Object fd1 = fix1.getUserData();
        Object fd2 = fix2.getUserData();

        try {
            // Contacts involving a body whose user data is a WheelObstacle are ignored entirely.
            if (body1.getUserData() instanceof WheelObstacle || body2.getUserData() instanceof WheelObstacle) {
                return;
            }
            // Rope link bodies store an Object[] whose slot 0 is the owning sprite; other bodies
            // store the sprite directly. Anything else fails the cast and ends up in the catch.
            ObstacleSprite bd1;
            if (body1.getUserData() instanceof Object[]) {
                bd1 = (ObstacleSprite)((Object[]) body1.getUserData())[0];
            } else {
                bd1 = (ObstacleSprite) body1.getUserData();
            }
            ObstacleSprite bd2;
            if (body2.getUserData() instanceof Object[]) {
                bd2 = (ObstacleSprite)((Object[]) body2.getUserData())[0];
            } else {
                bd2 = (ObstacleSprite) body2.getUserData();
            }

            // Ground contacts are counted, not flagged, and endContact decrements the count.
            // Standing on two platforms and leaving one still leaves the avatar grounded. Touching
            // a "box" also records it as the platform being stood on.
            if (altEqual(avatar.getGroundSensorName(), fd1, fd2)) {
                ObstacleSprite bdOther = avatar.getGroundSensorName().equals(fd2) ? bd1 : bd2;
                avatar.incGround();
                if ("box".equals(bdOther.getName())) {
                    avatar.setPlatform(bdOther);
                }
            }

            // Four cases are handled here. The avatar touching a dropped, uncollected bullet
            // collects it and adds a knife; the collected flag stops a second fixture contact from
            // counting twice. A flying bullet hitting a solid fixture that isn't a plank drops. A
            // bullet reaching an unchewed plank link queues a cut at the bullet's position. Any
            // other chewable that isn't a dplatform is removed.
            if (bd1 instanceof Bullet || bd2 instanceof Bullet) {
                Bullet bullet = (bd1 instanceof Bullet) ?
                        (Bullet)bd1 :
                        (Bullet)bd2;
                ObstacleSprite bd = "bullet".equals(bd2.getName()) ? bd1 : bd2;
                Fixture fix = "bullet".equals(bd2.getName()) ? fix1 : fix2;

                // only planks or solid fixtures react to the bullet
                if (bd.getName().contains("plank") || !fix.isSensor()) {
                    if (avatar == bd && bullet.dropped && !bullet.collected) {
                        removeBullet(bullet);
                        bullet.collected = true;
                        knifeIndicator.addBlock();
                    } else if(avatar != bd && !bullet.dropped && !bd.getName().contains("plank")){
                        removeBullet(bullet);
                    } else if (avatar != bd && isChewable(bd) && !bd.getName().equals("dplatform")) {
                        Object data = bd.getObstacle().getBody().getUserData();
                        Object rope = data instanceof Object[] ? ((Object[])data)[1] : null;
                        if (rope instanceof Rope && !((Rope) rope).chewed) {
                            sliceAction(((Rope) rope), bullet.getObstacle().getX(), bullet.getObstacle().getY());
                            SoundEffectManager sounds = SoundEffectManager.getInstance();
                            sounds.play("cut", cutSound, volume*1.5f);
                        } else {
                            bd.getObstacle().markRemoved(true);
                        }
                    }
                }
            }

            // Only the other body's fixture tag counts for enemies. An enemy's sensors carry other
            // user data and don't kill; its tagged body fixture does. Reaching the goal sets
            // victory, explodes the dynamite and completes the level.
            if (bd1 == avatar || bd2 == avatar) {
                ObstacleSprite bd = avatar == bd2 ? bd1 : bd2;
                Object fdOther = avatar == bd2 ? fd1 : fd2;

                if("goal".equals(bd.getName())) {
                    avatar.setVictory(true);
                    Dynamite d = (Dynamite) bd;
                    d.setExplode(true);
                    setComplete(true);
                    SoundEffectManager sounds = SoundEffectManager.getInstance();
                    sounds.play("victory", victorySound, volume/2);
                } else if ("ladder".equals(bd.getName())){
                    avatar.incLadder();
                } else if (bd instanceof Mousetrap) {
                    Mousetrap trap = (Mousetrap) bd;
                    trap.setTriggered(true);
                    avatar.setDead(true);
                } else if ("pirate".equals(fdOther)){
                    avatar.setDead(true);
                } else if ("kitty".equals(fdOther)){
                    avatar.setDead(true);
                }
            }

            // Bullets never work buttons. Doors are flipped only when a contact arrives while the
            // button isn't pressed yet, and the lever sound plays only for its first contact. When
            // a second body lands on a held button, it flips nothing and plays no sound; the
            // contact count still rises.
            if ((bd1 instanceof Button || bd2 instanceof Button)
            && !(bd1 instanceof Bullet || bd2 instanceof Bullet)){
                Button button = (bd1 instanceof Button) ?
                        (Button) bd1 :
                        (Button) bd2;
                if (!button.isPressed()) {
                    for (Door door : doors) {
                        if (door.getGroupId() == button.getGroupId()) {
                            door.reverseState();
                        }
                    }
                }
                if (button.getContactCount() == 0) {
                    SoundEffectManager sounds = SoundEffectManager.getInstance();
                    sounds.play("lever", leverSound, volume*8);
                }
                button.incrementContact();
            }

            // Each pirate sensor keeps its own counter. The matching decrements in endContact keep
            // every counter at the number of current overlaps.
            if (bd1 instanceof Pirate || bd2 instanceof Pirate){
                Pirate pirate = (bd1 instanceof Pirate) ?
                        (Pirate) bd1 :
                        (Pirate) bd2;

                Object fd = pirate == bd1 ? fd1 : fd2;
                if (pirate.getGroundSensorName().equals(fd)) {
                    pirate.incGround();
                }
                if (pirate.getLeftWallSensorName().equals(fd)) {
                    pirate.incLeftWall();
                }
                if (pirate.getRightWallSensorName().equals(fd)) {
                    pirate.incRightWall();
                }
            }

            // One fixture can match at most one sensor name here. Vision sets the in-range flag,
            // which update checks before casting its line-of-sight ray.
            if (bd1 instanceof Kitty || bd2 instanceof Kitty){
                Kitty kitty = (bd1 instanceof Kitty) ?
                        (Kitty) bd1 :
                        (Kitty) bd2;

                Object kittyFd = kitty == bd1 ? fd1 : fd2;
                if (kitty.getGroundSensorName().equals(kittyFd)) {
                    kitty.incGround();
                } else if (kitty.getLeftWallSensorName().equals(kittyFd)) {
                    kitty.incLeftWall();
                } else if (kitty.getRightWallSensorName().equals(kittyFd)) {
                    kitty.incRightWall();
                } else if  (kitty.getLeftEdgeSensorName().equals(kittyFd)) {
                    kitty.incLeftGround();
                } else if (kitty.getRightEdgeSensorName().equals(kittyFd)) {
                    kitty.incRightGround();
                } else if (kitty.getVisionSensorName().equals(kittyFd)) {
                    kitty.setInRange(true);
                }
            }

            // A chew sensor touching a chewable body adds that body to its direction's target
            // list. The first body is checked first. Bodies that aren't chewable, such as cut rope
            // links, are never added.
            for (String sensorId : chewSensorIds) {
                if (altEqual(sensorId, fd1, fd2)) {
                    Ratticus.ChewDirection dir = Ratticus.ChewDirection.sensorToDirection(sensorId);
                    if (dir != null) {
                        ObstacleSprite candidate = null;
                        if (isChewable(bd1)) {
                            candidate = bd1;
                        } else if (isChewable(bd2)) {
                            candidate = bd2;
                        }
                        if (candidate != null) {
                            avatar.addChewTarget(dir, candidate);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback method for the end of a collision
     * <p>
     * This method is called when two objects cease to touch.  The main use of this method
     * is to determine when the characer is NOT on the ground.  This is how we prevent
     * double jumping.
     *
     * @param contact The two bodies that collided
     */
    @Override
    public void endContact(Contact contact) {
        // Mirror of beginContact. Each counter and flag set there is undone here, so the two
        // handlers must stay in step.
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();
        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();
        Object fd1 = fix1.getUserData();
        Object fd2 = fix2.getUserData();

        try {
            if (body1.getUserData() instanceof WheelObstacle || body2.getUserData() instanceof WheelObstacle) {
                return;
            }
            ObstacleSprite bd1;
            if (body1.getUserData() instanceof Object[]) {
                bd1 = (ObstacleSprite)((Object[]) body1.getUserData())[0];
            } else {
                bd1 = (ObstacleSprite) body1.getUserData();
            }
            ObstacleSprite bd2;
            if (body2.getUserData() instanceof Object[]) {
                bd2 = (ObstacleSprite)((Object[]) body2.getUserData())[0];
            } else {
                bd2 = (ObstacleSprite) body2.getUserData();
            }

            // Leaving a "box" clears the recorded platform, even while other ground contacts keep
            // the avatar grounded.
            if (altEqual(avatar.getGroundSensorName(), fd1, fd2)) {
                ObstacleSprite bdOther = avatar.getGroundSensorName().equals(fd2) ? bd1 : bd2;
                avatar.decGround();
                if ("box".equals(bdOther.getName())) {
                    avatar.setPlatform(null);
                }
            }
            if (bd1 == avatar || bd2 == avatar) {
                ObstacleSprite bdOther = avatar == bd2 ? bd1 : bd2;
                if ("ladder".equals(bdOther.getName())){
                    avatar.decLadder();
                }
            }

            // The contact is counted off first. If the button is then no longer pressed, every
            // door in its group flips back and the lever sound plays.
            if ((bd1 instanceof Button || bd2 instanceof Button)
                    && !(bd1 instanceof Bullet || bd2 instanceof Bullet)){
                Button button = (bd1 instanceof Button) ?
                        (Button) bd1 :
                        (Button) bd2;
                button.decrementContact();
                if (!button.isPressed()) {
                    for (Door door : doors){
                        if (door.getGroupId() == button.getGroupId()){
                            door.reverseState(); //unpresed means close
                        }
                    }
                }
                if (!button.isPressed()) {
                    SoundEffectManager sounds = SoundEffectManager.getInstance();
                    sounds.play("lever", leverSound, volume*8);
                }
            }

            // The body on the side opposite the sensor is removed from that direction's targets,
            // but only while it still counts as chewable.
            for (String sensorId : chewSensorIds) {
                Ratticus.ChewDirection dir = Ratticus.ChewDirection.sensorToDirection(sensorId);
                if (dir != null && altEqual(sensorId, fd1, fd2)) {
                    ObstacleSprite bdOther = sensorId.equals(fd2) ? bd1 : bd2;
                    if (isChewable(bdOther)) {
                        avatar.removeChewTarget(dir, bdOther);
                    }
                }
            }

            if (bd1 instanceof Pirate || bd2 instanceof Pirate){
                Pirate pirate = (bd1 instanceof Pirate) ?
                        (Pirate) bd1 :
                        (Pirate) bd2;

                // The same three independent checks as in beginContact, with decrements.
                Object pirteFd = pirate == bd1 ? fd1 : fd2;
                if (pirate.getGroundSensorName().equals(pirteFd)) {
                    pirate.decGround();
                }
                if (pirate.getLeftWallSensorName().equals(pirteFd)) {
                    pirate.decLeftWall();
                }
                if (pirate.getRightWallSensorName().equals(pirteFd)) {
                    pirate.decRightWall();
                }
            }

            if (bd1 instanceof Kitty || bd2 instanceof Kitty){
                Kitty kitty = (bd1 instanceof Kitty) ?
                        (Kitty) bd1 :
                        (Kitty) bd2;

                // Unlike beginContact, these checks are independent ifs. A fixture matching no
                // sensor name changes nothing.
                Object kittyFd = kitty == bd1 ? fd1 : fd2;
                if (kitty.getGroundSensorName().equals(kittyFd)) {
                    kitty.decGround();
                }
                if (kitty.getLeftWallSensorName().equals(kittyFd)) {
                    kitty.decLeftWall();
                }
                if (kitty.getRightWallSensorName().equals(kittyFd)) {
                    kitty.decRightWall();
                }
                if (kitty.getLeftEdgeSensorName().equals(kittyFd)) {
                    kitty.decLeftGround();
                }
                if (kitty.getRightEdgeSensorName().equals(kittyFd)) {
                    kitty.decRightGround();
                }
                if (kitty.getVisionSensorName().equals(kittyFd)) {
                    kitty.setInRange(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Check if the given obstacle sprite is chewable (i.e. unchewed plank or dplatform) */
    private boolean isChewable(ObstacleSprite bd) {
        // A rope link stays chewable until its rope is marked chewed. sliceAction does that at
        // once, so a link hit by a knife stops counting before the queued cut runs. A plank
        // without Object[] user data is not chewable, and any other sprite is chewable if its name
        // contains "dplatform".
        if (bd.getName().contains("plank")) {
            if (bd.getObstacle().getBody().getUserData() instanceof Object[]) {
                return !((Rope) ((Object[]) bd.getObstacle().getBody().getUserData())[1]).chewed;
            } else { return false; }
        } else {
            return bd.getName().contains("dplatform");
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) { }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) { }

    @Override
    public void pause() {
        // Stops the listed effects by the keys they were played under, then stops the level music.
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.stop("plop");
        sounds.stop("fire");
        sounds.stop("jump");
        sounds.stop("nom");
        sounds.stop("door");
        sounds.stop("lever");
        sounds.stop("cut");

        musicController.stop(); // stops the level music
    }

    @Override
    public void render(float dt) {
        pauseScene.getStage();
        // While paused, only draw runs from here, so the level is shown but none of this class's
        // update logic is invoked by render. Unpaused, the base render runs and the HUD acts and
        // draws on top.
        if (paused) {
            draw(dt);
            pauseScene.actAndDraw(dt);
        } else {
            super.render(dt);
            hud.actAndDraw(dt);
        }
    }


    @Override
    public void resize(int width, int height) {
        // The overlays are created if still null before being resized. An overlay made here gets
        // only the HUD pause listener, not the ones the constructor attaches.
        super.resize(width, height);
        if(hud == null){
            hud = new HudOverlay(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    pauseGame();
                }
            });
        }
        if(pauseScene == null){
            pauseScene = new PauseOverlay(musicController);
        }

        hud.resize(width, height);
        pauseScene.resize(width, height);
    }

    /**
     * Called when this screen becomes the current screen for a Game.
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * Draws the status of the game onto the screen.
     */
    @Override
    public void draw(float dt) {
        // The level is drawn first, then the HUD. The knife indicator is drawn with the HUD camera
        // so it stays fixed on screen, and the batch colour is reset to white before end so later
        // drawing with this batch isn't tinted.
        super.draw(dt);

        hudCamera.update();
        hud.draw();
        batch.setProjectionMatrix(hudCamera.combined);
        batch.begin();
        knifeIndicator.draw(batch);
        batch.setColor(Color.WHITE);
        batch.end();
    }
}
