/*
 * Runs one play session: the constructor builds the physics, level, player, inventory, collision,
 * enemy and pathfinding controllers and loads the starting level. Each frame, render first calls
 * update, which steps input, physics, collisions, level changes, the player, enemies and the
 * inventory, and then draws the world and the screen-space overlays. The world and the
 * inventory/HUD use separate cameras and viewports, and the game viewport narrows from full width
 * to two thirds as the inventory panel slides in. Level changes, debug jumps, reset and
 * continueRun each rebuild the pathfinding grid from the newly loaded map, and level changes and
 * debug jumps also write a save checkpoint.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.EnemyController;
import edu.nornedor.cis3152.towerofthetail.GameSettings;
import edu.nornedor.cis3152.towerofthetail.InputController;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryController;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryLayoutMode;
import edu.nornedor.cis3152.towerofthetail.level.LevelController;
import edu.nornedor.cis3152.towerofthetail.level.TowerLevelChain;
import edu.nornedor.cis3152.towerofthetail.pathfinding.PathfindingController;
import edu.nornedor.cis3152.towerofthetail.physics.CollisionController;
import edu.nornedor.cis3152.towerofthetail.physics.PhysicsController;
import edu.nornedor.cis3152.towerofthetail.player.PlayerController;
import edu.nornedor.cis3152.towerofthetail.save.RecordsStore;
import edu.nornedor.cis3152.towerofthetail.save.SaveGame;
import edu.nornedor.cis3152.towerofthetail.save.SaveGameStore;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Primary gameplay screen.
 */
public class GameplayScreen extends GameScreen {
    /**
     * Factor applied on top of the warning font's current scale while the trinket counter is
     * drawn; the old scale is restored right after.
     */
    private static final float TRINKET_COUNTER_TEXT_SCALE_MULT = 1.75f;

    private final float ppm;
    private final LevelController levelController;
    private final PhysicsController physicsController;
    private final PlayerController playerController;
    private final SoundController soundController;
    private final InputController inputController;
    private final EnemyController enemyController;
    private final InventoryController inventoryController;
    private final CollisionController collisionController;
    private final SaveGameStore saveStore;
    private final RecordsStore recordsStore;
    private final Constants.GameplayController constants;

    /** Camera used for the game world. */
    private final OrthographicCamera gameCamera;

    /**
     * ExtendViewport over the game camera, sized in world units (pixels divided by ppm); its
     * screen bounds are recomputed every update from tabAnimProgress.
     */
    private final Viewport gameViewport;

    /** Camera used for the inventory UI (screen space). */
    private final OrthographicCamera inventoryCamera;

    /**
     * ScreenViewport, so one unit is one screen pixel; the inventory panel, trinket counter, HUD
     * and warnings are all laid out in pixels.
     */
    private final Viewport inventoryViewport;
    /**
     * Shared by the trinket counter, exit warning and debug text; warningLayout is reused for each
     * of them within a frame.
     */
    private final BitmapFont warningFont;
    private final com.badlogic.gdx.graphics.g2d.GlyphLayout warningLayout;
    private final float exitWarningDuration;
    private final String initialLevel;
    private final float baseGameWorldWidth;
    /**
     * Number of update calls a full slide of the inventory panel takes; never below 1, see the
     * constructor.
     */
    private final float tabAnimFrames;

    private PathfindingController pathfindingController;

    /**
     * Seconds left on the exit warning; set to exitWarningDuration when the exit is blocked and
     * counted down by dt in update.
     */
    private float exitWarningTimer = 0f;
    private int exitWarningMissingCount = 0;
    private int lastScreenWidth;
    private int lastScreenHeight;
    /**
     * 1 means the inventory panel is fully shown and 0 fully hidden; progress moves toward
     * tabAnimTarget one step per update, so the panel starts open.
     */
    private float tabAnimProgress = 1f;
    private float tabAnimTarget = 1f;
    /** Run time in seconds; does not advance while on the tutorial map. */
    private float runTimeSeconds = 0f;

