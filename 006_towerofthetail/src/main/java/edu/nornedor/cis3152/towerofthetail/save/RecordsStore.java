package edu.nornedor.cis3152.towerofthetail.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.level.TowerLevelChain;
import edu.nornedor.cis3152.towerofthetail.save.Records.RecordEntry;

import java.util.Comparator;

/**
 * Persisted completion-time leaderboard plus the all-time best.
 */
public class RecordsStore {
    /** Where the records file lives. Overridable via Constants.Records.recordsPath. */
    private static final String DEFAULT_RECORDS_PATH = "saves/records.json";

    /** Default cap on the number of entries kept on disk. */
    private static final int DEFAULT_MAX_ENTRIES = 10;

    /** Default seconds-per-dirty-tile weight in the overall score formula. */
    private static final float DEFAULT_SCORE_DAMAGE_WEIGHT = 15f;

    /**
     * Number of picks per category, also the cap used by getTopEntries().
     * 3 categories × 20 picks = up to 60 unique candidates, trimmed
     * to maxEntries by composite score on write.
     */
    private static final int LEADERBOARD_PICK = 20;

    /** Orders entries by duration, fastest first. */
    private static final Comparator<RecordEntry> BY_DURATION_ASC = new Comparator<RecordEntry>() {
        @Override
        public int compare(RecordEntry a, RecordEntry b) {
            return Float.compare(a.durationSeconds, b.durationSeconds);
        }
    };

    /** Orders entries by damage tiles, fewest first, then by duration. */
    private static final Comparator<RecordEntry> BY_DAMAGE_ASC = new Comparator<RecordEntry>() {
        @Override
        public int compare(RecordEntry a, RecordEntry b) {
            int c = Integer.compare(a.damageTiles, b.damageTiles);
            if (c != 0) return c;
            return Float.compare(a.durationSeconds, b.durationSeconds);
        }
    };

    /** The records file path. */
    private final String recordsPath;
    /** The maxEntries constant. */
    private final int maxEntries;
    /** The scoreDamageWeight constant. */
    private final float scoreDamageWeight;

    /** The underlying Json. */
    private final Json json;
    /** Tower-map count of the current game's chain. Used to 
     * tag newly-recorded completions so leaderboards bucket by length.
     */
    private final int currentTowerLevelCount;
    /** Cached records. */
    private Records cached;

    /**
     * Creates a store backed by the records file configured in {@code config}.
     *
     * @param towerStartLevelPath path to the chain's first map, used to compute the "current tower
     *     length" the leaderboard filters by. Falls back to "everything matches" if it cannot be counted.
     */
    public RecordsStore(Constants.Records config, String towerStartLevelPath) {
        // Each setting falls back to its default when config is null or the value is empty or
        // non-positive.
        this.recordsPath = config != null && config.recordsPath != null && !config.recordsPath.isEmpty()
            ? config.recordsPath
            : DEFAULT_RECORDS_PATH;
        this.maxEntries = config != null && config.maxEntries > 0
            ? config.maxEntries
            : DEFAULT_MAX_ENTRIES;
        this.scoreDamageWeight = config != null && config.scoreDamageWeight > 0f
            ? config.scoreDamageWeight
            : DEFAULT_SCORE_DAMAGE_WEIGHT;
        // A non-positive count turns off length filtering everywhere below, so every entry
        // matches.
        this.currentTowerLevelCount = TowerLevelChain.countFromStart(towerStartLevelPath);
        if (currentTowerLevelCount <= 0) {
            Gdx.app.error("RecordsStore",
                "Could not count tower maps from start level: " + towerStartLevelPath + "; "
                    + "records will not filter by tower length.");
        }
        this.json = new Json();
        // Without prototypes, every field is written even when it equals its default, so -1
        // sentinels survive the round trip.
        json.setUsePrototypes(false);
        // Lets files with extra or renamed fields still load instead of failing.
        json.setIgnoreUnknownFields(true);
        this.cached = readFromDisk();
        // Promote a lone bestCompletionTimeSeconds into a seed entry.
        if ((cached.entries == null || cached.entries.length == 0)
            && cached.bestCompletionTimeSeconds > 0f) {
            cached.entries = new Records.RecordEntry[] {
                new Records.RecordEntry(
                    System.currentTimeMillis() / 1000L,
                    cached.bestCompletionTimeSeconds,
                    0,
                    0)
            };
            // Persist at once so the seeded entry is not regenerated with a new timestamp on every
            // launch.
            flush();
        }
    }

