/*
 * Holds the game's tunable settings as a tree of plain public-field objects rooted at Constants,
 * grouped by screen or controller, with cutscenes and several definition sets keyed by string in
 * HashMaps. Classes that reference image, font or atlas files implement AssetProvider, whose
 * getAssetDescriptors turns each non-null path into a libGDX AssetDescriptor of the matching type
 * (Texture, BitmapFont or TextureAtlas). Composite definitions append their children's lists to
 * their own, so one call on a parent also collects its nested buttons, NPCs, HUD or player
 * animations. No class here reads a file or loads an asset; each call only builds and returns a
 * new Array of descriptors. Apart from EnemyDef.hitboxScale, every field starts at Java's default
 * value (null, 0 or false) until something assigns it.
 */
package edu.nornedor.cis3152.towerofthetail;

import java.util.HashMap;

/**
 * Centralized configuration class for game constants.
 */
public class Constants {
    /**
     * Common contract for definitions that name asset files, so a caller can gather the
     * descriptors for a whole screen without knowing which fields hold paths.
     */
    public interface AssetProvider {
        /**
         * Implementations build a new Array on every call, so the caller may keep or change it
         * freely. Null paths are skipped, so an empty Array is a valid result. Duplicate paths are
         * not filtered, and the same file listed twice yields two descriptors.
         */
        com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors();
    }

    /**
     * Cutscene entry stored by name in Constants.cutscenes. It pairs one image path with a
     * duration.
     */
    public static class CutsceneDef implements AssetProvider {
        public String imagePath;
        public float duration;
        /**
         * Returns at most one Texture descriptor. If imagePath is null, the list is empty, and a
         * cutscene definition without an image adds nothing to a load.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (imagePath != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(imagePath, com.badlogic.gdx.graphics.Texture.class));
            return list;
        }
    }
    /**
     * Settings for the main play session. It mixes plain numbers with nested controller
     * definitions and two name-keyed maps, for enemies and world items.
     */
    public static class GameplayController implements AssetProvider {
        public int ppm;
        public int viewportWidth;
        public int viewportHeight;
        public int inventoryViewportWidth;
        public int inventoryViewportHeight;
        public float exitWarningDuration;
        public String warningFontPath;
        public int tabAnimFrames;
        public String level;
        public InventoryController inventoryController;
        public PlayerController playerController;
        public LevelController levelController;
        public HUDDef hud;
        /**
         * Keyed by a string name. Nothing in this file reads the map; the values are EnemyDef
         * instances, each able to list its own assets.
         */
        public HashMap<String, EnemyDef> enemyController;
        public HashMap<String, WorldItemDef> worldItems;
        public CollisionController collisionController;

        /**
         * Only the warning font and, through hud, the HUD assets are gathered here. The nested
         * inventoryController, playerController, enemyController and worldItems definitions add
         * their assets only when their own getAssetDescriptors is called.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            // The warning font is queued as a BitmapFont, so warningFontPath must point at a file
            // that loader type accepts.
            if (warningFontPath != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(warningFontPath, com.badlogic.gdx.graphics.g2d.BitmapFont.class));
            // The HUD's whole list is appended after the font, so the font descriptor always comes
            // first when both are set.
            if (hud != null) list.addAll(hud.getAssetDescriptors());
            return list;
        }
    }

    /**
     * HUD art and layout numbers. The string arrays hold one image per icon state, and the
     * cb-prefixed fields are parallel alternatives to the plain ones.
     */
    public static class HUDDef implements AssetProvider {
        public String[] bgImages;
        public String greenBar;
        public String yellowBar;
        public String redBar;

        public String cbGreenBar;
        public String cbYellowBar;
        public String cbRedBar;
        /**
         * Float added to a threshold elsewhere; this file only stores it.
         */
        public float yellowThresholdAdder;
        public float barInnerPaddingBottom;
        public String[] dashIcons;
        public String[] cbDashIcons;
        public String[] jumpIcons;
        public String[] cbJumpIcons;
        public String[] sizeIcons;
        public String[] cbSizeIcons;
        public float iconWidth;
        public float iconHeight;
        public float padding;
        public float dashOffsetX;
        public float dashOffsetY;
        public float jumpOffsetX;
        public float jumpOffsetY;
        public float sizeOffsetX;
        public float sizeOffsetY;
        public String fontPath;
        public float textSpacing;
        public float textScale;

