/*
 * Runs the tutorial levels in sequence. Each frame, render() first calls update(). update() reads
 * input and handles pause, NPC dialogue and the inventory toggle, then steps the level, physics,
 * collisions, enemies, player and inventory. render() then draws the world into a game viewport,
 * and draws the sliding inventory panel, quick-view HUD, dialogue box and exit warning in a
 * screen-pixel viewport. The constructor loads no level; reset() loads the first one, and
 * finishing a level loads the next. tabAnimProgress is shared by update, render and
 * applyViewportSizes, which also reads the size stored by resize().
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
import edu.nornedor.cis3152.towerofthetail.NPCController;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryController;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryLayoutMode;
import edu.nornedor.cis3152.towerofthetail.level.LevelController;
import edu.nornedor.cis3152.towerofthetail.models.NPC;
import edu.nornedor.cis3152.towerofthetail.pathfinding.PathfindingController;
import edu.nornedor.cis3152.towerofthetail.physics.CollisionController;
import edu.nornedor.cis3152.towerofthetail.physics.PhysicsController;
import edu.nornedor.cis3152.towerofthetail.player.PlayerController;
import edu.nornedor.cis3152.towerofthetail.save.SaveGameStore;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Gameplay screen for the tutorial levels.
 * 
 * The inventory stays locked until the player talks to the frog NPC that unlocks it.
 * After the last tutorial level the screen moves on to the restart screen.
 */
public class TutorialScreen extends GameScreen {
    
    /**
     * Multiplies the font's current scale only while the trinket counter is drawn; the original
     * scale is restored right after.
     */
    private static final float TRINKET_COUNTER_TEXT_SCALE_MULT = 1.75f;
    
    // GDX components
    private final float ppm;
    private final LevelController levelController;
    private final PhysicsController physicsController;
    private final PlayerController playerController;
    private final SoundController soundController;
    private final InputController inputController;
    private final EnemyController enemyController;
    private final InventoryController inventoryController;
    private final CollisionController collisionController;
    private final OrthographicCamera gameCamera;
    private final Viewport gameViewport;
    private final OrthographicCamera inventoryCamera;
    private final Viewport inventoryViewport;
    
    private final Constants.TutorialController tutorialConstants;
    private final Constants.PlayerAnimations standardAnimations;
    private final Constants.PlayerAnimations tutorialAnimations;
    private final Constants.GameplayController gameplayConstants;
    /**
     * Number of update calls the inventory panel takes to slide fully open or closed; each update
     * moves the progress by 1 / tabAnimFrames, whatever dt is.
     */
    private final float tabAnimFrames;
    private final NPCController npcController;
    private final GlyphLayout trinketLayout;

    /**
     * Still null when the constructor passes it to EnemyController; each level load builds a new
     * one and hands it to the enemy controller.
     */
    private PathfindingController pathfindingController;

    private final SaveGameStore saveStore;

    /**
     * Index into tutorialConstants.levels; reaching the list's size ends the tutorial.
     */
    private int currentTutorialLevel = 0;
    private boolean isInventoryUnlocked = false;
    private boolean hasSwappedAnimations = false;
    /**
     * The NPC whose dialogue unlocked the inventory on this level; it is reused for the follow-up
     * lines shown on the first inventory open and close.
     */
    private NPC inventoryFrog = null;
    private boolean inventoryEverOpened = false;
    private boolean inventoryEverClosed = false;
    
    /**
     * 0 means the panel is fully hidden and 1 fully shown; it moves toward tabAnimTarget each
     * update.
     */
    private float tabAnimProgress = 0f;
    private float tabAnimTarget = 0f;
    
    /**
     * Last size passed to resize(); applyViewportSizes reads these every update, so they stay 0
     * until the first resize.
     */
    private int lastScreenWidth;
    private int lastScreenHeight;
    /**
     * Seconds left for the "Talk to the frog first!" warning; 0 hides it.
     */
    private float frogWarningTimer = 0f;
    private NPC activeDialogueNPC = null;
    /**
     * True when the open dialogue was triggered by an inventory open or close, so walking away
     * from the frog does not close it.
     */
    private boolean dialogueFromInventory = false;
    private BitmapFont font;
    
