package edu.nornedor.cis3152.Deadalus;

import box2dLight.PointLight;
import box2dLight.PositionalLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.cis3152.Deadalus.Shaders.MaskShader;
import edu.nornedor.cis3152.Deadalus.Shaders.SceneShader;
import edu.nornedor.cis3152.Deadalus.Shaders.WallShader;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.Shader;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.PooledList;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Controls the interaction of obstacle sprites
 * 
 */
public class CollisionController {

	/** Exit codes for leaving the level */
	public static final int EXIT_QUIT 	= 0;
	public static final int EXIT_NEXT 	= 1;
	public static final int EXIT_PREV 	= 2;
	public static final int EXIT_LEVEL 	= 3;
	public static final int EXIT_MAIN 	= 4;
	public static final int EXIT_COUNT 	= 180;

	/** Velocity and position iterations for the physics step */
	public static final int WORLD_VELOC = 6;
	public static final int WORLD_POSIT = 2;
	
	public static final int EXIT_QUITS  = 6;

	/** The Box2D physics world */
	protected World world;
	/** Region of the level of the game */
	protected Rectangle bounds;
	/** Scale from physics units to screen units */
	protected Vector2 scale;
	/** All ObstacleSprites to render and remove once expired */
	protected PooledList<ObstacleSprite> sprites = new PooledList<ObstacleSprite>();
	// sprites added during this frame get queued to this list
	// to avoid concurrrency errors
	protected PooledList<ObstacleSprite> addQueue = new PooledList<ObstacleSprite>();
	/** Contains all the ObstacleSprites to render on the minimap */
	protected PooledList<ObstacleSprite> miniSprites = new PooledList<ObstacleSprite>();
	/** Whether to show debug features */
	protected boolean debug;

	/** The camera defining the lighting system */
	protected OrthographicCamera raycamera;
	/** The light handler for the world */
	protected RayHandler rayhandler;
	/** List of lights to iterate over */
	protected Array<PositionalLight> lights = new Array<PositionalLight>();
	/** The current active light index in the lights list */
	protected int activeLight;
	/** True if the world lights are on */
	protected boolean lightOn = true;

	/** Reference to the JSON asset for tweakable values */
	protected JsonValue constants;
	/** Reference to the JSON asset for the specific level */
	private JsonValue levelConstants;
    protected int maxFPS;
	/** The minimum framerate to be run at, below which time slows down */
	protected int minFPS;

    protected float timeStep;
	protected float maxSteps;
	protected float maxTimePerFrame;
	protected float physicsTimeLeft;

	/** Drawing context to render the game on screen */
	protected SpriteBatch batch;
	/** The camera defining the game scene */
	protected OrthographicCamera camera;
	/** The viewport resolution */
	protected float width, height;
	/** The width and height of the viewport, set to a factor of the */
	/** screen width and height */
	private float viewPortWidth, viewPortHeight;
	/** The game background */
	private Sprite background;
	/** The minimap background */
	protected float minimapBackgroundWidth, minimapBackgroundHeight;
	protected Sprite minimapBackground;

	/** Scene framebuffer for rendering Pass 1 (raw scene rendering) */
	private FrameBuffer sceneFBO;
	/** Scene framebuffer for rendering Pass 2 (masking) */
	private FrameBuffer maskFBO;
	/** Scene framebuffer for rendering Pass 3 (shadow/wall transition) */
	private FrameBuffer wallFBO;
	/** Scene framebuffer for particle effects */
	private FrameBuffer particleFBO;
	/** Shader for scene rendering Pass 1 (SceneShader) */
	private Shader sceneShader;
	/** Shader for scene rendering Pass 2 (MaskShader) */
	private Shader maskShader;
	/** Shader for scene rendering Pass 3 (WallShader) */
	private Shader wallShader;
	/** Light map used for rendering Pass 1 and 3 (PointLight) */
	private Texture lightTexture;
	/** The scene texture for rendering Pass 1 (sceneShader) */
	private Texture sceneTexture;
	/** The scene texture for rendering Pass 2 (maskShader) */
	private Texture maskTexture;
	/** The scene texture for rendering Pass 3 (wallShader) */
	private Texture wallTexture;
	/** Temp vector used for projecting world → screen → UV coordinates */
	private final Vector3 tmpProj = new Vector3();
	/** Cached output vector for screen → normalized UV mapping */
	private final Vector2 tmpUV = new Vector2();