    /** @return the configured cap on retained entries. */
    public int getMaxEntries() {
        return maxEntries;
    }

    /** @return the seconds-per-dirty-tile weight in the score formula. */
    public float getScoreDamageWeight() {
        return scoreDamageWeight;
    }

    /**
     * Composite score for {@code e}. See
     * {@link #computeScore(float, int, float)} for the formula.
     *
     * @param e the entry to score
     * @return a non-negative integer score, or 0 for a null or degenerate entry
     */
    public int computeScore(RecordEntry e) {
        // Degenerate entries score 0 and so sort last in score order.
        if (e == null || e.durationSeconds <= 0f) return 0;
        return computeScore(e.durationSeconds, e.damageTiles, scoreDamageWeight);
    }

    /**
     * Composite score: {@code 1_000_000 / (durationSeconds +
     * damageWeight * dirtyTiles + 0.001)}. Higher is better.
     *
     * @param durationSeconds tower completion time in seconds
     * @param damageTiles dirty-tile count this run (clamped to 0 if negative)
     * @param damageWeight seconds-per-dirty-tile weight; values &le; 0 fall back to the default
     * @return a non-negative integer score, or 0 when {@code durationSeconds &le; 0}
     */
    public static int computeScore(float durationSeconds, int damageTiles, float damageWeight) {
        if (durationSeconds <= 0f) return 0;
        double w = damageWeight > 0f ? damageWeight : DEFAULT_SCORE_DAMAGE_WEIGHT;
        // The 0.001 keeps the divisor positive. Example: 100 s with 2 dirty tiles at weight 15
        // gives 1_000_000 / 130.001, which rounds to 7692.
        double denom = (double) durationSeconds + w * (double) Math.max(0, damageTiles) + 0.001d;
        return (int) Math.round(1_000_000d / denom);
    }

    /**
     * Entries sorted ascending by duration (fastest completions first),
     * filtered to the current tower length. Returns an empty array when no
     * completions exist.
     *
     * @param limit upper bound on the returned array size; non-positive values mean "no caller-side cap"
     * @return a fresh array; never null
     */
    public Array<RecordEntry> getTopByTime(int limit) {
        Array<RecordEntry> result = copyEligibleEntries();
        result.sort(BY_DURATION_ASC);
        // A limit of 0 or below leaves the full filtered list.
        truncate(result, limit);
        return result;
    }

    /** Alias for {@link #getTopByTime(int)} with the default cap. */
    public Array<RecordEntry> getTopEntries() {
        return getTopByTime(LEADERBOARD_PICK);
    }

    /**
     * Entries sorted descending by composite score (highest first, then
     * fastest, then most recent). Uses {@link #computeScore} for the per-entry value.
     *
     * @param limit upper bound on the returned array size; non-positive values mean "no caller-side cap"
     * @return a fresh sorted array; never null
     */
    public Array<RecordEntry> getTopByScore(int limit) {
        Array<RecordEntry> result = copyEligibleEntries();
        result.sort(new Comparator<RecordEntry>() {
            @Override
            public int compare(RecordEntry a, RecordEntry b) {
                int sa = computeScore(a);
                int sb = computeScore(b);
                if (sa != sb) return Integer.compare(sb, sa);
                int t = Float.compare(a.durationSeconds, b.durationSeconds);
                if (t != 0) return t;
                // Newer completions come first when score and duration both tie.
                return Long.compare(b.completedAtEpochSeconds, a.completedAtEpochSeconds);
            }
        });
        truncate(result, limit);
        return result;
    }