    public TutorialScreen(SpriteBatch spriteBatch, Assets assets, ScreenManager screenManager,
                          Constants.TutorialController tutorialConstants,
                          Constants.GameplayController gameplayConstants,
                          SoundController soundController,
                          SaveGameStore saveStore) {
        super(spriteBatch, assets, screenManager);
        
        this.tutorialConstants = tutorialConstants;
        this.gameplayConstants = gameplayConstants;
        this.soundController = soundController;
        this.saveStore = saveStore;
        ppm = gameplayConstants.ppm;
        
        // Create physics controller
        physicsController = new PhysicsController(ppm);
        
        // Create input controller
        inputController = new InputController();

        trinketLayout = new GlyphLayout();
        
        // Create level controller
        levelController = new LevelController(
            physicsController,
            gameplayConstants.enemyController,
            gameplayConstants.worldItems,
            gameplayConstants.levelController,
            spriteBatch,
            assets,
            gameplayConstants.collisionController.hazards
        );
        
        // Create player controller with tutorial player controller settings
        playerController = new PlayerController(
                tutorialConstants.playerController, inputController,
                physicsController, soundController, assets);

        gameCamera = new OrthographicCamera();
        gameViewport = new ExtendViewport(
            gameplayConstants.viewportWidth / ppm,
            gameplayConstants.viewportHeight / ppm,
            gameCamera
        );
        
        // Falls back to one frame when the setting is zero or negative, which keeps the step 1 /
        // tabAnimFrames in update finite.
        tabAnimFrames = (gameplayConstants.tabAnimFrames > 0 ? gameplayConstants.tabAnimFrames : 1.0f);

        inventoryCamera = new OrthographicCamera();
        inventoryViewport = new ScreenViewport(inventoryCamera);

        inventoryController = new InventoryController(
                inputController, inventoryViewport, gameplayConstants.inventoryController,
                physicsController, soundController, assets, gameplayConstants.worldItems);
        
        
        // Create collision controller
        collisionController = new CollisionController(
                playerController, levelController, inventoryController,
                soundController, gameplayConstants.collisionController);

        // Routes physics contacts to the collision controller, which knows the player, level and
        // inventory.
        physicsController.setContactListener(collisionController);
        
        // Makes the tutorial start with the inventory hidden, since toggling is blocked until the
        // frog unlocks it.
        if (inventoryController.isInventoryVisible()) {
            inventoryController.toggleInventory();
        }

        enemyController = new EnemyController(
            gameplayConstants.enemyController, 
            physicsController, 
            pathfindingController,
            assets);

        npcController = new NPCController(physicsController, assets, tutorialConstants, gameplayConstants.inventoryController.powerupHighlightA);

        font = assets.getFont(tutorialConstants.font);

        this.standardAnimations = gameplayConstants.playerController.playerAnimations;
        this.tutorialAnimations = tutorialConstants.playerController.playerAnimations;
    }
    
    
    // Loads the tutorial level at the current index
    private void loadCurrentTutorialLevel() {
        // An index past the last level returns without loading anything.
        if (currentTutorialLevel >= tutorialConstants.levels.size) {
            return;
        }
        
        // Clears per-level dialogue state so a frog from the previous level cannot reopen its
        // lines here.
        activeDialogueNPC = null;
        inventoryFrog = null;
        inventoryEverOpened = false;
        inventoryEverClosed = false;

        String levelPath = tutorialConstants.levels.get(currentTutorialLevel);
        levelController.loadLevel(levelPath);
        
        // NPCs, the debug loadout and pathfinding below are all read from the map that assets
        // reports as current.
        npcController.loadNPCsFromMap(assets.getCurrentLevel());

        inventoryController.beginNewLevel(levelController.getRequiredTrinketIds(),
                levelController.getMandatoryPowerupIds());
        
        // Spawn any powerups from the map's debug loadout property that are missing
        String debugLoadout = assets.getCurrentLevel().getProperties().get("debugLoadout", String.class);
        // Missing loadout powerups are spawned at the player's spawn point.
        inventoryController.spawnMissingLoadoutPowerups(debugLoadout, 
            levelController.getPlayerSpawn().x, 
            levelController.getPlayerSpawn().y, 
            levelController.getWorldItems());
        
        // Each level gets its own pathfinding grid; enemies are cleared before it is handed over,
        // so none linger from the last level.
        pathfindingController = new PathfindingController(assets.getCurrentLevel(), ppm);
        if (enemyController != null) {
            enemyController.clearEnemies();
            enemyController.setPathfindingController(pathfindingController);
        }
        playerController.checkSpawnPlayer(levelController.getPlayerSpawn());
    }
    
