/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * An AssetManager driven by a JSON directory file:
 *   { "textures": { "key": "path.png",
 *                   "key2": { "file": "path.png", "atlas": { "region": [x, y, w, h] },
 *                             "sprite": { "sheet": { "rows": 1, "cols": 8, "size": 8 } } } },
 *     "fonts": { "key": { "file": "x.ttf", "size": 20 }, "key3": "x.fnt" },
 *     "jsons": {...}, "music": {...}, "sounds": {...}, "soundeffects": {...},
 *     "sfxsounds": {...}, "sfxmusic": {...} }
 * loadAssets queues every entry; getEntry(key, type) answers the loaded asset
 * for that key of that type, or null. Regions are asked for as "key2.region"
 * and sprite sheets as "key2.sheet"; they are built from the loaded texture.
 */
package edu.nornedor.gdiac.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import edu.nornedor.gdiac.audio.SoundEffect;
import edu.nornedor.gdiac.graphics.SpriteSheet;
import games.spooky.gdx.sfx.SfxMusic;
import games.spooky.gdx.sfx.SfxMusicLoader;
import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.SfxSoundLoader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AssetDirectory extends AssetManager {
    /** One queued file: its asset name and type */
    private static final class Item {
        final String name;
        final Class<?> type;
        final AssetLoaderParameters<?> params;

        Item(String name, Class<?> type, AssetLoaderParameters<?> params) {
            this.name = name;
            this.type = type;
            this.params = params;
        }
    }

    /** A region or sheet to cut from a texture entry */
    private static final class Piece {
        final String texture;
        final JsonValue spec;

        Piece(String texture, JsonValue spec) {
            this.texture = texture;
            this.spec = spec;
        }
    }

    private final JsonValue directory;
    /** Keys of each type, to the queued item */
    private final Map<Class<?>, Map<String, Item>> entries = new HashMap<>();
    private final Map<String, Piece> regions = new HashMap<>();
    private final Map<String, Piece> sheets = new HashMap<>();
    private final Map<String, Object> built = new HashMap<>();
    private final Map<String, Item> queued = new LinkedHashMap<>();

    /** Reads the directory file (an internal path); nothing is loaded yet */
    public AssetDirectory(String file) {
        super(new InternalFileHandleResolver());
        FileHandleResolver resolver = getFileHandleResolver();
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        setLoader(BitmapFont.class, ".otf", new FreetypeFontLoader(resolver));
        setLoader(JsonValue.class, new JsonLoader(resolver));
        setLoader(SoundEffect.class, new SoundEffectLoader(resolver));
        setLoader(SfxSound.class, new SfxSoundLoader(resolver));
        setLoader(SfxMusic.class, new SfxMusicLoader(resolver));
        directory = new JsonReader().parse(Gdx.files.internal(file));
        readDirectory();
    }

    private void readDirectory() {
        for (JsonValue section = directory.child; section != null; section = section.next) {
            String name = section.name == null ? "" : section.name;
            switch (name) {
                case "textures": readTextures(section); break;
                case "fonts": readFonts(section); break;
                case "jsons": readPlain(section, JsonValue.class); break;
                case "music": readPlain(section, Music.class); break;
                case "sounds": readPlain(section, Sound.class); break;
                case "soundeffects": readPlain(section, SoundEffect.class); break;
                case "sfxsounds": readPlain(section, SfxSound.class); break;
                case "sfxmusic": readPlain(section, SfxMusic.class); break;
                default: break;
            }
        }
    }

    private static String fileOf(JsonValue entry) {
        return entry.isString() ? entry.asString() : entry.getString("file", null);
    }

    private void put(Class<?> type, String key, Item item) {
        entries.computeIfAbsent(type, t -> new HashMap<>()).put(key, item);
        queued.putIfAbsent(item.name + "|" + type.getName(), item);
    }

    private void readPlain(JsonValue section, Class<?> type) {
        for (JsonValue e = section.child; e != null; e = e.next) {
            String file = fileOf(e);
            if (file != null) put(type, e.name, new Item(file, type, null));
        }
    }

    private void readTextures(JsonValue section) {
        for (JsonValue e = section.child; e != null; e = e.next) {
            String file = fileOf(e);
            if (file == null) continue;
            TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
            params.minFilter = Texture.TextureFilter.Linear;
            params.magFilter = Texture.TextureFilter.Linear;
            put(Texture.class, e.name, new Item(file, Texture.class, params));
            if (e.isObject()) {
                JsonValue atlas = e.get("atlas");
                if (atlas != null) {
                    for (JsonValue r = atlas.child; r != null; r = r.next) {
                        regions.put(e.name + "." + r.name, new Piece(e.name, r));
                    }
                }
                JsonValue sprite = e.get("sprite");
                if (sprite != null) {
                    for (JsonValue s = sprite.child; s != null; s = s.next) {
                        sheets.put(e.name + "." + s.name, new Piece(e.name, s));
                    }
                }
            }
        }
    }

    private void readFonts(JsonValue section) {
        for (JsonValue e = section.child; e != null; e = e.next) {
            String file = fileOf(e);
            if (file == null) continue;
            String lower = file.toLowerCase();
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                FreetypeFontLoader.FreeTypeFontLoaderParameter params = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
                params.fontFileName = file;
                params.fontParameters.size = e.isObject() ? e.getInt("size", 16) : 16;
                params.fontParameters.minFilter = Texture.TextureFilter.Linear;
                params.fontParameters.magFilter = Texture.TextureFilter.Linear;
                // one asset name a key, so one file can be rasterised at several sizes
                String name = "fonts@" + e.name + "@" + params.fontParameters.size + lower.substring(lower.length() - 4);
                put(BitmapFont.class, e.name, new Item(name, BitmapFont.class, params));
            } else {
                put(BitmapFont.class, e.name, new Item(file, BitmapFont.class, null));
            }
        }
    }

    /** Queues every entry of the directory (loading advances in update or finishLoading) */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadAssets() {
        for (Item item : queued.values()) {
            load(item.name, (Class) item.type, (AssetLoaderParameters) item.params);
        }
    }

    /** Unloads everything loadAssets queued */
    public void unloadAssets() {
        built.clear();
        for (Item item : queued.values()) {
            if (contains(item.name, item.type)) {
                try {
                    unload(item.name);
                } catch (RuntimeException e) {
                    // already gone
                }
            }
        }
    }

    /** The loaded asset for the key of that type, or null */
    @SuppressWarnings("unchecked")
    public <T> T getEntry(String key, Class<T> type) {
        if (key == null || type == null) return null;
        if (type == SpriteSheet.class) {
            return (T) sheet(key);
        }
        if (type == TextureRegion.class) {
            Object region = region(key);
            if (region == null) region = sheet(key);
            if (region == null) {
                Texture texture = loaded(key, Texture.class);
                if (texture != null) region = built.computeIfAbsent("texture:" + key, k -> new TextureRegion(texture));
            }
            return (T) region;
        }
        return loaded(key, type);
    }

    private <T> T loaded(String key, Class<T> type) {
        Map<String, Item> map = entries.get(type);
        Item item = map == null ? null : map.get(key);
        if (item == null) return null;
        // An entry still queued is finished now (a caller may stop calling update early)
        if (!isLoaded(item.name, type) && contains(item.name)) finishLoadingAsset(item.name);
        if (!isLoaded(item.name, type)) return null;
        return get(item.name, type);
    }

    private TextureRegion region(String key) {
        Object done = built.get("region:" + key);
        if (done != null) return (TextureRegion) done;
        Piece piece = regions.get(key);
        if (piece == null) return null;
        Texture texture = loaded(piece.texture, Texture.class);
        if (texture == null) return null;
        JsonValue r = piece.spec;
        TextureRegion region;
        if (r.isArray() && r.size >= 4) {
            region = new TextureRegion(texture, r.getInt(0), r.getInt(1), r.getInt(2), r.getInt(3));
        } else {
            region = new TextureRegion(texture);
        }
        built.put("region:" + key, region);
        return region;
    }

    private SpriteSheet sheet(String key) {
        Object done = built.get("sheet:" + key);
        if (done != null) return (SpriteSheet) done;
        Piece piece = sheets.get(key);
        if (piece == null) return null;
        Texture texture = loaded(piece.texture, Texture.class);
        if (texture == null) return null;
        JsonValue s = piece.spec;
        int rows = s.getInt("rows", 1);
        int cols = s.getInt("cols", 1);
        int size = s.getInt("size", rows * cols);
        SpriteSheet sheet = new SpriteSheet(texture, rows, cols, size);
        built.put("sheet:" + key, sheet);
        return sheet;
    }

    /** Reads a JSON file into a JsonValue */
    private static final class JsonLoader extends SynchronousAssetLoader<JsonValue, JsonLoader.Parameters> {
        static final class Parameters extends AssetLoaderParameters<JsonValue> {
        }

        JsonLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public JsonValue load(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
            return new JsonReader().parse(file);
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameters parameter) {
            return null;
        }
    }

    /** Loads a sound file into a SoundEffect that knows its length */
    private static final class SoundEffectLoader extends AsynchronousAssetLoader<SoundEffect, SoundEffectLoader.Parameters> {
        static final class Parameters extends AssetLoaderParameters<SoundEffect> {
        }

        SoundEffectLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
        }

        @Override
        public SoundEffect loadSync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
            Sound sound = Gdx.audio.newSound(file);
            return new SoundEffect(sound, durationOf(sound));
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameters parameter) {
            return null;
        }
    }

    /** The clip length when the audio backend knows it, else a long time */
    private static float durationOf(Sound sound) {
        try {
            Object d = sound.getClass().getMethod("duration").invoke(sound);
            if (d instanceof Float && (Float) d > 0) return (Float) d;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // unknown
        }
        return Float.POSITIVE_INFINITY;
    }
}