        /**
         * Collects descriptors in a fixed order: all icon arrays, then the three plain bars, then
         * the font, then the three cb bars. For example, bgImages {"a.png", null, "b.png"} with
         * only greenBar and fontPath set gives a.png, b.png, greenBar (all Texture) and then
         * fontPath (BitmapFont).
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            // The array helper handles both a null array and null entries, so partially filled
            // icon lists are allowed.
            queueStringArray(bgImages, list);
            queueStringArray(dashIcons, list);
            queueStringArray(cbDashIcons, list);
            queueStringArray(jumpIcons, list);
            queueStringArray(cbJumpIcons, list);
            queueStringArray(sizeIcons, list);
            queueStringArray(cbSizeIcons, list);
            
            // Bars are plain Textures. A bar field left null adds no descriptor.
            if (greenBar != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(greenBar, com.badlogic.gdx.graphics.Texture.class));
            if (yellowBar != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(yellowBar, com.badlogic.gdx.graphics.Texture.class));
            if (redBar != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(redBar, com.badlogic.gdx.graphics.Texture.class));
            
            // fontPath is queued as a BitmapFont in the middle of the list, between the plain and
            // cb bar textures.
            if (fontPath != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(fontPath, com.badlogic.gdx.graphics.g2d.BitmapFont.class));
            if (cbGreenBar != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(cbGreenBar, com.badlogic.gdx.graphics.Texture.class));
            if (cbYellowBar != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(cbYellowBar, com.badlogic.gdx.graphics.Texture.class));
            if (cbRedBar != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(cbRedBar, com.badlogic.gdx.graphics.Texture.class));
            
            return list;
        }
        /**
         * Appends one Texture descriptor per non-null path, in array order. A null or empty array
         * leaves list unchanged. It writes into the caller's list rather than returning a new one.
         */
        private void queueStringArray(String[] paths, com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list) {
            if (paths != null) {
                for (String p : paths) {
                    if (p != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(p, com.badlogic.gdx.graphics.Texture.class));
                }
            }
        }
    }

    /**
     * Collision settings. It does not implement AssetProvider, so the HazardDef values in hazards
     * are collected only by calling each one directly.
     */
    public static class CollisionController {
        public int spikeHazardDamage;
        /**
         * Hazard definitions keyed by name. Each HazardDef carries its own damage value alongside
         * the shared spikeHazardDamage.
         */
        public HashMap<String, HazardDef> hazards;
    }

    /**
     * Main menu screen definition: images, one font, two animation atlases, popup sizes, and
     * buttons keyed by name.
     */
    public static class MainMenu implements AssetProvider {
        public String bgImage;
        public String fgImage;
        public String popupBg;
        public String fontPath;
        public float fgWidth;
        public float fgHeight;
        public float buttonVerticalPad;
        public float buttonOffsetX;
        public float buttonOffsetY;
        public float popupWidth;
        public float popupHeight;
        public String tutorialCheckboxOff;
        public String tutorialCheckboxOn;
        public String coverFlipAtlas;
        public float coverFlipFrameDuration;
        public String candleAtlas;
        public float candleFrameDuration;
        public float candleAlpha;
        /**
         * Keyed by button name. Each ButtonDef supplies its own image descriptors.
         */
        public HashMap<String, ButtonDef> buttons;