    /**
     * Resets the tutorial to the first level.
     */
    public void reset() {
        // Returns every tutorial flag to its starting value, including the inventory lock.
        currentTutorialLevel = 0;
        isInventoryUnlocked = false;
        activeDialogueNPC = null;
        inventoryFrog = null;
        inventoryEverOpened = false;
        inventoryEverClosed = false;
        frogWarningTimer = 0f;
        LevelController.resetInstanceCounter();
        
        // Restore the tutorial animations if previously swapped
        if (hasSwappedAnimations) {
            // The tutorial animations are unloaded on the first inventory toggle, so they are
            // loaded again synchronously before swapping back to them.
            assets.loadAssetProviderSync(tutorialAnimations);
            playerController.swapAnimations(tutorialAnimations, assets);
            hasSwappedAnimations = false;
        }

        // Resets the inventory from a null save; the first level's own trinket and powerup ids are
        // applied afterward by beginNewLevel during the level load.
        inventoryController.loadFromSave(null, levelController.getRequiredTrinketIds(),
                levelController.getMandatoryPowerupIds());
        tabAnimTarget = 0f;
        tabAnimProgress = 0f;
            
        // Mark initial player respawn position and load the first level
        playerController.markPlayerRespawn();
        loadCurrentTutorialLevel();
    }


    @Override
    public void show() {
        // Switches from menu music to gameplay music each time this screen is shown.
        soundController.stopMainMenuMusic();
        soundController.startMusic();
    }

