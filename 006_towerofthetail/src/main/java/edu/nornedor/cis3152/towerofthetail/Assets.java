/*
 * Wraps one libGDX AssetManager that queues and loads the game's sounds, music, a FreeType font,
 * level maps and the assets each configured provider declares. loadGlobalAssets only queues work.
 * The caller then drives loading frame by frame through update and getProgress, or blocks in the
 * Sync methods and loadLevel, which call finishLoading. The getters then read from the same
 * manager, and AssetManager.get throws if an asset is not yet loaded. Only one level map is kept
 * at a time.
 */
package edu.nornedor.cis3152.towerofthetail;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import edu.nornedor.cis3152.towerofthetail.level.TowerMap;
import edu.nornedor.cis3152.towerofthetail.level.TowerMapLoader;

import java.util.Collection;

public class Assets implements Disposable {
    /**
     * Holds every asset this class loads. Assets are reference-counted, so loading the same file
     * twice needs two unloads before it is released.
     */
    private final AssetManager manager;
    /**
     * Stays null until the first loadLevel call. getCurrentLevel dereferences it, so calling that
     * method earlier throws a NullPointerException.
     */
    private AssetDescriptor<TowerMap> currentLevelDescriptor;

    /**
     * Declaring a descriptor here does not load it. Each one must also be passed to manager.load
     * in loadGlobalAssets before get can return it.
     */
    public static class Audio {
        public static final AssetDescriptor<Sound> TRINKET_PICKUP = new AssetDescriptor<>("sounds/trinket_pickup.wav", Sound.class);
        public static final AssetDescriptor<Sound> POWERUP_PICKUP = new AssetDescriptor<>("sounds/powerup_pickup.wav", Sound.class);
        public static final AssetDescriptor<Sound> HURT = new AssetDescriptor<>("sounds/squeak.wav", Sound.class);
        public static final AssetDescriptor<Sound> FALLING = new AssetDescriptor<>("sounds/falling.mp3", Sound.class);
        public static final AssetDescriptor<Sound> RUNNING = new AssetDescriptor<>("sounds/running.mp3", Sound.class);
        /**
         * Soundtracks use Music, which libGDX streams, rather than Sound, which is decoded fully
         * into memory.
         */
        public static final AssetDescriptor<Music> LIBRARY_SOUNDTRACK = new AssetDescriptor<>("sounds/library_soundtrack.mp3", Music.class);
        public static final AssetDescriptor<Music> GREENHOUSE_SOUNDTRACK = new AssetDescriptor<>("sounds/greenhouse_soundtrack.mp3", Music.class);
        public static final AssetDescriptor<Music> LOBBY_SOUNDTRACK = new AssetDescriptor<>("sounds/lobby_soundtrack.mp3", Music.class);
        public static final AssetDescriptor<Music> MAIN_MENU_SOUNDTRACK = new AssetDescriptor<>("sounds/main_menu_soundtrack.mp3", Music.class);
        public static final AssetDescriptor<Sound> JUMP = new AssetDescriptor<>("sounds/jump.mp3", Sound.class);
        public static final AssetDescriptor<Sound> THUD = new AssetDescriptor<>("sounds/thud.mp3", Sound.class);
        public static final AssetDescriptor<Sound> HEAL = new AssetDescriptor<>("sounds/heal.mp3", Sound.class);
        public static final AssetDescriptor<Sound> EXIT = new AssetDescriptor<>("sounds/exit.mp3", Sound.class);
        public static final AssetDescriptor<Sound> DASH = new AssetDescriptor<>("sounds/dash.mp3", Sound.class);
        public static final AssetDescriptor<Sound> MERGE = new AssetDescriptor<>("sounds/combine.wav", Sound.class);
        public static final AssetDescriptor<Sound> SMALLENING = new AssetDescriptor<>("sounds/smallening.wav", Sound.class);
        public static final AssetDescriptor<Sound> BIGGENING = new AssetDescriptor<>("sounds/biggening.wav", Sound.class);

        public static final AssetDescriptor<Sound> FIREBUG = new AssetDescriptor<>("sounds/firebug.wav", Sound.class);
        public static final AssetDescriptor<Sound> DUSTBUNNY = new AssetDescriptor<>("sounds/dust_bunny.wav", Sound.class);
        public static final AssetDescriptor<Sound> SPIDER = new AssetDescriptor<>("sounds/spider.wav", Sound.class);
        public static final AssetDescriptor<Sound> AUTOEQUIP_FAIL = new AssetDescriptor<>("sounds/autoequip_fail.mp3", Sound.class);
        public static final AssetDescriptor<Sound> BAT = new AssetDescriptor<>("sounds/bat.mp3", Sound.class);
        public static final AssetDescriptor<Sound> SLIME_SNAIL = new AssetDescriptor<>("sounds/slimeSnail.mp3", Sound.class);
    }