	/** Default shader that LibGDX uses */
	private ShaderProgram defaultShader;
	/** Opacity of fade effect */
	private float fadeAlpha;
	/** Texture used for fading the screen to black */
	private Texture fadeTexture;
	/** Stores the bounds height and zoom value to scale x and y of player movement. */
	private float product = 0f;
	private float zoom = 0f;

	/** Controls screen shake effects for dynamic camera movement */
	protected ScreenShakeController screenShakeController;

	public CollisionController(AssetDirectory internal, String worldKey, int level, float w, float h) {
		constants = internal.getEntry(worldKey +"-constants", JsonValue.class);
		levelConstants = internal.getEntry("level"+level, JsonValue.class);
        this.width = w;
		this.height = h;
		JsonValue defaults = constants.get("world");
		scale = new Vector2();

		bounds = new Rectangle(0,0,levelConstants.getInt("width"),levelConstants.getInt("height"));
		// set frame rates
		maxFPS = 60;
		minFPS =  15;
		timeStep = 1.0f / (maxFPS);
		maxSteps = (1.0f + (float)maxFPS / (float)minFPS);
		maxTimePerFrame = timeStep * maxSteps;
		physicsTimeLeft = 0.0f;
		debug = false;

		// scale to fix world bounds
		scale.y = height/bounds.height;
		scale.x = scale.y;
		// The viewport is twice the screen size, and the final passes draw their textures across
		// that doubled area.
		viewPortHeight = height*2f;
		viewPortWidth = width*2f;

		camera = new OrthographicCamera();
		camera.setToOrtho(false, viewPortWidth, viewPortHeight);
		Vector2 gravity = new Vector2(0, defaults.getFloat( "gravity", -9.8f));
		world = new World(gravity,false);
		fadeAlpha = 0;

		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		fadeTexture = new Texture(pixmap);
		pixmap.dispose();

		screenShakeController = null;
	}

	/** Sets the opacity of the screen fade overlay */
	public void setFade(float alpha) {
		fadeAlpha = alpha;
	}
	public World getWorld() {
		return world;
	}
	public Rectangle getBounds() {
		return bounds;
	}
	public Vector2 getScale() {
		return scale;
	}
	/** Returns the screen shake controller */
	public ScreenShakeController getScreenShakeController() { return screenShakeController; }

	public void setSpriteBatch(SpriteBatch batch) {
		this.batch = batch;
	}
	public boolean isDebug( ) {
		return debug;
	}
	public void setDebug(boolean value) {
		debug = value;
	}
	public void addQueuedObject(ObstacleSprite sprite) {
		assert inBounds(sprite) : "Object is not in bounds";
		addQueue.add(sprite);
	}
	public void addSprite(ObstacleSprite sprite) {
		assert inBounds(sprite) : "Sprite is not in bounds";
		sprites.add(sprite);
		sprite.getObstacle().activatePhysics(world);
	}
	public void addMiniSprite(ObstacleSprite sprite) {
		assert inBounds(sprite) : "Sprite is not in bounds";
		miniSprites.add(sprite);
	}
	public void addSpriteGroup(ObstacleGroup group) {
		for (ObstacleSprite sprite : group.getSprites()) {
			assert inBounds(sprite) : "Sprite is not in bounds";
			sprites.add(sprite);
		}
		group.activatePhysics(world);
	}
	public boolean inBounds(ObstacleSprite sprite) {
		Obstacle obj = sprite.getObstacle();
		boolean horiz = (bounds.x <= obj.getX() &&
				obj.getX() <= bounds.x+bounds.width);
		boolean vert = (bounds.y <= obj.getY() &&
				obj.getY() <= bounds.y+bounds.height);
		return horiz && vert;
	}