    @Override
    public void render(float dt) {
        // Updating first means this frame draws the state just computed; update may already have
        // switched to the pause or restart screen, and this frame is still drawn.
        update(dt);
            
        ScreenUtils.clear(0.443f, 0.403f, 0.392f, 1f);
            
        // Render the level
        gameViewport.apply();

        // The level draws itself with the game camera before the sprite batch begins; hazards,
        // NPCs, the player, enemies and items are then drawn on top, in that order.
        levelController.render(gameCamera);

        // Begin batch for game world
        batch.setProjectionMatrix(gameCamera.combined);
        batch.begin();

        levelController.renderHazards();

        npcController.render(batch);
        
        // Render player
        playerController.render(batch);
        
        // Render enemies
        if (enemyController != null) 
            enemyController.render(batch);

        // Render world items
        inventoryController.render(batch, playerController.getPlayerX(), playerController.getPlayerY());
 
        batch.end();

        physicsController.renderDebug(gameCamera);

        // The panel is drawn only while it is at least partly open.
        if (tabAnimProgress > 0f) {
            float sw = Gdx.graphics.getWidth();
            float menuWidth = sw / 3f;
            // Shifts the camera so the panel slides in from the screen edge. Example: a 1200 px
            // wide screen gives menuWidth 400; at progress 0.25 the offset is 300, so in
            // right-hand mode the camera x is 600 − 300 = 300 and the panel is pushed 300 px
            // toward the right edge. At progress 1 the offset is 0.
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
            // The panel takes the left third in left-hand mode and the right third otherwise.
            float panelX = GameSettings.isLeftHandMode() ? 0f : menuWidth * 2f;

            float fontSx = font.getScaleX();
            float fontSy = font.getScaleY();
            // The font is shared with the dialogue and warning text, so its scale is enlarged here
            // and put back right after drawing.
            font.getData().setScale(fontSx * TRINKET_COUNTER_TEXT_SCALE_MULT, fontSy * TRINKET_COUNTER_TEXT_SCALE_MULT);
            trinketLayout.setText(
                font, collected + " / " + total + " Trinkets", Color.BLACK, menuWidth, com.badlogic.gdx.utils.Align.center, false);
            font.draw(batch, trinketLayout, panelX, sh * 0.9f);
            font.getData().setScale(fontSx, fontSy);

            batch.end();
        }

        float sw = Gdx.graphics.getWidth();
        float sh = Gdx.graphics.getHeight();
        
        // Recenters the screen camera, undoing the panel's slide offset, so the HUD and text below
        // sit at fixed screen positions.
        inventoryCamera.position.set(sw / 2f, sh / 2f, 0);
        inventoryCamera.update();
        inventoryViewport.apply();

        batch.setProjectionMatrix(inventoryCamera.combined);
        batch.begin();

        if (gameplayConstants.hud != null && isInventoryUnlocked) {
            // Horizontal center of the game view on screen. Example: at width 1200 with the panel
            // open, the game view is 800 wide, giving 400 in right-hand mode and 400 + 400 = 800
            // in left-hand mode.
            float gameCenterX = gameViewport.getScreenX() + (gameViewport.getScreenWidth() / 2f);
            inventoryController.drawQuickViewHUD(batch, gameplayConstants.hud, gameCenterX);
        }

        if (activeDialogueNPC != null) {
            Texture boxTex = assets.getTexture(activeDialogueNPC.def.textboxTexture);
            
            // The box is 60% of the screen width and 25% of its height, centered horizontally with
            // its bottom edge at 70% of the height.
            float boxWidth = sw * 0.6f;
            float boxHeight = sh * 0.25f;
            float boxX = (sw - boxWidth) / 2f;
            float boxY = sh * 0.7f;
            
            batch.draw(boxTex, boxX, boxY, boxWidth, boxHeight);

            // Padding is defined for a 720 px tall screen and scaled to the real height; at 1080
            // px the factor is 1.5, so padLeft is 330 and padRight is 60.
            float scaleFactor = sh / 720f;
            float padLeft = 220f * scaleFactor;
            float padRight = 40f * scaleFactor;
            float targetWidth = boxWidth - padLeft - padRight;

            float originalScaleX = font.getScaleX();
            float originalScaleY = font.getScaleY();
            
            GlyphLayout dialogueLayout = new GlyphLayout();
            font.getData().setScale(0.44f, 0.44f);
            // Replaces each placeholder with the name of the key currently bound to that action;
            // {interact} shows the auto-pickup binding.
            String dialogueText = activeDialogueNPC.getDialogue()
                .replace("{left}", Input.Keys.toString(GameSettings.getMoveLeft()))
                .replace("{right}", Input.Keys.toString(GameSettings.getMoveRight()))
                .replace("{jump}", Input.Keys.toString(GameSettings.getJump()))
                .replace("{dash}", Input.Keys.toString(GameSettings.getDash()))
                .replace("{inventory}", Input.Keys.toString(GameSettings.getInventory()))
                .replace("{interact}", Input.Keys.toString(GameSettings.getAutoPickup()))
                .replace("{rotate}", Input.Keys.toString(GameSettings.getRotate()));
            // Text wraps at targetWidth so it stays between the left and right padding.
            dialogueLayout.setText(font, dialogueText, Color.BLACK, targetWidth, com.badlogic.gdx.utils.Align.topLeft, true);
            
            float textX = boxX + padLeft;
            // font.draw takes the top of the text, so adding half the layout height to the box's
            // middle centers the wrapped block vertically.
            float textY = boxY + (boxHeight / 2f) + (dialogueLayout.height / 2f);
            font.draw(batch, dialogueLayout, textX, textY);
            
            font.getData().setScale(originalScaleX, originalScaleY);
        }

        if (frogWarningTimer > 0f) {
            // Fades out over the last 0.4 seconds. For example, 0.2 s left gives alpha 0.5, and
            // anything at or above 0.4 s is fully opaque.
            float alpha = Math.min(1f, frogWarningTimer / 0.4f);
            Color warnColor = new Color(1f, 0.3f, 0.3f, alpha);
            GlyphLayout warningLayout = new GlyphLayout();
            warningLayout.setText(font, "Talk to the frog first!", warnColor, sw, com.badlogic.gdx.utils.Align.center, false);
            font.draw(batch, warningLayout, 0f, sh * 0.75f);
        }

        batch.end();
    }
    
    private void update(float dt) {
        inputController.update();
        // NPCs update before the pause check, so they still advance on the frame the game pauses.
        npcController.update(dt);

        // 1. Check for Pause FIRST
        if (inputController.isPausePressed()) {
            // Copies the current back buffer into a texture that the pause menu receives. The
            // pixmap is disposed once the texture has been built from it.
            Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0,
                Gdx.graphics.getBackBufferWidth(),
                Gdx.graphics.getBackBufferHeight()
            );
            Texture screenshot = new Texture(pixmap);
            screenshot.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            pixmap.dispose();
            screenManager.goToPauseMenu(screenshot);
            return; // Exit early to prevent gameplay updates while pausing
        }

