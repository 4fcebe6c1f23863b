/*
 * A placeable trap that, once triggered while selected, plays a fuse animation, shoves every
 * living enemy it is tracking away from its centre, then plays a blast animation and removes
 * itself. Enemies enter and leave the tracked list through addEnemiesToRange and
 * removeEnemiesFromRange, and update uses that list both for the minimap alert icon and for the
 * blast. triggerTrap only raises a flag, and the next update call starts the fuse through
 * exploded. createSensor needs the physics body to exist already, because it adds two circular
 * sensor fixtures to it.
 */
package edu.nornedor.cis3152.Deadalus;

import box2dLight.PointLight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;

import java.util.ArrayList;

/**
 * A trap that explodes and is dead
 *
 */
public class Bomb extends Trap implements LightSource {
    /** The bomb json data */
    private final JsonValue data;

    /** Whether or not is selected */
    private boolean selected;

    /** The enemies in the bomb's range */
    private ArrayList<Enemy> enemies;

    //animation
    private boolean nextFrameExploded;

    /**
     * Fuse animation; when it finishes, update switches the bomb from the fuse phase to the blast
     * phase.
     */
    private Animation<TextureRegion> explodingAnimation;

    /**
     * Blast animation, drawn over the bomb's position; when it finishes, the bomb is killed and
     * its body is marked for removal.
     */
    private Animation<TextureRegion> explosionAnimation;

    private TextureRegion currentExplosionFrame;
    private TextureRegion currentExplodingFrame;
    /**
     * Each phase clock is reset to zero when its phase starts, so its animation plays from the
     * first frame.
     */
    private float explodingStateTime = 0f;
    private float explosionStateTime = 0f;
    /**
     * At most one of these is true at a time: the fuse phase (exploding) leads to the blast phase
     * (explosion), and both are false again once the bomb is dead.
     */
    private boolean exploding = false;
    private boolean explosion = false;

    /**
     * Holds whether the enemy list was non-empty at the last update, so the minimap icon is
     * swapped only when that changes.
     */
    private boolean enemyInRange = false;

    /**
     * These stay null until setAliveTexture runs, so getMinimapTexture returns null before then.
     */
    private TextureRegion normalMiniTexture;
    private TextureRegion alertMiniTexture;
    private TextureRegion currentMiniTexture;

    /** Temporary cache object for converting positions (reduces GC) */
    private final Vector2 lightPositionCache;

    /** Radius of the light source in world units */
    private float lightRadius;
    
    /** Associated point light for the bomb */
    private PointLight bombLight;

    private String sensorName;


    /**
     * ArrayList allows duplicates: adding the same enemy twice stores it twice, and each remove
     * call takes out only one copy.
     */
    public void addEnemiesToRange(Enemy enemy){
        enemies.add(enemy);
    }

    public void removeEnemiesFromRange(Enemy enemy){
        enemies.remove(enemy);
    }

    /**
     * Runs at the start of every update; the icon is reassigned only on a change between empty and
     * non-empty.
     */
    private void updateEnemyInRange() {
        boolean wasInRange = enemyInRange;
        enemyInRange = !enemies.isEmpty();
        
        if (wasInRange != enemyInRange) {
            currentMiniTexture = enemyInRange ? alertMiniTexture : normalMiniTexture;
        }
    }

    public TextureRegion getMinimapTexture() {
        return currentMiniTexture;
    }

    /**
     * Only bit 0 of state is tested; the constructor sets state to 1 and the end of the blast sets
     * it to 0.
     */
    public boolean isActive() {
        return (state & 1) != 0;
    }

    public void setSelected(boolean bool){
        selected = bool;
    }