        /**
         * Screen-level paths come first: four Textures and a BitmapFont, then the two checkbox
         * Textures, then the two TextureAtlases. After that come each button's descriptors.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (bgImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(bgImage, com.badlogic.gdx.graphics.Texture.class));
            if (fgImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(fgImage, com.badlogic.gdx.graphics.Texture.class));
            if (popupBg != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(popupBg, com.badlogic.gdx.graphics.Texture.class));
            if (fontPath != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(fontPath, com.badlogic.gdx.graphics.g2d.BitmapFont.class));
            if (tutorialCheckboxOff != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(tutorialCheckboxOff, com.badlogic.gdx.graphics.Texture.class));
            if (tutorialCheckboxOn != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(tutorialCheckboxOn, com.badlogic.gdx.graphics.Texture.class));
            if (coverFlipAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(coverFlipAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (candleAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(candleAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            
            // A null buttons map is skipped. Button descriptors follow HashMap iteration order,
            // which is not the order the keys were added, so only the set of descriptors is
            // stable, not their positions.
            if (buttons != null) {
                for (ButtonDef b : buttons.values()) list.addAll(b.getAssetDescriptors());
            }
            return list;
        }
    }

    /**
     * Tutorial settings. It carries its own PlayerController and a name-keyed map of NPC
     * definitions.
     */
    public static class TutorialController implements AssetProvider {
        /**
         * Held as a libGDX Array of strings. These entries are not queued as assets by this class.
         */
        public com.badlogic.gdx.utils.Array<String> levels;
        public PlayerController playerController;
        public String font;
        public String keyPromptTexture;
        public float keyPromptWidth;
        public float keyPromptHeight;
        public HashMap<String, NPCDef> npcs;

        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (font != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(font, com.badlogic.gdx.graphics.g2d.BitmapFont.class));
            // Both playerController and its playerAnimations must be non-null for the animation
            // atlases to be queued. The model values in playerController carry no assets.
            if (playerController != null && playerController.playerAnimations != null) list.addAll(playerController.playerAnimations.getAssetDescriptors());
            if (keyPromptTexture != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(keyPromptTexture, com.badlogic.gdx.graphics.Texture.class));
            // A null npcs map is skipped. NPC descriptors come out in HashMap iteration order.
            if (npcs != null) {
                for (NPCDef n : npcs.values()) list.addAll(n.getAssetDescriptors());
            }
            return list;
        }
    }

    /**
     * Settings screen definition: textures, one font, and four animation atlases with their frame
     * durations.
     */
    public static class Settings implements AssetProvider {
        public String bgImage;
        public String fgImage;
        public float fgWidth;
        public float fgHeight;
        public String checkboxOff;
        public String checkboxOn;
        public String fontPath;
        public String muteIcon;
        public String unmuteIcon;
        public String sliderBar;
        public String sliderKnob;
        public String animationAtlas;
        public String backAnimationAtlas;
        public float frameDuration;
        public float labelFontScale;
        public String candleAtlas;
        public float candleFrameDuration;
        public float candleAlpha;
        public String coverFlipAtlas;
        public float coverFlipFrameDuration;

        /**
         * Every string path field in this class is queued. There are eight Textures (with the font
         * placed after the checkboxes as a BitmapFont) and four TextureAtlases, in field order.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (bgImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(bgImage, com.badlogic.gdx.graphics.Texture.class));
            if (fgImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(fgImage, com.badlogic.gdx.graphics.Texture.class));
            if (checkboxOff != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(checkboxOff, com.badlogic.gdx.graphics.Texture.class));
            if (checkboxOn != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(checkboxOn, com.badlogic.gdx.graphics.Texture.class));
            if (fontPath != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(fontPath, com.badlogic.gdx.graphics.g2d.BitmapFont.class));
            if (muteIcon != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(muteIcon, com.badlogic.gdx.graphics.Texture.class));
            if (unmuteIcon != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(unmuteIcon, com.badlogic.gdx.graphics.Texture.class));
            if (sliderBar != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(sliderBar, com.badlogic.gdx.graphics.Texture.class));
            if (sliderKnob != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(sliderKnob, com.badlogic.gdx.graphics.Texture.class));
            if (animationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(animationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (backAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(backAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (candleAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(candleAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (coverFlipAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(coverFlipAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            return list;
        }
    }

    /**
     * Records screen definition: paths, leaderboard size limits, a score weight and nested layout
     * values in ui.
     */
    public static class Records implements AssetProvider {
        public String bgImage;
        public float fgWidth;
        public float fgHeight;
        public float labelFontScale;
        public String fontPath;
        public String tabTitleFontPath;
        /**
         * Stored alongside the asset paths but not turned into a descriptor below, so it is not
         * loaded through this list.
         */
        public String recordsPath;
        public int maxEntries;
        public int leaderboardSize;
        public float scoreDamageWeight;
        public RecordsUi ui;
        public String candleAtlas;
        public float candleFrameDuration;
        public float candleAlpha;
        public String coverFlipAtlas;
        public float coverFlipFrameDuration;
        public String pageFlipAtlas;
        public float pageFlipFrameDuration;