    /**
     * Entries sorted ascending by damage tiles (fastest first on tie).
     *
     * @param limit upper bound on the returned array size; non-positive values mean "no caller-side cap"
     * @return a fresh sorted array; never null
     */
    public Array<RecordEntry> getTopByLeastDamage(int limit) {
        Array<RecordEntry> result = copyEligibleEntries();
        result.sort(BY_DAMAGE_ASC);
        truncate(result, limit);
        return result;
    }

    private static void truncate(Array<RecordEntry> result, int limit) {
        if (limit > 0 && result.size > limit) {
            result.truncate(limit);
        }
    }

    private Array<RecordEntry> copyEligibleEntries() {
        Array<RecordEntry> result = new Array<>();
        if (cached.entries != null) {
            for (RecordEntry e : cached.entries) {
                if (e == null || e.durationSeconds <= 0f) continue;
                // Entries from a different tower length, including untagged 0 entries, are hidden
                // only when the current length is known.
                if (currentTowerLevelCount > 0 && e.towerLevelCount != currentTowerLevelCount) {
                    continue;
                }
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Records one tower completion. Trims the list to the union of the top
     * 20 by score, top 20 by duration, and top 20 by damage (deduped, capped
     * at maxEntries), and updates the best time when this run beats it.
     *
     * @param seconds completion time in seconds
     * @param damageTiles damage tiles
     */
    public void addCompletion(float seconds, int damageTiles) {
        // Non-positive times are ignored and nothing is written.
        if (seconds <= 0f) return;
        RecordEntry[] previous = cached.entries != null ? cached.entries : new RecordEntry[0];
        RecordEntry[] combined = new RecordEntry[previous.length + 1];
        System.arraycopy(previous, 0, combined, 0, previous.length);
        // Unknown length is stored as 0, the same as seeded legacy entries.
        int tag = currentTowerLevelCount > 0 ? currentTowerLevelCount : 0;
        combined[previous.length] = new RecordEntry(
            System.currentTimeMillis() / 1000L, seconds, tag, Math.max(0, damageTiles));
        // Trimming drops entries of other tower lengths from disk, not just from view.
        cached.entries = trimEntriesToCap(combined);
        boolean isNewBest;
        if (currentTowerLevelCount > 0) {
            // The best time is judged against the previous entries of this length only, so a
            // faster run on another length does not block it.
            float prevMin = minDurationForTower(previous, currentTowerLevelCount);
            // Float.MAX_VALUE means no earlier run of this length, so the first one always becomes
            // the best.
            isNewBest = prevMin == Float.MAX_VALUE || seconds < prevMin;
        } else {
            // Without a known length, the stored best is compared directly; a value of 0 or below
            // counts as none.
            isNewBest = !(cached.bestCompletionTimeSeconds > 0f) || seconds < cached.bestCompletionTimeSeconds;
        }
        if (isNewBest) {
            cached.bestCompletionTimeSeconds = seconds;
        }
        flush();
    }

    private static float minDurationForTower(RecordEntry[] entries, int tier) {
        float best = Float.MAX_VALUE;
        if (entries == null || tier <= 0) return best;
        for (RecordEntry e : entries) {
            if (e == null || e.durationSeconds <= 0f) continue;
            if (e.towerLevelCount == tier) best = Math.min(best, e.durationSeconds);
        }
        return best;
    }

    private RecordEntry[] trimEntriesToCap(RecordEntry[] combined) {
        Array<RecordEntry> valid = new Array<>();
        for (RecordEntry e : combined) {
            if (e == null || e.durationSeconds <= 0f) continue;
            if (currentTowerLevelCount > 0 && e.towerLevelCount != currentTowerLevelCount) {
                continue;
            }
            valid.add(e);
        }
        // Under the cap, everything valid is kept in its original order.
        if (valid.size <= maxEntries) {
            RecordEntry[] out = new RecordEntry[valid.size];
            for (int i = 0; i < valid.size; i++) out[i] = valid.get(i);
            return out;
        }
        // LinkedHashSet dedups entries that rank high in several categories and keeps insertion
        // order. This relies on identity equality, since RecordEntry does not override equals.
        java.util.Set<RecordEntry> keep = new java.util.LinkedHashSet<>();
        addFirstNBySort(valid, keep, LEADERBOARD_PICK, BY_SCORE_DESC);
        addFirstNBySort(valid, keep, LEADERBOARD_PICK, BY_DURATION_ASC);
        addFirstNBySort(valid, keep, LEADERBOARD_PICK, BY_DAMAGE_ASC);
        // The union can hold up to 60 entries. When it exceeds the cap, composite score alone
        // decides what is kept.
        if (keep.size() > maxEntries) {
            Array<RecordEntry> scored = new Array<>();
            for (RecordEntry e : keep) scored.add(e);
            scored.sort(BY_SCORE_DESC);
            while (scored.size > maxEntries) scored.pop();
            return toArray(scored);
        }
        // Fill remaining slots with the most recent completions.
        valid.sort(BY_COMPLETED_DESC);
        for (RecordEntry e : valid) {
            if (keep.size() >= maxEntries) break;
            keep.add(e);
        }
        return toArrayFromSet(keep);
    }

    private static final Comparator<RecordEntry> BY_COMPLETED_DESC =
        new Comparator<RecordEntry>() {
            @Override
            public int compare(RecordEntry a, RecordEntry b) {
                return Long.compare(b.completedAtEpochSeconds, a.completedAtEpochSeconds);
            }
        };

    /**
     * An instance field rather than static because computeScore(RecordEntry) reads this store's
     * damage weight.
     */
    private final Comparator<RecordEntry> BY_SCORE_DESC = new Comparator<RecordEntry>() {
        @Override
        public int compare(RecordEntry a, RecordEntry b) {
            int sa = computeScore(a);
            int sb = computeScore(b);
            if (sa != sb) return Integer.compare(sb, sa);
            return BY_DURATION_ASC.compare(a, b);
        }
    };

    private void addFirstNBySort(
        Array<RecordEntry> valid, java.util.Set<RecordEntry> keep, int n,
        Comparator<RecordEntry> cmp
    ) {
        // Sorting a copy leaves valid's order intact for the later category passes.
        Array<RecordEntry> copy = new Array<>(valid);
        copy.sort(cmp);
        for (int i = 0; i < n && i < copy.size; i++) keep.add(copy.get(i));
    }

    private static RecordEntry[] toArray(Array<RecordEntry> arr) {
        RecordEntry[] out = new RecordEntry[arr.size];
        for (int i = 0; i < arr.size; i++) out[i] = arr.get(i);
        return out;
    }

    private static RecordEntry[] toArrayFromSet(java.util.Set<RecordEntry> keep) {
        RecordEntry[] out = new RecordEntry[keep.size()];
        int i = 0;
        for (RecordEntry e : keep) out[i++] = e;
        return out;
    }

    /** Persist the cached snapshot to disk. */
    private void flush() {
        try {
            String text = json.prettyPrint(cached);
            // Overwrites the whole file each time. Failures are only logged, so the in-memory
            // records stay ahead of the disk copy.
            file().writeString(text, false, "UTF-8");
        } catch (Exception e) {
            Gdx.app.error("RecordsStore", "Failed to write records file", e);
        }
    }

    /**
     * Disk read that always returns a usable {@link Records}.
     */
    private Records readFromDisk() {
        FileHandle f = file();
        if (!f.exists()) return new Records();
        try {
            Records r = json.fromJson(Records.class, f);
            if (r == null) return new Records();
            // Later code iterates entries, so a file without them is normalized to an empty array.
            if (r.entries == null) r.entries = new Records.RecordEntry[0];
            return r;
        } catch (Exception e) {
            Gdx.app.error("RecordsStore", "Failed to read records, starting fresh", e);
            // A corrupt file is replaced by empty records, which the next flush writes over the
            // old file.
            return new Records();
        }
    }

    private FileHandle file() {
        // Resolved under the external storage root on every call, so no handle is held between
        // calls.
        return Gdx.files.external(recordsPath);
    }
}