    /**
     * Create a new bomb at the given position of the given size
     */
    public Bomb(float units, float x, float y, JsonValue data) {
        super(x, y);
        this.data = data;

        // Determine initialization values
        int startHealth = data.getInt("health", 1);
        // Defaults apply when the keys are absent: health 1, damage 3.
        damage = data.getInt("damage", 3);

        this.health = startHealth;
        this.state = 1;

        this.enemies = new ArrayList<Enemy>();

        // The mesh is size times units pixels square, centred on the body; for example, size 1 and
        // units 64 give a 64 by 64 mesh from -32 to 32.
        float s = data.getFloat("size");
        float size  = s*units;
        width  = data.get("inner").getFloat(0);
        height = data.get("inner").getFloat(1);

        // The static sensor box is three times the inner width and height; for example, inner 0.5
        // by 0.5 gives a 1.5 by 1.5 box that detects overlaps without pushing anything.
        obstacle = new BoxObstacle(x,y,width*3,height*3);
        obstacle.setDensity(0.0f);
        obstacle.setPhysicsUnits(units);
        obstacle.setBullet(false);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setSensor(true);
        obstacle.setName("bomb");
        debug  = ParserUtils.parseColor(data.get("debug"), Color.WHITE);
        mesh.set(-size/2.0f, -size/2.0f, size, size);

        // Initialize textures to null - will be set in setAliveTexture
        this.normalMiniTexture = null;
        this.alertMiniTexture = null;
        this.currentMiniTexture = null;

        // The collide string becomes the category bits, and the exclude string, passed through
        // bitStringToComplement, becomes the mask.
        short collideBits = CollisionController.bitStringToShort( data.getString("collide") );
        short excludeBits = CollisionController.bitStringToComplement( data.getString("exclude") );
        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;
        obstacle.setFilterData(filter);


        this.lightPositionCache = new Vector2();
        // The light radius defaults to 4 world units when "light radius" is absent.
        this.lightRadius = data.getFloat("light radius", 4.0f);
        this.bombLight = null;

        initializeExplodingAnimation();
        initializeExplosionAnimation();

    }

    private void initializeExplodingAnimation() {

        // The sheet is cut into 32 by 32 cells and the first ten cells of row 0 are used, so the
        // sheet must have at least ten cells across.
        Texture explodingSheet = new Texture(Gdx.files.internal("platform/trap_bomb_pre_explode_animation_h.png"));

        TextureRegion[][] tmp = TextureRegion.split(explodingSheet,32,32);
        
        TextureRegion[] frames = new TextureRegion[10];
        for (int i = 0; i < 10; i++) {
            frames[i] = tmp[0][i];
        }

        // Ten frames at 0.13 seconds each give a fuse of 1.3 seconds before the blast.
        explodingAnimation = new Animation<>(0.13f, frames);
        explodingAnimation.setPlayMode(Animation.PlayMode.NORMAL);

        currentExplodingFrame = explodingAnimation.getKeyFrame(0);
    }

    private void initializeExplosionAnimation() {
        TextureAtlas explosionAtlas = new TextureAtlas(Gdx.files.internal("platform/explosion-animation.atlas"));

        Array<TextureRegion> frames = new Array<>();
        // Regions frame_1 to frame_14 are looked up and missing ones are skipped, so the blast
        // lasts at most 14 times 0.09, which is 1.26 seconds.
        for (int i = 1; i <= 14; i++) {
            TextureRegion region = explosionAtlas.findRegion("frame_" + i);
            if (region != null) {
                frames.add(region);
            }
        }

        // Create animation
        explosionAnimation = new Animation<>(0.09f, frames);
        explosionAnimation.setPlayMode(Animation.PlayMode.NORMAL);

        currentExplosionFrame = explosionAnimation.getKeyFrame(0);
    }