        /**
         * Queues the background Texture, the BitmapFont and three TextureAtlases (candle, cover
         * flip and page flip). The nested ui holds only numbers and adds nothing.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (bgImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(bgImage, com.badlogic.gdx.graphics.Texture.class));
            if (fontPath != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(fontPath, com.badlogic.gdx.graphics.g2d.BitmapFont.class));
            if (candleAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(candleAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (coverFlipAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(coverFlipAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (pageFlipAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(pageFlipAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            return list;
        }
    }

    /** Layout tuning values for the records screen. */
    public static class RecordsUi {
        /**
         * Plain layout numbers. This class does not implement AssetProvider and holds no paths.
         */
        public int viewportWidth;
        public int viewportHeight;
        public float historySpacerPadBottom;
        public float underlineHeight;
        public float underlinePadTop;
        public float historyTabPadTop;
        public float tabRowSecondColumnPadLeft;
        public float tabRowSecondColumnPadRight;
        public float backZoneWidth;
        public float backZoneHeight;
        public float backPadLeftExtra;
        public float backPadBottomExtra;
        public float recordContentPadTop;
        public float recordRowPadBottom;
        public float leftPagePadLeft;
        public float rightPagePadLeft;
        public float leftPageWidthTrim;
        public float rightPageWidthTrim;
    }

    /**
     * Game over screen: two images, name-keyed buttons, and font scale values.
     */
    public static class GameOver implements AssetProvider {
        public String bgImage;
        public String fgImage;
        public float fgWidth;
        public float fgHeight;
        public float buttonVerticalPad;
        public HashMap<String, ButtonDef> buttons;
        public String fontPath;
        public float titleFontScale;
        public float subtitleFontScale;

        /**
         * Queues the two images, then all button images. A screen with neither set returns an
         * empty list.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (bgImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(bgImage, com.badlogic.gdx.graphics.Texture.class));
            if (fgImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(fgImage, com.badlogic.gdx.graphics.Texture.class));
            // Button descriptors are appended in HashMap iteration order. A null map is skipped.
            if (buttons != null) {
                for (ButtonDef b : buttons.values()) list.addAll(b.getAssetDescriptors());
            }
            return list;
        }
    }

    /**
     * Pause overlay definition: one background image and name-keyed buttons.
     */
    public static class PauseMenu implements AssetProvider {
        public String bgImage;
        public HashMap<String, ButtonDef> buttons;

        /**
         * Builds the list in the same way as GameOver: background first, then every button's
         * descriptors.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (bgImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(bgImage, com.badlogic.gdx.graphics.Texture.class));
            if (buttons != null) {
                for (ButtonDef b : buttons.values()) list.addAll(b.getAssetDescriptors());
            }
            return list;
        }
    }

    /**
     * One button: inactive and active images, their cb alternatives, a size and a position.
     */
    public static class ButtonDef implements AssetProvider {
        public String inactiveImage;
        public String activeImage;
        public float width;
        public float height;
        public String cbInactiveImage;
        public String cbActiveImage;
        public float x;
        public float y;

        /**
         * Returns up to four Texture descriptors in the order inactive, active, cb inactive, cb
         * active. Unset images are left out, so a button with only inactiveImage yields one
         * descriptor.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (inactiveImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(inactiveImage, com.badlogic.gdx.graphics.Texture.class));
            if (activeImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(activeImage, com.badlogic.gdx.graphics.Texture.class));
            if (cbInactiveImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(cbInactiveImage, com.badlogic.gdx.graphics.Texture.class));
            if (cbActiveImage != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(cbActiveImage, com.badlogic.gdx.graphics.Texture.class));
            return list;
        }
    }

    /**
     * Two timing values. There are no asset paths, so it is not an AssetProvider.
     */
    public static class LevelController {
        public float crumbleDuration;
        public float respawnDuration;
    }