	/** Setup raycamera + rayhandler for custom lighting, and create ScreenShakeController */
	public void initLighting(float ambient, int blur, boolean gamma, boolean diffuse) {

		// Setup the light system
		
		// Define camera size for lighting system
		float targetAspectRatio = 16f / 9f;
		float levelAspectRatio = bounds.width / bounds.height;

		float cameraWidth, cameraHeight;

		// The light camera keeps a 16:9 shape that covers the whole level. A 32 by 18 level is
		// exactly 16:9 and gives 32 by 18. A 20 by 20 level is taller than 16:9, so height stays
		// 20 and width becomes 20 × 16/9, about 35.6.
		if (levelAspectRatio >= targetAspectRatio) {
			cameraWidth = bounds.width;
			cameraHeight = cameraWidth / targetAspectRatio;
		} else {
			cameraHeight = bounds.height;
			cameraWidth = cameraHeight * targetAspectRatio;
		}

		// The light camera is sized at twice the fitted area, matching the doubled scene viewport.
		raycamera = new OrthographicCamera(cameraWidth * 2f, cameraHeight * 2f);
		raycamera.position.set(bounds.width / 2, bounds.height / 2, 0f);
		raycamera.update();

		// A new handler replaces the one of an earlier setup, which is released with its lights.
		if (rayhandler != null) {
			if (lightTexture == rayhandler.getLightMapBuffer().getColorBufferTexture()) lightTexture = null;
			rayhandler.dispose();
		}
		rayhandler = new RayHandler(world, (int)width, (int)height);
		rayhandler.setCombinedMatrix(raycamera);

		// Setup the light parameters
		rayhandler.setAmbientLight(ambient, ambient, ambient, ambient);
		rayhandler.setBlur(blur > 0);
		rayhandler.setBlurNum(blur);
		// Gamma correction and diffuse light are static settings, so they apply to every
		// RayHandler, not only this one.
		RayHandler.setGammaCorrection(gamma);

		// Box2DLights-light parameters
		RayHandler.useDiffuseLight(diffuse);

		// Initialize ScreenShakeController after camera and bounds are ready
		screenShakeController = new ScreenShakeController(camera, raycamera, bounds, width, height);
	}

	/** Setup scene FrameBuffers and Shaders (pass method) */
	public void initMultipass() {

		// Anti-aliasing resolution parameter
		float fboResScale = 4f;

		int fbWidth = (int)(width * fboResScale);
		int fbHeight = (int)(height * fboResScale);

		// The buffers and shaders of an earlier setup are released before new ones are made.
		disposeMultipass();

		// Create scene frame buffers and shader instances
		sceneFBO = new FrameBuffer(Pixmap.Format.RGBA8888, fbWidth, fbHeight, false);
		maskFBO = new FrameBuffer(Pixmap.Format.RGBA8888, fbWidth, fbHeight, false);
		wallFBO = new FrameBuffer(Pixmap.Format.RGBA8888, fbWidth, fbHeight, false);
		particleFBO = new FrameBuffer(Pixmap.Format.RGBA8888, fbWidth, fbHeight, false);

		// setSpriteBatch must be called before this method, because the batch's current shader is
		// saved here as the default.
		defaultShader = batch.getShader();
		sceneShader = SceneShader.createShader();
		maskShader  = MaskShader.createShader();
		wallShader = WallShader.createShader();

		sceneTexture = sceneFBO.getColorBufferTexture();
		maskTexture = maskFBO.getColorBufferTexture();
		wallTexture = wallFBO.getColorBufferTexture();

		// Nearest filtering keeps the mask colors exact when the shaders sample them, with no
		// blending between wall, floor and object codes.
		sceneTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		maskTexture.setFilter(Texture.TextureFilter.Nearest,  Texture.TextureFilter.Nearest);
		wallTexture.setFilter(Texture.TextureFilter.Nearest,  Texture.TextureFilter.Nearest);
	}