    /**
     * Both circles are centred on the body: the outer one has radius 1.5 times width and the core
     * one 0.5 times width, so width 0.5 gives radii of 0.75 and 0.25. Each call adds another pair
     * of fixtures.
     */
    public void createSensor() {
        Body body = this.obstacle.getBody();
        Vector2 sensorCenter = new Vector2(0, 0);

        // 外层感应区（传感器检测）
        FixtureDef outerSensorDef = new FixtureDef();
        outerSensorDef.density = data.getFloat("density", 0.0f);
        outerSensorDef.isSensor = true;
        CircleShape outerSensorShape = new CircleShape();
        float outerSensorRadius = width * 1.5f; // Adjustable 1.5x size
        outerSensorShape.setRadius(outerSensorRadius);
        outerSensorShape.setPosition(sensorCenter);
        outerSensorDef.shape = outerSensorShape;
        // The user data strings are the tags that contact handling can use to tell the outer ring
        // from the core.
        Fixture outerSensorFixture = body.createFixture(outerSensorDef);
        sensorName = "bomb_outer_sensor";
        outerSensorFixture.setUserData(sensorName);

        // Core sensor area (immediate explosion effect)
        FixtureDef coreSensorDef = new FixtureDef();
        coreSensorDef.density = data.getFloat("density", 0.0f);
        coreSensorDef.isSensor = true;
        CircleShape coreSensorShape = new CircleShape();
        float coreSensorRadius = width * 0.5f; // Core area is half the visual radius
        coreSensorShape.setRadius(coreSensorRadius);
        coreSensorShape.setPosition(sensorCenter);
        coreSensorDef.shape = coreSensorShape;
        Fixture coreSensorFixture = body.createFixture(coreSensorDef);
        coreSensorFixture.setUserData("bomb_core_sensor");

        // Box2D copies the shape into the fixture, so the native shapes can be freed once both
        // fixtures exist.
        outerSensorShape.dispose();
        coreSensorShape.dispose();
    }

    public void setBombLight(PointLight light) {
        this.bombLight = light;
    }

    public PointLight getBombLight() {
        return bombLight;
    }

    public boolean isExploding() {
        return explosion || exploding;
    }

    public boolean isExploded() {
        return explosion;
    }

    /**
     * Starts the fuse phase. It returns at once if the fuse or blast is already running, so
     * repeated calls do not restart the animation.
     */
    public void exploded(){
        if (exploding || explosion) {
            return;
        }
        
        exploding = true;
        explodingStateTime = 0f;

        if (bombLight != null) {
            // During the fuse, the light reaches twice its normal radius.
            bombLight.setDistance(lightRadius * 2.0f);
            bombLight.setColor(new Color(1f, 0.9f, 0.5f, 0.9f)); // 爆炸前的更亮颜色
        }

    }

    /**
     * The normal minimap icon wraps the alive texture, and the alert icon is loaded from its own
     * file; each call loads a new alert texture.
     */
    @Override
    public void setAliveTexture(Texture texture) {
        super.setAliveTexture(texture);
        this.normalMiniTexture = new TextureRegion(texture);
        
        // Load alert texture
        Texture explosionSheet = new Texture(Gdx.files.internal("platform/trap_bomb_warn.png"));
        explosionSheet.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        this.alertMiniTexture = new TextureRegion(explosionSheet);
        
        this.currentMiniTexture = normalMiniTexture;
    }


    /**
     * Returns the type of this Trap
     *
     * Must be overridden by every subclass
     *
     * @return The type of this Trap
     */

    @Override
    public TrapType getType() {
        return TrapType.BOMB;
    }

    /**
     * Returns the key of the cost of this Trap
     *
     * null if the type does not have a cost
     *
     * @return key of the cost of this Trap
     */

    @Override
    public String getCost() {
        return "bombCost";
    }

    /**
     * Returns the key of the fix cost of this Trap
     *
     * null if the type does not have a fix cost
     *
     * @return  key of the fix cost of this Trap
     */

    @Override
    public String getFixCost() {
        return null;
    }


    /**
     * Applies the effects of this Trap when activated.
     */
    @Override
    public void triggerTrap() {
        // The trap is ignored once inactive (state 0) or while the fuse runs. Only a selected bomb
        // is flagged, and the fuse itself starts on the next update.
        if(state == 0 || exploding){
            return;
        }

        // If selected, start the explosion animation
        if(selected){
            setNextFrameExploded();
        }


    }

    public void setNextFrameExploded(){
        nextFrameExploded = true;
    }

    /**
     * While the flag is set, this calls exploded on every update; exploded returns early during
     * the fuse and the blast.
     */
    public void updateNextFrameExploded(){
        if(nextFrameExploded){

            exploded();
        }
    }

    /**
     * Applies the fix effects of the trap upon reparation
     */
    @Override
    public void fixTrap() {

    }