    /**
     * Inventory grid settings: grid dimensions, pixel metrics for placing cells on the UI
     * textures, alpha values, and regeneration timings.
     */
    public static class InventoryController implements AssetProvider {
        public int gridRows;
        public int gridCols;
        public int layoutLCutoutShortEnd;
        public float emptyCellBias;
        public float gridPadding;
        public float gridGap;
        /**
         * Declared as a float even though its name reads like a count. Callers convert it as
         * needed.
         */
        public float maxNearbyTiles;
        public float gridInsetLeftPx;
        public float gridInsetTopPx;
        public float gridSizePx;
        public float gridInnerCellPx;
        public float gridCellStepPx;
        public String texture;
        public String damageTexture;
        public String standardUI;
        public String smallUI;
        public String largeUI;
        public String nearbyUI;
        public int nearbyBarCells;
        public float powerupHighlightWidthScale;
        public float powerupHighlightA;
        public float layoutPreviewA;
        public float regenerationInterval;
        public float regenerationDelay;

        /**
         * Queues up to six Textures: texture, damageTexture, then the standard, small, large and
         * nearby UI images.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (texture != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(texture, com.badlogic.gdx.graphics.Texture.class));
            if (damageTexture != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(damageTexture, com.badlogic.gdx.graphics.Texture.class));
            if (standardUI != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(standardUI, com.badlogic.gdx.graphics.Texture.class));
            if (smallUI != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(smallUI, com.badlogic.gdx.graphics.Texture.class));
            if (largeUI != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(largeUI, com.badlogic.gdx.graphics.Texture.class));
            if (nearbyUI != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(nearbyUI, com.badlogic.gdx.graphics.Texture.class));
            return list;
        }
    }

    /**
     * Groups the player's physics values with its animation definitions. Only playerAnimations
     * carries assets.
     */
    public static class PlayerController {
        public PlayerModel playerModel;
        public PlayerAnimations playerAnimations;
    }

    /**
     * Player movement, combat and sizing values. It has no asset paths.
     */
    public static class PlayerModel {
        public float speed;
        public float jumpForce;
        public float dashSpeed;
        public float dashCooldown;
        public float dashDuration;
        public float spriteScale;
        public int drawWidth;
        public int drawHeight;
        public float iframesDuration;
        public float hitboxWidthScale;
        public float hurtboxHeightScale;
        public float hurtboxWidthScale;
        public float knockbackForceX;
        public float knockbackForceY;
        public float coyoteTime;
    }

    /**
     * One TextureAtlas path and one frame duration per player action.
     */
    public static class PlayerAnimations implements AssetProvider {
        public String walkAnimationAtlas;
        public float walkFrameDuration;
        public String jumpAnimationAtlas;
        public float jumpFrameDuration;
        public String idleAnimationAtlas;
        public float idleFrameDuration;
        public String dashAnimationAtlas;
        public float dashFrameDuration;
        public String pickupAnimationAtlas;
        public float pickupFrameDuration;
        public String hurtAnimationAtlas;
        public float hurtFrameDuration;
        public String deathAnimationAtlas;
        public float deathFrameDuration;

        /**
         * Queues each non-null atlas in the order walk, jump, idle, dash, pickup, hurt, death.
         * Frame durations are not part of the descriptors.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (walkAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(walkAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (jumpAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(jumpAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (idleAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(idleAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (dashAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(dashAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (pickupAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(pickupAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (hurtAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(hurtAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (deathAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(deathAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            return list;
        }
    }

    /**
     * One enemy type, stored by name in GameplayController.enemyController. It has stats, up to
     * three textures and an animation atlas.
     */
    public static class EnemyDef implements AssetProvider {
        public int damage;
        /**
         * Kept as a raw string. This file does not check its value.
         */
        public String movementType;
        public float speed;
        public int width;
        public int height;
        public String texture;
        public String trailTexture;
        public String webTexture;
        public float spriteScale;
        public float detectionRadius;
        public String animationAtlas;
        public float frameDuration;
        public boolean nativelyFacesLeft;
        public float searchDistance;
        /**
         * The only field in this file with a non-zero initial value. A definition that never
         * assigns it gets 1.0 instead of 0.
         */
        public float hitboxScale = 1.0f;