	/** Disposes the scene frame buffers and shaders made by initMultipass */
	private void disposeMultipass() {
		if (sceneFBO != null) sceneFBO.dispose();
		if (maskFBO != null) maskFBO.dispose();
		if (wallFBO != null) wallFBO.dispose();
		if (particleFBO != null) particleFBO.dispose();
		if (sceneShader != null) sceneShader.dispose();
		if (maskShader != null) maskShader.dispose();
		if (wallShader != null) wallShader.dispose();
	}

	/** Create a point light */
	public PointLight createPointLight(float x, float y, Color color, float radius, int rays, boolean isSoft, Filter f) {
		PointLight light = new PointLight(rayhandler, rays, color, radius, x, y);
		light.setSoft(isSoft);
		if (f != null) {
			light.setContactFilter(f);
		} else {
			Filter defaultFilter = new Filter();
			// The complement of "0010" is 13 (binary 1101). By default a light collides with every
			// category except bit 0x0002, so fixtures in that category do not cast shadows.
			defaultFilter.maskBits = bitStringToComplement("0010");
			light.setContactFilter(defaultFilter);
		}
		// Every light is tracked so that dispose can release it.
		lights.add(light);
		return light;
	}

	public void update(float dt) {
		// process objects that were scheduled for later
		while (!addQueue.isEmpty()) {
			addSprite(addQueue.poll());
		}

		world.step(dt, WORLD_VELOC,WORLD_POSIT);

		// Garbage collect the deleted sprites.
		Iterator<PooledList<ObstacleSprite>.Entry> iterator = sprites.entryIterator();
		Iterator<PooledList<ObstacleSprite>.Entry> miniIterator = miniSprites.entryIterator();

		while (iterator.hasNext()) {
			PooledList<ObstacleSprite>.Entry entry = iterator.next();
			ObstacleSprite sprite = entry.getValue();
			Obstacle obj = sprite.getObstacle();
			if (obj.isRemoved()) {
				// The body leaves the world before the entry leaves the list, so nothing keeps a
				// body whose sprite is no longer tracked.
				obj.deactivatePhysics(world);
				entry.remove();
			} else {
				obj.update(dt);
			}
		}

		// Minimap sprites are culled and updated on their own. A sprite held in both lists is
		// updated twice per frame.
		while (miniIterator.hasNext()) {
			PooledList<ObstacleSprite>.Entry entry = miniIterator.next();
			ObstacleSprite sprite = entry.getValue();
			Obstacle obj = sprite.getObstacle();
			if (obj.isRemoved()) {
				obj.deactivatePhysics(world);
				entry.remove();
			} else {
				obj.update(dt);
			}
		}
		
        // Update screen shake if a controller exists
        if (screenShakeController != null) {
            screenShakeController.update(dt);
        }

		if (rayhandler != null) {
			rayhandler.update();
		}


	}

	/** Update minimap background and its dimensions */
	public void updateMinimapBackground(float width, float height, Sprite background) {
		this.minimapBackgroundWidth = width;
		this.minimapBackgroundHeight = height;
		this.minimapBackground = background;
	}

	/**
	 * Computes the normalized (U, V) screen coordinate of a world-space position
	 * relative to the current FrameBuffer. This is used to render light centered at the object.
	 *
	 * @param worldPos the world-space position to convert
	 * @return a Vector2 in [0,1] UV space
	 */
	private Vector2 computeLightUV(Vector2 worldPos) {
		// Multiply position by ppm scale for correct camera projection
		float screenX = worldPos.x * scale.x;
		float screenY = worldPos.y * scale.y;

		// Project world position into screen-space
		tmpProj.set(screenX, screenY, 0f);
		// The projection uses the FBO size as the viewport, so the result is in FBO pixels, not
		// screen pixels.
		camera.project(tmpProj, 0, 0, sceneFBO.getWidth(), sceneFBO.getHeight());

		// Normalize screen position to [0,1] for UV lookups
		float u = MathUtils.clamp(tmpProj.x / sceneFBO.getWidth(),  0f, 1f);
		float v = MathUtils.clamp(tmpProj.y / sceneFBO.getHeight(), 0f, 1f);

		return tmpUV.set(u, v);
	}

