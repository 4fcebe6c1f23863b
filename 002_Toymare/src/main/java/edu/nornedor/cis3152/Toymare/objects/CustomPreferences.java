package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A small key-value store kept in one JSON file (a local path such as save/ToymareStars.json).
 * As with libGDX Preferences, every store of one file shares the same values: the file is read
 * by the first of them, and changes stay in memory until flush writes them.
 * Whole numbers always come back as Integer, also after a restart.
 */
public class CustomPreferences {
    /** The values of each file read so far, by absolute path */
    private static final Map<String, Map<String, Object>> OPEN = new HashMap<>();

    private final String path;
    private final Map<String, Object> values;

    public CustomPreferences(String path) {
        this.path = path;
        FileHandle file = Gdx.files.local(path);
        // Stores are keyed by absolute path, so two relative paths that resolve to the same file
        // share one map.
        String key = file.file().getAbsolutePath();
        Map<String, Object> open = OPEN.get(key);
        this.values = (open != null) ? open : new LinkedHashMap<>();
        OPEN.put(key, values);
        // Only the first store of a file reads it. Later stores see its values in memory,
        // including changes not yet flushed. A missing file starts empty.
        if (open != null || !file.exists()) {
            return;
        }
        try {
            JsonValue root = new JsonReader().parse(file);
            // An empty or broken file counts as no saved values.
            if (root == null || !root.isObject()) {
                return;
            }
            for (JsonValue entry = root.child; entry != null; entry = entry.next) {
                if (entry.isBoolean()) {
                    values.put(entry.name, entry.asBoolean());
                } else if (entry.isLong()) {
                    // Whole numbers are read as Integer so a value compares the same before and
                    // after a restart.
                    values.put(entry.name, entry.asInt());
                } else if (entry.isDouble()) {
                    // Decimals come back as Float, though flush writes them at double precision.
                    values.put(entry.name, entry.asFloat());
                } else if (entry.isString()) {
                    values.put(entry.name, entry.asString());
                }
            }
        } catch (Exception e) {
            // Values read before the error stay in the map.
            Gdx.app.error("CustomPreferences", "Could not read " + path + ": " + e.getMessage());
        }
    }

    /**
     * This is a live view of the map that every store of this file shares.
     */
    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = values.get(key);
        return (value instanceof Boolean) ? (Boolean) value : defValue;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Empties the values in memory, for every store of this file; the file keeps its contents
     * until the next flush.
     */
    public void clear() {
        values.clear();
    }

    /**
     * Writes every value to the file, creating the folder if needed.
     */
    public void flush() {
        JsonValue root = new JsonValue(JsonValue.ValueType.object);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            JsonValue child;
            if (v instanceof Boolean) {
                child = new JsonValue((Boolean) v);
            } else if (v instanceof Integer || v instanceof Long) {
                // Integer and Long both go out as JSON whole numbers and are read back as Integer.
                child = new JsonValue(((Number) v).longValue());
            } else if (v instanceof Number) {
                child = new JsonValue(((Number) v).doubleValue());
            } else {
                // Anything else is saved as its text. A null value becomes the string "null".
                child = new JsonValue(String.valueOf(v));
            }
            root.addChild(e.getKey(), child);
        }
        FileHandle file = Gdx.files.local(path);
        file.parent().mkdirs();
        // The whole file is overwritten, never appended to.
        file.writeString(root.toJson(JsonWriter.OutputType.json), false);
    }
}