        // 2. Advance Dialogue
        if (inputController.isInteractPressed()) {
            if (activeDialogueNPC != null) {
                activeDialogueNPC = null; // Close the textbox instantly
            } else {
                activeDialogueNPC = npcController.getInteractableNPC();
                dialogueFromInventory = false;
                if (activeDialogueNPC != null) {
                    if (activeDialogueNPC.unlocksInventory) {
                        isInventoryUnlocked = true;
                        inventoryFrog = activeDialogueNPC;
                    }
                }
            }
        }

        // 3. Close dialogue if they walk away
        if (activeDialogueNPC != null && !activeDialogueNPC.isInteractable && !dialogueFromInventory) {
            activeDialogueNPC = null;
        }
        
        // 4. Inventory Toggle
        if (inputController.isInventoryToggled() && isInventoryUnlocked) {
            inventoryController.toggleInventory();

            tabAnimTarget = inventoryController.isInventoryVisible() ? 1f : 0f;
            
            // Switch to the standard animations on the first toggle
            if (!hasSwappedAnimations) {
                hasSwappedAnimations = true;
                playerController.swapAnimations(standardAnimations, assets);
                assets.unloadAssetProvider(tutorialAnimations);
            }

            if (inventoryController.isInventoryVisible() && !inventoryEverOpened) {
                inventoryEverOpened = true;
                if (inventoryFrog != null && inventoryFrog.dialogues.length > 1) {
                    inventoryFrog.dialogueIndex = 1;
                    activeDialogueNPC = inventoryFrog;
                    dialogueFromInventory = true;
                }
            } else if (!inventoryController.isInventoryVisible() && inventoryEverOpened && !inventoryEverClosed) {
                inventoryEverClosed = true;
                if (inventoryFrog != null && inventoryFrog.dialogues.length > 2) {
                    inventoryFrog.dialogueIndex = 2;
                    activeDialogueNPC = inventoryFrog;
                    dialogueFromInventory = true;
                }
            }
        }

        // Moves the progress toward the target by one step and clamps it there. Example: with
        // tabAnimFrames 8 the step is 0.125, so opening from 0 takes 8 updates.
        float animStep = 1f / tabAnimFrames;
        tabAnimProgress = (tabAnimTarget > tabAnimProgress) 
            ? Math.min(tabAnimTarget, tabAnimProgress + animStep) 
            : Math.max(tabAnimTarget, tabAnimProgress - animStep);
        // Called every update so the game view narrows and widens in step with the sliding panel.
        applyViewportSizes();
        levelController.update(dt);
        physicsController.update(dt);

        collisionController.syncPlayerFootGroundState(physicsController.getWorld());
        
        // Block the first level's exit until the frog has unlocked the inventory
        collisionController.setTutorialExitBlocked(currentTutorialLevel == 0 && !isInventoryUnlocked);
        
        int exitCode = collisionController.pollExitWarning();
        // An exit code of -1 starts the warning. The countdown on the next line runs in the same
        // update, so it begins just under 2.5 s.
        if (exitCode == -1) frogWarningTimer = 2.5f;
        frogWarningTimer = Math.max(0f, frogWarningTimer - dt);

        // Advance to the next tutorial level when the current one is finished
        if (levelController.checkLevelChange() || levelController.consumeGameComplete()) {
            currentTutorialLevel++;
            
            // After the final level the inventory is cleared and the game goes to the restart
            // screen; returning skips the rest of this update.
            if (currentTutorialLevel >= tutorialConstants.levels.size) {
                inventoryController.clearInventory();
                screenManager.goToRestart();
                return;
            } else {
                loadCurrentTutorialLevel();
            }
        }
        
        // Handle player spawn
        playerController.checkSpawnPlayer(levelController.getPlayerSpawn());

        // Handle enemies
        if (enemyController != null) {
            enemyController.checkEnemiesSpawned(levelController.getEnemies());
            enemyController.update(dt, playerController.getPlayerX(), playerController.getPlayerY());
            enemyController.checkSlimeOverlap(playerController.getPlayer());
        }

        // Inventory contents set the dash and jump strength before the player is updated.
        playerController.setDashScale(inventoryController.getDashScale());
        playerController.setJumpScale(inventoryController.getJumpScale());
        
        // Update player controller
        playerController.updatePlayer(dt);

        // Play the pickup animation when an item was picked up
        if (inventoryController.pollItemPickedUp()) {
            playerController.playPickupAnimation();
        }