	/**
	 * Draw the physics objects to the screen in several passes: particles,
	 * mask, walls/environment and scene objects, then composites the passes
	 * and the fade overlay.
	 *
	 * @param dt Number of seconds since last animation frame
	 */
	public void draw(float dt) {
		// Skip if the SpriteBatch is not set
		if (batch == null) {
			return;
		}

		// Layer objects based on the painter's algorithm
		sprites.sort(layeringComparator);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		raycamera.update();
		rayhandler.setCombinedMatrix(raycamera);

		// Perform the post-processed render calls
		rayhandler.render();

		ScreenUtils.clear(0, 0, 0, 0);

		if (lightTexture != null && lightTexture != rayhandler.getLightMapBuffer().getColorBufferTexture()) {
			lightTexture.dispose();
		}
		if (lightOn) {
			// With lights off, a 1x1 white texture stands in so the shaders see full light
			// everywhere.
			lightTexture = rayhandler.getLightMapBuffer().getColorBufferTexture();
		} else {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fill();
			lightTexture = new Texture(pixmap);
			pixmap.dispose();
		}

		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		/** First Pass: Render particle effects onto the particleFBO
		 * to avoid being affected by shader masks or lighting. */
		particleFBO.begin();
		ScreenUtils.clear(0.0f, 0.0f, 0.0f, 0.0f);

		batch.setShader(defaultShader);
		batch.begin();

		for (ObstacleSprite obj : sprites) {
			// An exploded bomb counts as a particle here. Before it explodes, it is drawn with the
			// props.
			if (obj instanceof DustSprite ||
					(obj instanceof Bomb && ((Bomb) obj).isExploded()) ||
					obj instanceof ScrapUsedPopup) {
				obj.draw(batch);
			}
		}

		batch.end();
		particleFBO.end();

		/** Pass 1: Render scene objects into maskFBO */
		maskFBO.begin();
		ScreenUtils.clear(0.0f, 0.0f, 0.0f, 0.0f);
		maskShader.bind();
		batch.setShader(maskShader);
		batch.begin();
		for (ObstacleSprite obj : sprites) {
			// The batch holds vertices until a flush. Without one, sprites still queued would be
			// drawn with the next sprite's mask color.
			batch.flush();  // Must flush before changing uniform

			// Draw sprite debug
			if (debug) { obj.drawDebug(batch); }

			if (obj instanceof ScrapUsedPopup) {
				maskShader.setUniformf("u_maskColor", 1.0f, 0f, 0f, 1f);
			}
			else if (obj instanceof Surface || obj instanceof Prop && ((Prop) obj).onWall) {
				maskShader.setUniformf("u_maskColor", 1.0f, 0f, 0f, 1f); // Wall
			}
			else if (obj instanceof Decoration) {
				maskShader.setUniformf("u_maskColor", 0f, 1f, 0f, 1f); // Floor
			}
			else if (obj instanceof Prop || obj instanceof Trap) {
				maskShader.setUniformf("u_maskColor", 1f, 1f, 0f, 1f); // Object
			}
			else if (obj instanceof Enemy || obj instanceof Player) {
				maskShader.setUniformf("u_maskColor", 0f, 0f, 1f, 0.1f); // Friend/Foe
			}
			else {
				// Any type not listed here stays out of the mask and is left as clear (0,0,0,0).
				continue;
			}
			obj.draw(batch);

			// Draw sprite debug again
			if (debug) { obj.drawDebug(batch); }
		}
		batch.end();
		maskFBO.end();
		maskTexture = maskFBO.getColorBufferTexture();

		/** Pass 2: Draw scene background and environment objects into wallFBO */
		wallFBO.begin();
		ScreenUtils.clear(0.0f, 0.0f, 0.0f, 0.0f);

		// Units 1 and 2 carry the mask and light textures. The batch binds its own sprite texture
		// on unit 0.
		maskTexture.bind(1);
		lightTexture.bind(2);

		batch.setShader(defaultShader);
		batch.begin();
		batch.flush();
		// setBackground must have been called before draw, since background is used here without a
		// null check.
		background.draw(batch);
		// Render all environment-layer objects
		for (ObstacleSprite obj : sprites) {
			if( obj instanceof Surface ||
			    obj instanceof Decoration ||
				obj instanceof Prop ||
				obj instanceof Trap)
			{
				obj.draw(batch);
				if (debug) {
					obj.drawDebug(batch);
				}
			}
		}
		batch.end();

		wallFBO.end();
		wallTexture = wallFBO.getColorBufferTexture();

		/** Pass 3: Render scene into sceneFBO using sceneShader */
		sceneFBO.begin();
		ScreenUtils.clear(0.0f, 0.0f, 0.0f, 0.0f);

		maskTexture.bind(1);
		lightTexture.bind(2);

		batch.setShader(sceneShader);
		batch.begin();
		batch.flush();

		// Only set static render-level uniforms (non-object-dependent)
		sceneShader.bind();
		sceneShader.setUniformi("u_texture", 0);
		sceneShader.setUniformi("u_mask", 1);
		sceneShader.setUniformi("u_light", 2);
		sceneShader.setUniformf("u_resolution", sceneFBO.getWidth(), sceneFBO.getHeight());

		for (ObstacleSprite obj : sprites) {
			batch.flush();
			// Default skip-list for sceneShader
				if (obj instanceof Surface ||
					  obj instanceof Decoration ||
						obj instanceof Prop ||
						obj instanceof DustSprite ||
					  obj instanceof Trap ||
              obj instanceof ScrapUsedPopup) {
				continue;
			}

			// Object-specific shader values
			// Use internal shader to flash if applicable
			if ((obj instanceof Enemy && ((Enemy) obj).getIsFlashing()) || (obj instanceof Player && ((Player) obj).getIsFlashing())) {
				// The flashing value is set for every drawn sprite, so it never carries over from
				// the previous one.
				sceneShader.setUniformi("u_flashing", 1);
			} else {
				sceneShader.setUniformi("u_flashing", 0);
			}
			if (obj instanceof Enemy) {
				// Enemy
				TextureRegion region = ((Enemy) obj).getCurrentRegion();
				
				// The region's texture is bound to unit 0 directly because the shader samples
				// u_texture there.
				region.getTexture().bind(0);
				batch.setTextureRegion(region);
				
				// Compute UV coordinate of feet position based on world position
				Vector2 feetUV = computeLightUV(obj.getObstacle().getPosition());
				sceneShader.setUniformf("u_feetPos", feetUV.x, feetUV.y);
				
				obj.draw(batch);
			} else if (obj instanceof Player) {
				// Player
				TextureRegion region = ((Player) obj).getCurrentRegion();
				
				region.getTexture().bind(0);
				batch.setTextureRegion(region);
				
				// Compute UV coordinate of feet position based on world position
				Vector2 feetUV = computeLightUV(obj.getObstacle().getPosition());
				sceneShader.setUniformf("u_feetPos", feetUV.x, feetUV.y);
				
				obj.draw(batch);
			} else {
				// (-1, -1) lies outside [0,1], which marks a sprite that has no feet position.
				sceneShader.setUniformf("u_feetPos", -1f, -1f);

				obj.draw(batch);
			}

			// Draw sprite debug again
			if (debug) { obj.drawDebug(batch); }
		}
		batch.end();

		sceneFBO.end();
		sceneTexture = sceneFBO.getColorBufferTexture();

		/** Final Pass: Draw shader texture into world coordinates */
		float drawX = camera.position.x - camera.viewportWidth / 2f;
		float drawY = camera.position.y - camera.viewportHeight / 2f;


		// 1. Wall FBO - Unique pass
		batch.setShader(wallShader);
		wallShader.bind();
		wallShader.setUniformi("u_texture", 0);
		wallShader.setUniformi("u_mask", 1);
		wallShader.setUniformi("u_light", 2);

		batch.begin();
		wallFBO.getColorBufferTexture().bind(0);
		maskFBO.getColorBufferTexture().bind(1);
		lightTexture.bind(2);

		// v runs from 0 at the bottom to 1 at the top, since framebuffer textures store their bottom
		// row first; v from 1 to 0 would draw the scene upside down.
		batch.draw(wallTexture, drawX, drawY,
				   camera.viewportWidth, camera.viewportHeight,
				   0f, 0f, 1f, 1f);
		batch.end();

		// 2. Objects FBO - Enemies, players, etc.
		batch.setShader(defaultShader);
		batch.begin();
		batch.draw(sceneTexture, drawX, drawY,
				   camera.viewportWidth, camera.viewportHeight,
				   0f, 0f, 1f, 1f);
		batch.end();

		// 3. Particle FBO - Particle effects
		batch.setShader(defaultShader);
		batch.begin();
		// Particles are composited last, so the lighting and masks from earlier layers never touch
		// them.
		batch.draw(particleFBO.getColorBufferTexture(), drawX, drawY,
				 camera.viewportWidth, camera.viewportHeight,
				 0f, 0f, 1f, 1f);
		batch.end();

		// Draw screen fade overlay using fadeAlpha (used during transitions)
		batch.setShader(defaultShader);
		// The overlay is skipped at zero alpha, which saves a batch pass when no fade is active.
		if (fadeAlpha > 0f) {
			batch.begin();

			// Draw a full-screen black quad with alpha = fadeAlpha
			batch.setColor(0f, 0f, 0f, fadeAlpha);
			// The 1x1 white texture tinted black with alpha fadeAlpha gives a solid black layer of
			// the chosen opacity.
			batch.draw(fadeTexture,
					   drawX, drawY,
					   2.0f * width, 2.0f * height);
			// Reset color so we don't tint future draws
			batch.setColor(Color.WHITE);

			batch.end();
		}
	}