        /**
         * Queues texture, trailTexture and webTexture as Textures, then animationAtlas as a
         * TextureAtlas. Any of these may be null and skipped.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (texture != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(texture, com.badlogic.gdx.graphics.Texture.class));
            if (trailTexture != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(trailTexture, com.badlogic.gdx.graphics.Texture.class));
            if (webTexture != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(webTexture, com.badlogic.gdx.graphics.Texture.class));
            if (animationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(animationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            return list;
        }
    }

    /**
     * An NPC stored by name in TutorialController.npcs: an idle atlas, a textbox image, an
     * interaction range and a size.
     */
    public static class NPCDef implements AssetProvider {
        public String idleAnimationAtlas;
        public float idleFrameDuration;
        public String textboxTexture;
        public float interactionRange;
        public float width;
        public float height;

        /**
         * Returns at most two descriptors: the idle TextureAtlas, then the textbox Texture.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (idleAnimationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(idleAnimationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            if (textboxTexture != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(textboxTexture, com.badlogic.gdx.graphics.Texture.class));
            return list;
        }
    }

    /**
     * An item definition stored by name in GameplayController.worldItems. It has icons, a boolean
     * shape grid, a level, and names of other items in splitsInto and mergesInto.
     */
    public static class WorldItemDef implements AssetProvider {
        public String type;
        public String icon;
        public String cbIcon;
        public String cbInWorldIcon;
        public String inWorldIcon;
        /**
         * A two-dimensional boolean grid. Its dimensions are whatever the assigned value holds,
         * and nothing here checks them.
         */
        public boolean[][] shape;
        public int level;
        public float scale;
        /**
         * Stored as a name, not as a reference. This class does not check that the name exists in
         * any map.
         */
        public String splitsInto;
        public String mergesInto;
        public float respawnTime;
        public String[] rotatedIcons;
        public String[] cbRotatedIcons;

        /**
         * Queues four single icons, then each rotated icon, then each cb rotated icon, all as
         * Textures. For example, rotatedIcons {"r0", "r1"} with only icon set gives three
         * descriptors: icon, r0, r1.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (icon != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(icon, com.badlogic.gdx.graphics.Texture.class));
            if (cbIcon != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(cbIcon, com.badlogic.gdx.graphics.Texture.class));
            if (cbInWorldIcon != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(cbInWorldIcon, com.badlogic.gdx.graphics.Texture.class));
            if (inWorldIcon != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(inWorldIcon, com.badlogic.gdx.graphics.Texture.class));
            // Null arrays and null entries are skipped, so the rotated icon lists may be partly
            // filled.
            if (rotatedIcons != null) {
                for (String p : rotatedIcons) {
                    if (p != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(p, com.badlogic.gdx.graphics.Texture.class));
                }
            }
            if (cbRotatedIcons != null) {
                for (String p : cbRotatedIcons) {
                    if (p != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(p, com.badlogic.gdx.graphics.Texture.class));
                }
            }
            return list;
        }
    }

    /**
     * A hazard's animation atlas, frame duration and damage, stored by name in
     * CollisionController.hazards.
     */
    public static class HazardDef implements AssetProvider {
        public String animationAtlas;
        public float frameDuration;
        public int damage;

        /**
         * Returns at most one TextureAtlas descriptor. The damage and frame duration are not part
         * of it.
         */
        @Override
        public com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> getAssetDescriptors() {
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.assets.AssetDescriptor<?>> list = new com.badlogic.gdx.utils.Array<>();
            if (animationAtlas != null) list.add(new com.badlogic.gdx.assets.AssetDescriptor<>(animationAtlas, com.badlogic.gdx.graphics.g2d.TextureAtlas.class));
            return list;
        }
    }

    /**
     * Root entries for each screen or controller. Each stays null until it is assigned, so code
     * reading them must not assume they are set.
     */
    public GameplayController gameplayController;
    public MainMenu mainMenu;
    public Settings settings;
    public Records records;
    public GameOver gameover;
    public TutorialController tutorialController;
    public PauseMenu pauseMenu;
    /**
     * Cutscene definitions keyed by name. Each CutsceneDef supplies its own image descriptor when
     * asked.
     */
    public HashMap<String, CutsceneDef> cutscenes;
}