    /**
     * Message from a failed debug level jump, shown while debugErrorTimer is above zero.
     */
    private String debugErrorText = "";
    private float debugErrorTimer = 0f;

    /**
     * Construction order matters: the physics controller must exist before the level and player
     * controllers use it, the inventory before the collision controller, and the level must be
     * loaded before the pathfinding controller reads the current map from assets.
     */
    public GameplayScreen(SpriteBatch spriteBatch, Assets assets, ScreenManager screenManager, Constants.GameplayController constants, SoundController soundController,
            SaveGameStore saveStore, RecordsStore recordsStore) {
        super(spriteBatch, assets, screenManager);
        this.saveStore = saveStore;
        this.recordsStore = recordsStore;
        this.ppm = constants.ppm;
        float viewportWidth = constants.viewportWidth;
        float viewportHeight = constants.viewportHeight;
        String level = constants.level;

        this.initialLevel = level;

        this.constants = constants;
        this.physicsController = new PhysicsController(this.ppm);
        this.soundController = soundController;
        this.inputController = new InputController();
        this.levelController = new LevelController(
                physicsController,
                constants.enemyController,
                constants.worldItems,
                constants.levelController,
                spriteBatch,
                assets,
                constants.collisionController.hazards);
        this.playerController = new PlayerController(
                constants.playerController,
                inputController,
                physicsController,
                soundController,
                assets);

        gameCamera = new OrthographicCamera();
        // Converts the configured pixel width to world units; e.g. 1280 pixels at a ppm of 64
        // gives 20 units, which later limits how wide the camera view is.
        baseGameWorldWidth = viewportWidth / ppm;
        // A non-positive frame count falls back to 1, which keeps the 1 / tabAnimFrames step in
        // update finite and makes the panel snap open or shut in a single update.
        tabAnimFrames = constants.tabAnimFrames > 0 ? constants.tabAnimFrames : 1f;
        this.gameViewport = new ExtendViewport(baseGameWorldWidth, viewportHeight / ppm, gameCamera);

        inventoryCamera = new OrthographicCamera();
        inventoryViewport = new ScreenViewport(inventoryCamera);

        this.inventoryController = new InventoryController(
                inputController,
                inventoryViewport,
                constants.inventoryController,
                physicsController,
                soundController,
                assets,
                constants.worldItems);
        this.collisionController = new CollisionController(
                playerController,
                levelController,
                inventoryController,
                soundController,
                constants.collisionController);
        // The collision controller receives the physics world's contact callbacks, which is where
        // exit, hazard and item contacts are gathered for update to poll.
        physicsController.setContactListener(this.collisionController);

        exitWarningDuration = constants.exitWarningDuration;
        warningLayout = new com.badlogic.gdx.graphics.g2d.GlyphLayout();
        // With a configured font path the loaded font is scaled to 0.6; otherwise a default
        // BitmapFont is created and scaled to 2.5 so the text stays readable.
        if (constants.warningFontPath != null) {
            warningFont = assets.getFont(constants.warningFontPath);
            warningFont.getData().setScale(0.6f);
        } else {
            warningFont = new BitmapFont();
            warningFont.getData().setScale(2.5f);
        }

        levelController.loadLevel(level);
        // Starts the inventory for this level with the level's required trinkets and mandatory
        // powerups, so the controller must have finished loadLevel first.
        inventoryController.beginNewLevel(levelController.getRequiredTrinketIds(), levelController.getMandatoryPowerupIds());

        // Merge debugLoadout defaults for missing items.
        com.badlogic.gdx.maps.MapProperties mapProps = assets.getCurrentLevel().getProperties();
        // MapProperties.get returns null when the map has no debugLoadout property, and that null
        // is passed on unchanged.
        String debugLoadout = mapProps.get("debugLoadout", String.class);
        inventoryController.spawnMissingLoadoutPowerups(
            debugLoadout,
            levelController.getPlayerSpawn().x,
            levelController.getPlayerSpawn().y,
            levelController.getWorldItems()
        );

        // levelController loads the map into assets in the load phase. We can safely make the controller here.
        this.pathfindingController = new PathfindingController(assets.getCurrentLevel(), ppm);
        enemyController = new EnemyController(
                constants.enemyController,
                physicsController,
                pathfindingController,
                assets);

        // Places the player at the level's spawn point; update calls the same check every frame
        // after this.
        playerController.checkSpawnPlayer(levelController.getPlayerSpawn());
    }