	/** Comparator for deciding a paintings layer based on its Y-coordinate */
    public static final Comparator<ObstacleSprite> layeringComparator = (first, second) -> {
        if (first instanceof PlayerCornersIndicator) { return -1; }
        if (second instanceof PlayerCornersIndicator) { return 1; }
        // Sprites with higher Y sort earlier and are drawn first, so lower sprites appear in
        // front.
        float aY = first.getObstacle().getY();
        float bY = second.getObstacle().getY();
        return Float.compare(bY, aY);
    };

	/** Update camera and apply screen shake if active */
	public void updateCamera(float x, float y) {
		// These fallbacks apply only while the values are still zero. Once the lighting is set up,
		// the block below replaces them on every call.
		if (product == 0f) {
			product = bounds.height;
		}
		if (zoom == 0f) {
			zoom = 18f;
		}

		if (raycamera != null) {
			float targetAspectRatio = 16f / 9f;
			float width = bounds.height * targetAspectRatio;
			product = bounds.height * bounds.width;
			// Zoom depends on the level area (height × width), so bigger levels get a smaller zoom
			// value and show more of the level.
			zoom = ((96.71f / (product - 221f)) + 0.278f);
		}

		// Update camera or apply shake
		if (screenShakeController != null && screenShakeController.isShaking()) {
			// While shaking, the shake controller positions both cameras, and the plain
			// positioning below is skipped.
			screenShakeController.applyCameraShake(x, y, zoom);
		} else {
			camera.position.set(x, y, 0);
			camera.zoom = zoom;
			camera.update();
			if (raycamera != null) {
				float targetAspectRatio = 16f / 9f;
				float width = bounds.height * targetAspectRatio;

				// Screen coordinates are converted to light-camera coordinates as a fraction of
				// the screen, then scaled to a 16:9 world width and the level height.
				float worldX = x / this.width * width;
				float worldY = y / this.height * bounds.height;
				raycamera.position.set(worldX, worldY, 0);
				raycamera.zoom = zoom;
				raycamera.update();
			}
		}
	}