        int hazardDamage = playerController.getHazardDamageThisUpdate();
        if (hazardDamage > 0) {
            inventoryController.takeDamage(hazardDamage);
        }

        // Handle world item spawns
        inventoryController.checkWorldItemsSpawned(levelController.getWorldItems(), levelController.getTileWidthWorld(), dt, playerController.getPlayerX(),
                playerController.getPlayerY(), levelController.getPlayerSpawn().x, levelController.getPlayerSpawn().y);
        // Update inventory controller
        inventoryController.update(dt, playerController.isMoving());

        // Handle level door (showing all trinkets in inventory) opening
        levelController.syncExitDoorOpenVisual(inventoryController.hasAllTrinketsInInventory());

        InventoryLayoutMode currentLayout = inventoryController.getLayoutMode();
        // Maps the inventory layout to a player scale: LARGE gives 1.5, SMALL gives 0.5, and any
        // other layout gives 1.0.
        float targetPlayerScale = 
            currentLayout == InventoryLayoutMode.LARGE ? 1.5f :
            currentLayout == InventoryLayoutMode.SMALL ? 0.5f : 1.0f;
        
        playerController.setPlayerScale(targetPlayerScale);
        
        // When every inventory cell is broken, the death animation starts; once it finishes,
        // reset() restarts the whole tutorial from the first level.
        if (inventoryController.isAllCellsBroken()) { 
            if (!playerController.isDead()) {
                playerController.playDeathAnimation();
            } else if (playerController.isDeathAnimationFinished()) {
                reset();
            }
        } 
        
        clampCamera(playerController.getPlayerX(), playerController.getPlayerY(), 0f);
        gameCamera.update();
        inventoryCamera.update();
    }
    
    /**
     * Clamps the camera to keep it centered on the player within the level bounds.
     */
    private void clampCamera(float targetX, float targetY, float targetZ) {
        // Keeps the view inside the level. Example: with a viewport 20 wide and a level 50 wide, a
        // target x of 3 clamps to 10 and a target x of 48 clamps to 40.
        float camHalfWidth = gameCamera.viewportWidth / 2f;
        float camHalfHeight = gameCamera.viewportHeight / 2f;

        float levelWidth = levelController.getLevelWidth();
        float levelHeight = levelController.getLevelHeight();
        // Clamp camera
        float clampedX, clampedY;

        if (levelWidth > gameCamera.viewportWidth) {
            clampedX = MathUtils.clamp(targetX, camHalfWidth, levelWidth - camHalfWidth);
        } else {
            // If the level is smaller than the viewport, just center it
            clampedX = levelWidth / 2f;
        }
        if (levelHeight > gameCamera.viewportHeight) {
            clampedY = MathUtils.clamp(targetY, camHalfHeight, levelHeight - camHalfHeight);
        } else {
            // If the level is smaller than the viewport, just center it
            clampedY = levelHeight / 2f;
        }
        gameCamera.position.set(clampedX, clampedY, targetZ);
    }
    
    
    @Override
    public void resize(int width, int height) {
        lastScreenWidth = width;
        lastScreenHeight = height;
        applyViewportSizes();
    }

    private void applyViewportSizes() {
        int width = lastScreenWidth;
        int height = lastScreenHeight;
        // The game view shrinks from full width to two thirds as the inventory panel slides in
        int gameWidth = Math.round(width * (2f / 3f + (1f - tabAnimProgress) * (1f / 3f)));

        // The inventory viewport always covers the whole screen, with its camera centered, before
        // the inventory recomputes its layout.
        inventoryViewport.update(width, height, true);
        inventoryViewport.setScreenBounds(0, 0, width, height);
        inventoryController.resize();

        gameViewport.update(gameWidth, height, true);
        if (GameSettings.isLeftHandMode()) {
            // In left-hand mode the game view sits against the right edge, leaving the left part
            // for the panel.
            gameViewport.setScreenBounds(width - gameWidth, 0, gameWidth, height);
        } else {
            gameViewport.setScreenBounds(0, 0, gameWidth, height);
        }
    }
    
    @Override
    public void pause() {}
    
    @Override
    public void resume() {}
    
    @Override
    public void hide() {
        // Pauses music and stops looping sounds so none keep playing while another screen is
        // shown.
        soundController.pauseMusic();
        soundController.stopAllLoopingSounds();
    }
    
    @Override
    public void dispose() {}
}