    @Override
    public void show() {
        // Swaps menu music for the soundtrack chosen by the level number parsed from the current
        // level path.
        soundController.stopMainMenuMusic();
        soundController.setSoundtrackForLevel(parseLevelNumber(levelController.getCurrentLevelPath()));
        soundController.startMusic();
    }

    @Override
    public void render(float dt) {
        // The state is updated before drawing, so every frame shows this frame's result. When
        // update switches to the pause menu or ends the run and returns early, this frame is still
        // drawn.
        update(dt);

        // background color R G B alpha
        ScreenUtils.clear(0.443f, 0.403f, 0.392f, 1f);

        // Applying the game viewport limits GL drawing to the game area before the tile map and
        // sprites are drawn.
        gameViewport.apply();
        levelController.render(gameCamera);
        batch.setProjectionMatrix(gameCamera.combined);
        batch.begin();
        // Draw order sets layering: hazards and spider webs go underneath, the player and enemies
        // come next, and inventory items drawn last sit on top.
        levelController.renderHazards();
        enemyController.renderSpiderWebs(batch);
        playerController.render(batch);
        enemyController.render(batch);
        inventoryController.render(batch, playerController.getPlayerX(), playerController.getPlayerY());
        batch.end();
        physicsController.renderDebug(gameCamera);

        // The panel is drawn only while it is open or sliding. E.g. at a screen width of 1200 and
        // progress 0.5, menuWidth is 400 and the camera is offset by 200 pixels, so the panel sits
        // halfway off its edge of the screen.
        if (tabAnimProgress > 0f) {
            float sw = Gdx.graphics.getWidth();
            float menuWidth = sw / 3f;
            float slideOffset = (1f - tabAnimProgress) * menuWidth;
            if (GameSettings.isLeftHandMode()) {
                inventoryCamera.position.x = sw / 2f + slideOffset;
            } else {
                inventoryCamera.position.x = sw / 2f - slideOffset;
            }
            inventoryCamera.update();
            inventoryViewport.apply();

            batch.setProjectionMatrix(inventoryCamera.combined);
            batch.begin();
            inventoryController.drawGrid(batch);
            
            int total = inventoryController.getTotalRequiredTrinketCount();
            int collected = inventoryController.getTotalCollectedTrinketCount();
            
            float sh = Gdx.graphics.getHeight();
            // The panel takes the right third of the screen, or the left third in left-hand mode,
            // which matches where applyViewportSizes leaves room.
            float panelX = GameSettings.isLeftHandMode() ? 0f : menuWidth * 2f;

            // The original scale is kept so it can be restored at the end; without that, the 1.75
            // factor would pile up each frame and also enlarge the warnings below.
            float fontSx = warningFont.getScaleX();
            float fontSy = warningFont.getScaleY();
            warningFont.getData().setScale(fontSx * TRINKET_COUNTER_TEXT_SCALE_MULT, fontSy * TRINKET_COUNTER_TEXT_SCALE_MULT);

            String counterText = collected + " / " + total + " Trinkets";
            // The counter text is centered inside the panel's width with wrapping off, and drawn
            // at 90% of the screen height.
            warningLayout.setText(warningFont, counterText, com.badlogic.gdx.graphics.Color.BLACK, menuWidth, com.badlogic.gdx.utils.Align.center, false);
            warningFont.draw(batch, warningLayout, panelX, sh * 0.9f);

            warningFont.getData().setScale(fontSx, fontSy);
            batch.end();
        }

        // Quick View HUD and Warnings
        float sw = Gdx.graphics.getWidth();
        float sh = Gdx.graphics.getHeight();
        
        // Ensure full-screen camera for the HUD items to respect screen coordinates without shifting.
        inventoryCamera.position.x = sw / 2f;
        inventoryCamera.update();
        inventoryViewport.apply();
        
        batch.setProjectionMatrix(inventoryCamera.combined);
        batch.begin();

        if (constants.hud != null) {
            // Screen-pixel center of the game area; e.g. width 1200 with the panel fully open
            // gives a game width of 800 at x 0, so the HUD centers on 400.
            float gameCenterX = gameViewport.getScreenX() + (gameViewport.getScreenWidth() / 2f);
            inventoryController.drawQuickViewHUD(batch, constants.hud, gameCenterX);
        }

        if (exitWarningTimer > 0f) {
            // The warning fades only over its last 0.4 seconds: a timer of 0.2 gives alpha 0.5,
            // and anything above 0.4 stays fully opaque.
            float alpha = Math.min(1f, exitWarningTimer / 0.4f);
            com.badlogic.gdx.graphics.Color warnColor = new com.badlogic.gdx.graphics.Color(1f, 0.3f, 0.3f, alpha);
            String trinketWord = exitWarningMissingCount == 1 ? "trinket" : "trinkets";
            warningLayout.setText(warningFont, "You need " + exitWarningMissingCount + " more " + trinketWord + " to proceed!", warnColor, sw, com.badlogic.gdx.utils.Align.center, false);
            warningFont.draw(batch, warningLayout, 0f, sh * 0.75f);
        }

        // Debug UI
        String buffer = inputController.getDebugLevelBuffer();
        // A pending level number being typed takes the top-left slot ahead of any debug error
        // message.
        if (!buffer.isEmpty()) {
            warningLayout.setText(warningFont, "Jump to Level: " + buffer + " [Press Enter]", com.badlogic.gdx.graphics.Color.YELLOW, sw, com.badlogic.gdx.utils.Align.left, false);
            warningFont.draw(batch, warningLayout, 20f, sh - 20f);
        } else if (debugErrorTimer > 0f) {
            warningLayout.setText(warningFont, debugErrorText, com.badlogic.gdx.graphics.Color.RED, sw, com.badlogic.gdx.utils.Align.left, false);
            warningFont.draw(batch, warningLayout, 20f, sh - 20f);
        }

        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        // The size is stored because applyViewportSizes also runs every update while the panel
        // animates, not only on resize.
        lastScreenWidth = width;
        lastScreenHeight = height;
        applyViewportSizes();
    }

