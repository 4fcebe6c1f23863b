package edu.nornedor.cis3152.towerofthetail.save;

/**
 * Tower-completion leaderboard entries plus the fastest run.
 */
public class Records {
    /** Fastest completion ever recorded; -1 when none exists. */
    public float bestCompletionTimeSeconds = -1f;

    /** Recorded entries; capped by RecordsStore's maxEntries. */
    public RecordEntry[] entries = new RecordEntry[0];

    public static class RecordEntry {
        /** Epoch seconds at completion. */
        public long completedAtEpochSeconds;
        /**
         * Must be positive to count; RecordsStore skips entries with zero or negative duration.
         */
        public float durationSeconds;
        /**
         * Number of tower maps in the chain when this completion was recorded.
         * 0 means the length was unknown (e.g. an entry seeded from an old
         * best time).
         */
        public int towerLevelCount;
        /** Damage tiles incurred this run. */
        public int damageTiles;

        /**
         * No-arg constructor so the JSON reader can instantiate entries.
         */
        public RecordEntry() {}

        /**
         * towerLevelCount of 0 marks an entry as untagged; it is excluded from any length-filtered
         * leaderboard.
         */
        public RecordEntry(long completedAtEpochSeconds, float durationSeconds, int towerLevelCount, int damageTiles) {
            this.completedAtEpochSeconds = completedAtEpochSeconds;
            this.durationSeconds = durationSeconds;
            this.towerLevelCount = towerLevelCount;
            this.damageTiles = damageTiles;
        }
    }
}