	public void setLightOn(boolean on) {
		lightOn = on;
	}
	public boolean isLightOn() {
		return lightOn;
	}


    public void dispose() {
		// Deactivate the physics of all sprites before disposing the world
		if (world != null) {
			for(ObstacleSprite sprite : sprites) {
				Obstacle obj = sprite.getObstacle();
				obj.deactivatePhysics(world);
			}

			world.dispose();
			world = null;

		}

		if (rayhandler != null) {
			// Remove all lights from the ray handler; this also disposes them.
			rayhandler.removeAll();

			rayhandler.dispose();
			rayhandler = null;
		}

		// The lists are cleared on every call, even if the world or handler was already gone.
		lights.clear();
		sprites.clear();
		miniSprites.clear();
		addQueue.clear();

		// Dispose framebuffers and shaders
		disposeMultipass();
		if (sceneTexture != null) sceneTexture.dispose();
		if (maskTexture  != null) maskTexture.dispose();
		if (wallTexture != null) wallTexture.dispose();
		if (lightTexture != null) lightTexture.dispose();
		if (fadeTexture != null) fadeTexture.dispose();
		// The background's texture is disposed along with the controller, so it must not be shared
		// with anything that outlives it.
		if (background != null) { background.getTexture().dispose(); }
		if (defaultShader != null) defaultShader = null;
		if (screenShakeController != null) {
			screenShakeController.stopShake();
			screenShakeController = null;
		}
	}

