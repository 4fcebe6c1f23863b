package edu.nornedor.cis3152.towerofthetail.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

/**
 * Single-slot resumable-game file store. One JSON file in the GDX
 * external directory.
 */
public class SaveGameStore {
    /** External-storage path of the save file. */
    public static final String SAVE_PATH = ".towerofthetail/current.json";
    private final Json json;

    public SaveGameStore() {
        this.json = new Json();
        // All fields are written, and unknown fields in older or newer save files are skipped when
        // reading.
        json.setUsePrototypes(false);
        json.setIgnoreUnknownFields(true);
    }

    /** @return true when a save file exists on disk. */
    public boolean exists() {
        return file().exists();
    }

    /** Reads the current save from disk, or returns null on any failure. */
    public SaveGame read() {
        FileHandle f = file();
        if (!f.exists()) return null;
        try {
            // Can return null when the file parses to nothing; callers must handle null whether
            // the file is missing or unreadable.
            return json.fromJson(SaveGame.class, f);
        } catch (Exception e) {
            Gdx.app.error("SaveGameStore", "Failed to read save file: " + f.path(), e);
            return null;
        }
    }

    /** Writes {@code save} to disk, stamping {@code savedAtMillis} with the current wall clock. */
    public void write(SaveGame save) {
        if (save == null) return;
        // Sets the timestamp on the caller's object before serializing, even if the write then
        // fails.
        save.savedAtMillis = System.currentTimeMillis();
        try {
            String text = json.prettyPrint(save);
            file().writeString(text, false, "UTF-8");
        } catch (Exception e) {
            Gdx.app.error("SaveGameStore", "Failed to write save file", e);
        }
    }

    /** Deletes the save file on disk. No-op when none exists. */
    public void delete() {
        FileHandle f = file();
        if (f.exists()) {
            // The delete result is not checked, so a failed delete passes silently and exists()
            // may stay true.
            f.delete();
        }
    }

    private static FileHandle file() {
        return Gdx.files.external(SAVE_PATH);
    }
}