    @Override
    public void draw(SpriteBatch batch) {
        float x = obstacle.getX();
        float y = obstacle.getY();
        float a = obstacle.getAngle();
        float u = obstacle.getPhysicsUnits();

        // The blast is drawn before the bomb mesh. It is a square 3.35 times width on each side,
        // centred on the body and raised 0.3 units; with width 1 and u 64, it is 214.4 pixels
        // wide, drawn from x*64 - 107.2.
        if (explosion) {
            float explosionRadius = width * 3.35f;
            float explosionX = (x * u) - (explosionRadius * u / 2);
            float explosionY = (y * u) - (explosionRadius * u / 2) + (0.3f * u);
            
            batch.draw(currentExplosionFrame, explosionX,explosionY, explosionRadius*u, explosionRadius*u);
        }

        if (obstacle == null || mesh == null) {
            return;
        }
        // The body angle is converted from radians to degrees for the rotation, then translated to
        // the body's pixel position.
        transform.idt();
        transform.preRotate((float) (a * 180.0f / Math.PI));
        transform.preTranslate(x * u, y * u); 
        
        batch.setTextureRegion(sprite);
        batch.drawMesh(mesh, transform, false); 
        // Clears the texture so the next draw call does not inherit this region.
        batch.setTexture(null);


    }

    @Override
    public void update(float delta){
        // The order matters: the range icon is refreshed, then a pending trigger starts the fuse,
        // so a bomb flagged this frame already adds this delta to its fuse clock below.
        updateEnemyInRange();
        updateNextFrameExploded();


        if (exploding && !explosion) {
            explodingStateTime += delta;

            currentExplodingFrame = explodingAnimation.getKeyFrame(explodingStateTime, false);
            this.setTextureRegion(currentExplodingFrame);


            // When the fuse ends, the blast phase begins and each living enemy in range is pushed
            // away once.
            if (explodingAnimation.isAnimationFinished(explodingStateTime)) {
                exploding = false;
                explosion = true;
                explosionStateTime = 0f;

                // A 1 by 1 texture replaces the bomb sprite below, so the bomb art stops showing
                // while the blast frames play.
                Texture blank = new Texture(1, 1, Pixmap.Format.RGBA8888);
                TextureRegion transparentTexture = new TextureRegion(blank);

                // Shift the enemies
                for (Enemy enemy : enemies) {
                    if(!enemy.alive){
                        continue;
                    }

                    // This is the unit direction from the bomb to the enemy. If the two positions
                    // coincide, normalising leaves a zero vector, so a random unit direction is
                    // used instead.
                    Vector2 dir = enemy.getPosition()
                        .cpy()
                        .sub(getObstacle().getPosition())
                        .nor();


                    if (dir.isZero(0.01f)) {
                        
                        float angle = (float)(Math.random() * Math.PI * 2);
                        dir.set((float)Math.cos(angle), (float)Math.sin(angle));
                    }

                    Body body = enemy.getObstacle().getBody();

                    // The impulse of 10 units along that direction is applied at the body centre,
                    // and true wakes a sleeping body.
                    float escapeForceMagnitude = 10f;
                    body.applyLinearImpulse(
                        dir.cpy().scl(escapeForceMagnitude),
                        body.getPosition(),
                        true
                    );

                    // The enemy receives the same direction used for the impulse.
                    enemy.setExploding(true, dir);
                    enemy.triggerFlash();
                }
                this.setTextureRegion(transparentTexture);
            }
        }
        else if (explosion) {
            explosionStateTime += delta;

            currentExplosionFrame = explosionAnimation.getKeyFrame(explosionStateTime,false);

            // First complete one round of explosion effects
            if (explosionAnimation.isAnimationFinished(explosionStateTime)) {
                explosion = false;                 
                this.setDead(); 
                obstacle.markRemoved(true);
                this.state = 0;
            }
        }
    }

    /**
     * Returns the cache vector itself, so every caller gets the same instance.
     */
    @Override
    public Vector2 getLightPosition() {
        return lightPositionCache;
    }

    @Override
    public float getLightRadius() {
        return lightRadius;
    }

    /**
     * Always white, whatever colour exploded gives the attached point light.
     */
    @Override
    public Color getLightColor() {
        return Color.WHITE;
    }

}