	/**
	 * Converts a String to a channel code based on its value.
	 * @param s     The binary string.
	 * @return the channel code represented by this string.
	 */
	public static short bitStringToShort(String s) {
		short value = 0;
		short pos   = 1;
		// The string is read from its right end, so the last character is bit 0. Any character
		// other than '1' counts as 0. For example, "0110" gives 6, and an empty string gives 0.
		for (int ii = s.length() -1; ii >= 0; ii--) {
			if (s.charAt(ii) == '1') {
				value += pos;
			}
			// Past 16 characters the short overflows, so only strings of up to 15 bits map
			// cleanly.
			pos *= 2;
		}
		return value;
	}

	/**
	 * Converts a String to a mask code based on its value.
	 * @param s The binary string.
	 * @return the mask code represented by this string.
	 */
	public static short bitStringToComplement(String s) {
		short value = 0;
		short pos   = 1;
		// Each '0' sets its bit and every other character leaves it clear. "0010" gives 13, which
		// is 1 + 4 + 8.
		for (int ii = s.length() -1; ii >= 0; ii--) {
			if (s.charAt(ii) == '0') {
				value += pos;
			}
			pos *= 2;
		}
		return value;
	}

	public void setBackground(Sprite background) {
		this.background = background;
	}

	/** Reset fade, lights, sprites, addQueue, world */
	public void reset(GameplayController contactListener){
		fadeAlpha = 0;
		// This clears the list only. The light objects themselves are not disposed here.
		lights.clear();
		sprites.clear();
		miniSprites.clear();
		addQueue.clear();

		if (screenShakeController != null) {
			screenShakeController.stopShake();
		}

		JsonValue worldProperties = constants.get("world");
		// There is no default here, so a "world" entry without "gravity" would not fall back to
		// -9.8.
		Vector2 gravity = new Vector2(0, worldProperties.getFloat( "gravity"));

		// Physics properties
		if(world != null )
			world.dispose();
		world = new World(gravity,false);
		// The contact listener has to be set again on each new world, since it does not carry over
		// from the old one.
		world.setContactListener(contactListener);
	}
}