    public Assets() {
        // The TowerMap loader and the FreeType loaders must be registered before any load call
        // that needs them, so the constructor does this first.
        manager = new AssetManager();
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        manager.setLoader(TowerMap.class, new TowerMapLoader(resolver));
        // FreetypeFontLoader loads a FreeTypeFontGenerator as a dependency, so it needs this
        // loader registered too.
        manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // The loader is bound only to the ".ttf" suffix. Other BitmapFont files, such as .fnt,
        // still use the default loader.
        manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
    }

    /**
     * Queues without loading. The nullable sections are skipped, but gameplayController, its
     * inventoryController, playerController.playerAnimations and collisionController are
     * dereferenced directly, so any of them being null throws a NullPointerException.
     */
    public void loadGlobalAssets(Constants data) {
        if (data.mainMenu != null) {
            for (AssetDescriptor<?> d : data.mainMenu.getAssetDescriptors()) {
                manager.load(d);
            }
        }
        if (data.tutorialController != null) {
            for (AssetDescriptor<?> d : data.tutorialController.getAssetDescriptors()) {
                manager.load(d);
            }
        }
        Constants.GameplayController g = data.gameplayController;
        for (AssetDescriptor<?> d : g.getAssetDescriptors()) {
            manager.load(d);
        }
        for (AssetDescriptor<?> d : g.inventoryController.getAssetDescriptors()) {
            manager.load(d);
        }
        for (AssetDescriptor<?> d : g.playerController.playerAnimations.getAssetDescriptors()) {
            manager.load(d);
        }
        if (data.settings != null) {
            for (AssetDescriptor<?> d : data.settings.getAssetDescriptors()) {
                manager.load(d);
            }
        }

        if (data.records != null) {
            for (AssetDescriptor<?> d : data.records.getAssetDescriptors()) {
                manager.load(d);
            }
        }

        if (data.gameover != null) {
            for (AssetDescriptor<?> d : data.gameover.getAssetDescriptors()) {
                manager.load(d);
            }
        }

        if (data.pauseMenu != null) {
            for (AssetDescriptor<?> d : data.pauseMenu.getAssetDescriptors()) {
                manager.load(d);
            }
        }

        // These sections are maps, and only their values provide descriptors. The keys are
        // ignored.
        if (g.enemyController != null) {
            queueProviders(g.enemyController.values());
        }
        if (g.worldItems != null) {
            queueProviders(g.worldItems.values());
        }
        if (g.collisionController.hazards != null) {
            queueProviders(g.collisionController.hazards.values());
        }
        if (data.cutscenes != null) {
            queueProviders(data.cutscenes.values());
        }

        // Audio.
        manager.load(Audio.HURT);
        manager.load(Audio.TRINKET_PICKUP);
        manager.load(Audio.POWERUP_PICKUP);
        manager.load(Audio.FALLING);
        manager.load(Audio.RUNNING);
        manager.load(Audio.LIBRARY_SOUNDTRACK);
        manager.load(Audio.GREENHOUSE_SOUNDTRACK);
        manager.load(Audio.LOBBY_SOUNDTRACK);
        manager.load(Audio.MAIN_MENU_SOUNDTRACK);
        manager.load(Audio.JUMP);
        manager.load(Audio.THUD);
        manager.load(Audio.HEAL);
        manager.load(Audio.EXIT);
        manager.load(Audio.DASH);
        manager.load(Audio.MERGE);
        manager.load(Audio.SMALLENING);
        manager.load(Audio.BIGGENING);
        manager.load(Audio.FIREBUG);
        manager.load(Audio.DUSTBUNNY);
        manager.load(Audio.SPIDER);
        manager.load(Audio.AUTOEQUIP_FAIL);
        manager.load(Audio.BAT);
        manager.load(Audio.SLIME_SNAIL);


        // Fonts.
        FreeTypeFontGenerator.FreeTypeFontParameter pixelScriptParams =
                new FreeTypeFontGenerator.FreeTypeFontParameter();
        FreetypeFontLoader.FreeTypeFontLoaderParameter pixelScriptLoaderParams =
                new FreetypeFontLoader.FreeTypeFontLoaderParameter();

        // The generator file and the asset key at the load call are the same path. The key must
        // end in ".ttf" to reach the loader registered for BitmapFont.
        pixelScriptLoaderParams.fontFileName = "PixelScriptRegular.ttf";
        // FreeType sizes are in pixels, so glyphs are rasterized 30 pixels high, in white.
        pixelScriptParams.size = 30;
        pixelScriptParams.color = Color.WHITE;
        pixelScriptLoaderParams.fontParameters = pixelScriptParams;


        manager.load("PixelScriptRegular.ttf", BitmapFont.class, pixelScriptLoaderParams);
    }