    private void applyViewportSizes() {
        int width = lastScreenWidth;
        int height = lastScreenHeight;
        // Game width shrinks from the full screen at progress 0 to two thirds at progress 1; e.g.
        // width 1200 at progress 0.5 gives a scale of 5/6 and a gameWidth of 1000.
        float scale = 2f / 3f + (1f - tabAnimProgress) * (1f / 3f);
        int gameWidth = Math.round(width * scale);
        // The inventory viewport always covers the whole window with its camera centered; render
        // then shifts that camera to slide the panel.
        inventoryViewport.update(width, height, true);
        inventoryViewport.setScreenBounds(0, 0, width, height);
        inventoryController.resize();
        gameViewport.update(gameWidth, height, true);
        gameViewport.setScreenBounds(0, 0, gameWidth, height);
        // In left-hand mode the game area is pushed to the right edge so the panel can use the
        // left third; otherwise the game area starts at the left edge.
        if (GameSettings.isLeftHandMode()) {
            gameViewport.setScreenBounds(width - gameWidth, 0, gameWidth, height);
        } else {
            gameViewport.setScreenBounds(0, 0, gameWidth, height);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Leaving the screen pauses music and stops looping effects, such as the enemy proximity
        // sounds driven from update.
        soundController.pauseMusic();
        soundController.stopAllLoopingSounds();
    }

    @Override
    public void dispose() {

    }

    /**
     * Input is polled first, so every later step in this update sees this frame's key presses.
     */
    private void update(float dt) {
        inputController.update();

        // A value of -1 means no debug level was entered. Otherwise the number becomes
        // levels/level<N>.tmx, and that file must exist before anything is cleared.
        int targetLevelNum = inputController.getDebugLevelSelect();
        if (targetLevelNum != -1) {
            String targetLevelPath = "levels/level" + targetLevelNum + ".tmx";
            if (Gdx.files.internal(targetLevelPath).exists()) {
                // Enemies and inventory are cleared before the new map loads, so nothing from the
                // old level carries over into the jump.
                enemyController.clearEnemies();
                inventoryController.clearInventory();

                levelController.loadLevel(targetLevelPath);
                inventoryController.beginNewLevel(levelController.getRequiredTrinketIds(), levelController.getMandatoryPowerupIds());
                
                // The pathfinding grid is built from the map that was just loaded and handed to
                // the existing enemy controller, replacing the old grid.
                pathfindingController = new PathfindingController(assets.getCurrentLevel(), ppm);
                enemyController.setPathfindingController(pathfindingController);

                playerController.markPlayerRespawn();
                
                com.badlogic.gdx.maps.MapProperties mapProps = assets.getCurrentLevel().getProperties();
                String debugLoadout = mapProps.get("debugLoadout", String.class);
                // A debug jump passes the map's debugLoadout straight to forceInjectDebugLoadout.
                // Normal level changes, the constructor, reset and continueRun use
                // spawnMissingLoadoutPowerups with spawn coordinates instead.
                inventoryController.forceInjectDebugLoadout(debugLoadout);

                soundController.setSoundtrackForLevel(targetLevelNum);
                saveCheckpoint();
            } else {
                debugErrorText = "Error: " + targetLevelPath + " not found!";
                // The error stays on screen for 2 seconds; the timer is counted down at the end of
                // update.
                debugErrorTimer = 2.0f;
                Gdx.app.error("DebugLoad", debugErrorText);
            }
        }

        if (inputController.isPausePressed()) {
            // The back buffer is copied into a texture for the pause menu; the Pixmap is disposed
            // once the Texture has been built from it. The return skips the rest of this update.
            com.badlogic.gdx.graphics.Pixmap pixmap = com.badlogic.gdx.graphics.Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
            com.badlogic.gdx.graphics.Texture screenshot = new com.badlogic.gdx.graphics.Texture(pixmap);
            screenshot.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
            pixmap.dispose();
            screenManager.goToPauseMenu(screenshot);
            return;
        }

        // Run time counts only outside the tutorial map, so tutorial play is not part of the
        // recorded completion time.
        if (!edu.nornedor.cis3152.towerofthetail.level.TowerLevelChain.isTutorialMapPath(levelController.getCurrentLevelName())) {
            runTimeSeconds += dt;
        }
        if (inputController.isMuteToggled()) {
            soundController.toggleMute();
        }
        if (inputController.isDebugToggled()) {
            physicsController.toggleDebug();
        }
        if (inputController.isInventoryToggled()) {
            inventoryController.toggleInventory();
            // The slide target follows the inventory's visibility after the toggle, 1 when shown
            // and 0 when hidden.
            tabAnimTarget = inventoryController.isInventoryVisible() ? 1f : 0f;
        }

        // Progress moves a fixed step per update toward the target and is clamped there; with
        // tabAnimFrames 10, a full slide takes 10 updates whatever dt is.
        float animStep = 1f / tabAnimFrames;
        tabAnimProgress = tabAnimTarget > tabAnimProgress
            ? Math.min(tabAnimTarget, tabAnimProgress + animStep)
            : Math.max(tabAnimTarget, tabAnimProgress - animStep);
        applyViewportSizes();

        levelController.update(dt);
        // The foot ground state and item hazard bounces are read right after the physics step, so
        // they use the contacts from that step.
        physicsController.update(dt);
        collisionController.syncPlayerFootGroundState(physicsController.getWorld());
        collisionController.applyItemHazardBounces();
        // A positive return is the number of trinkets still missing when the exit was reached;
        // each such poll restarts the warning timer at full duration.
        int missingTrinkets = collisionController.pollExitWarning();
        if (missingTrinkets > 0) {
            exitWarningTimer = exitWarningDuration;
            exitWarningMissingCount = missingTrinkets;
        }
        exitWarningTimer = Math.max(0f, exitWarningTimer - dt);
        
        // True only on the update when the level controller has moved to a new level. The new map
        // is then used to rebuild pathfinding, restart the inventory goals, respawn loadout
        // powerups and change the soundtrack, and a checkpoint is saved.
        boolean levelChanged = levelController.ensureLevelChange();
        if (levelChanged) {
            enemyController.clearEnemies();
            pathfindingController = new PathfindingController(assets.getCurrentLevel(), ppm);
            enemyController.setPathfindingController(pathfindingController);
            inventoryController.beginNewLevel(levelController.getRequiredTrinketIds(), levelController.getMandatoryPowerupIds());

            com.badlogic.gdx.maps.MapProperties mapProps = assets.getCurrentLevel().getProperties();
            String debugLoadout = mapProps.get("debugLoadout", String.class);
            inventoryController.spawnMissingLoadoutPowerups(
                    debugLoadout,
                    levelController.getPlayerSpawn().x,
                    levelController.getPlayerSpawn().y,
                    levelController.getWorldItems());

            soundController.setSoundtrackForLevel(parseLevelNumber(levelController.getCurrentLevelPath()));
            saveCheckpoint();
        }

        // Finishing the game records the run and leaves for the victory screen; the rest of the
        // update is skipped.
        if (levelController.consumeGameComplete()) {
            onRunCompleted();
            return;
        }

        playerController.checkSpawnPlayer(levelController.getPlayerSpawn());
        enemyController.checkEnemiesSpawned(levelController.getEnemies());
        // Dash and jump scales come from the inventory and must be set before updatePlayer runs
        // with them.
        playerController.setDashScale(inventoryController.getDashScale());
        playerController.setJumpScale(inventoryController.getJumpScale());
        playerController.updatePlayer(dt);
        if (inventoryController.pollItemPickedUp()) {
            playerController.playPickupAnimation();
        }
        // Hazard damage gathered during updatePlayer is passed to the inventory, which tracks
        // damage as broken cells.
        int hazardDamage = playerController.getHazardDamageThisUpdate();
        if (hazardDamage > 0) {
            inventoryController.takeDamage(hazardDamage);
        }

        float playerX = playerController.getPlayerX();
        float playerY = playerController.getPlayerY();
        enemyController.update(dt, playerX, playerY);
        enemyController.checkSlimeOverlap(playerController.getPlayer());
        
        // The distance from the player to the nearest enemy of each type drives the volume logic
        // of that type's proximity sound.
        float nearestDustbunnyDist = enemyController.getNearestEnemyOfTypeDistance("dustBunny", playerX, playerY);
        float nearestFirebugDist = enemyController.getNearestEnemyOfTypeDistance("fireBug", playerX, playerY);
        float nearestSpiderDist = enemyController.getNearestEnemyOfTypeDistance("spider", playerX, playerY);
        float nearestSlimeSnailDist = enemyController.getNearestEnemyOfTypeDistance("slimeSnail", playerX, playerY);
        float nearestBatDist = enemyController.getNearestEnemyOfTypeDistance("bat", playerX, playerY);
        
        soundController.updateDustbunnySound(nearestDustbunnyDist);
        soundController.updateFirebugSound(nearestFirebugDist);
        soundController.updateSpiderSound(nearestSpiderDist);
        soundController.updateSlimeSnailSound(nearestSlimeSnailDist);
        soundController.updateBatSound(nearestBatDist);

        inventoryController.checkWorldItemsSpawned(
                levelController.getWorldItems(),
                levelController.getTileWidthWorld(),
                dt,
                playerController.getPlayerX(),
                playerController.getPlayerY(),
                levelController.getPlayerSpawn().x,
                levelController.getPlayerSpawn().y);
        // The exit door shows as open only while every required trinket is held.
        levelController.syncExitDoorOpenVisual(inventoryController.hasAllTrinketsInInventory());
        inventoryController.update(dt, playerController.isMoving());

        // Player size follows the inventory layout: LARGE gives 1.5, SMALL gives 0.5, and any
        // other layout gives 1.0.
        InventoryLayoutMode currentLayout = inventoryController.getLayoutMode();
        float targetPlayerScale = 1.0f;
        if (currentLayout == InventoryLayoutMode.LARGE) {
            targetPlayerScale = 1.5f;
        } else if (currentLayout == InventoryLayoutMode.SMALL) {
            targetPlayerScale = 0.5f;
        }
        playerController.setPlayerScale(targetPlayerScale);

        // Once every cell is broken, the first update starts the death animation and later updates
        // wait for it to finish before going to the game over screen.
        if (inventoryController.isAllCellsBroken()) {
            if (!playerController.isDead()) {
                playerController.playDeathAnimation();
            } else if (playerController.isDeathAnimationFinished()) {
                screenManager.goToGameOver();
            }
        }

        // The camera follows the player within the level bounds; the inventory camera is updated
        // too so its matrix is current before render.
        clampCamera(playerController.getPlayerX(), playerController.getPlayerY(), 0f);
        gameCamera.update();
        inventoryCamera.update();

        // The timer may dip just below zero; render only checks that it is above zero.
        if (debugErrorTimer > 0f) {
            debugErrorTimer -= dt;
        }
    }

    /**
     * Restarts from the initial level with a null save, so the inventory starts empty. The
     * instance counter is reset before the level loads, and the run timer and exit warning are
     * cleared; no checkpoint is written here.
     */
    public void reset() {
        runTimeSeconds = 0f;
        LevelController.resetInstanceCounter();
        levelController.loadLevel(initialLevel);
        enemyController.clearEnemies();
        pathfindingController = new PathfindingController(assets.getCurrentLevel(), ppm);
        enemyController.setPathfindingController(pathfindingController);
        inventoryController.loadFromSave(null, levelController.getRequiredTrinketIds(), levelController.getMandatoryPowerupIds());
        com.badlogic.gdx.maps.MapProperties mapProps = assets.getCurrentLevel().getProperties();
        String debugLoadout = mapProps.get("debugLoadout", String.class);
        inventoryController.spawnMissingLoadoutPowerups(
                debugLoadout,
                levelController.getPlayerSpawn().x,
                levelController.getPlayerSpawn().y,
                levelController.getWorldItems());
        playerController.markPlayerRespawn();
        exitWarningTimer = 0f;
        exitWarningMissingCount = 0;
    }

    /**
     * Parses the level number from a TMX path (e.g. "levels/level1.tmx" → 1).
     * Uses the highest number following "level"; defaults to 1.
     */
    private static int parseLevelNumber(String levelPath) {
        if (levelPath == null) return 1;
        int best = 1;
        // Every occurrence of "level" is checked. For "levels/level12.tmx", the match at index 0
        // is followed by 's' and gives no digits, while the match at index 7 is followed by "12",
        // so 12 is returned.
        int idx = levelPath.indexOf("level");
        while (idx >= 0) {
            // Skips the five characters of "level" to reach the first possible digit.
            int numStart = idx + 5;
            int end = numStart;
            while (end < levelPath.length()
                    && Character.isDigit(levelPath.charAt(end))) {
                end++;
            }
            if (end > numStart) {
                try {
                    int n = Integer.parseInt(levelPath.substring(numStart, end));
                    if (n > best) best = n;
                } catch (NumberFormatException ignored) {}
            }
            // The search resumes one character after the last match, so overlapping and later
            // occurrences are still found.
            idx = levelPath.indexOf("level", idx + 1);
        }
        return best;
    }

    public void continueRun(SaveGame save) {
        // With no save, this falls back to a fresh run through reset.
        if (save == null) {
            reset();
            return;
        }
        runTimeSeconds = Math.max(0f, save.runTimeSeconds);
        // A null or empty saved level name falls back to the initial level.
        String level = save.currentLevel != null && !save.currentLevel.isEmpty() ? save.currentLevel : initialLevel;
        levelController.loadLevel(level);
        enemyController.clearEnemies();
        pathfindingController = new PathfindingController(assets.getCurrentLevel(), ppm);
        enemyController.setPathfindingController(pathfindingController);
        int highestSuffix = inventoryController.loadFromSave(save.inventory,
                levelController.getRequiredTrinketIds(),
                levelController.getMandatoryPowerupIds());
        // The instance counter is raised past the highest suffix found in the saved inventory, so
        // later instances start above it. A negative result leaves the counter alone.
        if (highestSuffix >= 0) {
            LevelController.setInstanceCounterAtLeast(highestSuffix + 1);
        }
        com.badlogic.gdx.maps.MapProperties mapProps = assets.getCurrentLevel().getProperties();
        String debugLoadout = mapProps.get("debugLoadout", String.class);
        inventoryController.spawnMissingLoadoutPowerups(
                debugLoadout,
                levelController.getPlayerSpawn().x,
                levelController.getPlayerSpawn().y,
                levelController.getWorldItems());
        // Damage taken earlier in the run is restored after the inventory load, so completion
        // records include it.
        inventoryController.setRunDamageTiles(save.runDamageTiles);
        playerController.markPlayerRespawn();
    }

    public void saveCheckpoint() {
        // Without a save store this does nothing. The checkpoint holds the current level name (or
        // the initial level when none), run time, run damage and an inventory snapshot, with
        // inTutorial always false.
        if (saveStore == null) return;
        SaveGame save = new SaveGame();
        save.inTutorial = false;
        String name = levelController.getCurrentLevelName();
        save.currentLevel = name != null ? name : initialLevel;
        save.runTimeSeconds = runTimeSeconds;
        save.runDamageTiles = inventoryController.getRunDamageTiles();
        save.inventory = inventoryController.getSnapshot();
        saveStore.write(save);
    }

    private void onRunCompleted() {
        if (recordsStore != null) {
            // The completion is recorded before the save is deleted, so a finished run cannot be
            // continued afterward.
            recordsStore.addCompletion(runTimeSeconds, inventoryController.getRunDamageTiles());
        }
        if (saveStore != null) {
            saveStore.delete();
        }
        runTimeSeconds = 0f;
        screenManager.goToVictory();
    }

    private void clampCamera(float targetX, float targetY, float targetZ) {
        float camHalfWidth = gameCamera.viewportWidth / 2f;
        float camHalfHeight = gameCamera.viewportHeight / 2f;
        float levelWidth = levelController.getLevelWidth();
        float levelHeight = levelController.getLevelHeight();
        // When the level is wider than the view, the center is clamped so the view's edges stay
        // inside the level. E.g. a level width of 40 with a 20-wide view clamps x to [10, 30], so
        // a player at 5 gives 10. A narrower level is simply centered.
        float clampedX = (levelWidth > gameCamera.viewportWidth)
            ? MathUtils.clamp(targetX, camHalfWidth, levelWidth - camHalfWidth)
            : levelWidth / 2f;
        float clampedY = (levelHeight > gameCamera.viewportHeight)
            ? MathUtils.clamp(targetY, camHalfHeight, levelHeight - camHalfHeight)
            : levelHeight / 2f;
        gameCamera.position.set(clampedX, clampedY, targetZ);
    }
}