    /**
     * When two providers share a file, it is queued twice and its reference count ends at two.
     */
    private void queueProviders(Collection<? extends Constants.AssetProvider> providers) {
        for (Constants.AssetProvider p : providers) {
            Array<AssetDescriptor<?>> descriptors = p.getAssetDescriptors();
            for (AssetDescriptor<?> descriptor : descriptors) {
                manager.load(descriptor);
            }
        }
    }

    /**
     * Unloads the previous level by file name before queuing the new one. For example, after
     * loadLevel("a") then loadLevel("b"), "a" is released and "b" is loaded. Passing the same name
     * again unloads it and then rereads it from disk.
     */
    public void loadLevel(String levelFileName) {
        if (currentLevelDescriptor != null) {
            manager.unload(currentLevelDescriptor.fileName);
        }

        TowerMapLoader.Parameters params = new TowerMapLoader.Parameters();
        currentLevelDescriptor = new AssetDescriptor<>(
                levelFileName,
                TowerMap.class,
                params
        );

        manager.load(currentLevelDescriptor);
        // Blocks until the whole queue is done, including any global assets still pending, not
        // only the level.
        manager.finishLoading();
    }

    public TowerMap getCurrentLevel() {
        // Returns null if the map is not loaded, such as after something else unloaded the same
        // file name.
        if (manager.isLoaded(currentLevelDescriptor.fileName)) {
            return manager.get(currentLevelDescriptor);
        }
        return null;
    }

    public <T> T get(AssetDescriptor<T> asset) {
        // Throws if the asset is not loaded, so only call it after update returns true or after a
        // blocking load.
        return manager.get(asset);
    }

    public Texture getTexture(String filename) {
        return manager.get(filename, Texture.class);
    }

    public BitmapFont getFont(String filename) {
        // The key is the path passed to load, for example "PixelScriptRegular.ttf" for the global
        // font.
        return manager.get(filename, BitmapFont.class);
    }

    public TextureAtlas getTextureAtlas(String filename) {
        return manager.get(filename, TextureAtlas.class);
    }

    @Override
    public void dispose() {
        // Disposes every asset the manager holds, so nothing fetched through this class may be
        // used afterwards.
        manager.dispose();
    }

    /**
     * The isLoaded check avoids the exception AssetManager.unload throws for a name it does not
     * know. Assets still only queued are skipped and will finish loading. For a file shared with
     * another provider, unload only lowers its reference count, so the other provider keeps it.
     */
    public void unloadAssetProvider(Constants.AssetProvider provider) {
        if (provider == null) return;

        Array<AssetDescriptor<?>> descriptors = provider.getAssetDescriptors();
        for (AssetDescriptor<?> descriptor : descriptors) {
            if (manager.isLoaded(descriptor.fileName)) {
                manager.unload(descriptor.fileName);
            }
        }
    }

    public void loadAssetProviderSync(Constants.AssetProvider provider) {
        if (provider == null) return;

        Array<AssetDescriptor<?>> descriptors = provider.getAssetDescriptors();
        for (AssetDescriptor<?> descriptor : descriptors) {
            manager.load(descriptor);
        }
        // Blocks until all queued work is done, not just this provider's descriptors.
        manager.finishLoading();
    }

    /**
     * Loads these two assets synchronously before anything else, so a loading screen can draw
     * while update works through the rest. A fontPath ending in ".ttf" goes to the FreeType
     * loader. Any other font path uses the default BitmapFont loader.
     */
    public void loadLoadingScreenAssetsSync(String fontPath, String walkPath) {
        manager.load(walkPath, TextureAtlas.class);
        manager.load(fontPath, BitmapFont.class);
        manager.finishLoading();
    }

    public boolean update() {
        // Runs one slice of loading work. It returns true once the queue is empty and everything
        // is loaded, so the caller keeps calling it each frame until then.
        return manager.update();
    }

    public float getProgress() {
        // Returns a fraction from 0 to 1 of the queued assets that have finished loading.
        return manager.getProgress();
    }
}
