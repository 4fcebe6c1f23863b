package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A class that handles all score-related state for a level.
 *
 */
public class ScoreKeeper {

    private float onCartStreak = 0;
    private float bestStreak = 0;
    private float timeLeft = 0;
    private int crashCount = 0;

    private final float groceryMultiplier;
    private final float crashMultiplier;
    private final float timeMultiplier;
    private final float streakMultiplier;

    /**
     * Returns the on cart streak
     * @return the on cart streak
     */
    public float getOnCartStreak() {
        return onCartStreak;
    }

    /**
     * gets the best on cart streak
     * @return gets the best on cart streak
     */
    public float getBestStreak() {
        return bestStreak;
    }

    /**
     * Returns the time left
     * @return the time left
     */
    public float getTimeLeft() {
        return timeLeft;
    }

    /**
     * Returns the crash count
     * @return the crash count
     */
    public int getCrashCount() {
        return crashCount;
    }

    /**
     * Returns the item count
     * @return the item count
     */
    public int getItemCount() {
        return Container.getInstance().groceryCollection.getGroceriesCollected();
    }

    /**
     * Constructs a new ScoreKeeper
     *
     * @param json The JSON file giving score constants
     */
    public ScoreKeeper(JsonValue json) {
        // A missing key falls back to the default. Crashes count against the score by default
        // because their multiplier is negative.
        crashMultiplier = json.getFloat("crashMultiplier", -10);
        groceryMultiplier = json.getFloat("groceryMultiplier", 10);
        timeMultiplier = json.getFloat("timeMultiplier", 1);
        streakMultiplier = json.getFloat("streakMultiplier", 1);
    }

    /**
     * Calculate the player's final score.
     *
     * @return the player's final score
     */
    public int calculateFinalScore() {
        // The current streak is closed first, so a streak still going when the level ends can
        // count as the best one.
        endOnCartStreak();
        float scoreComponents = 0;
        scoreComponents += groceryMultiplier * getItemCount();
        scoreComponents += timeLeft * timeMultiplier;
        scoreComponents += bestStreak * streakMultiplier;
        scoreComponents += crashCount * crashMultiplier;
        // For example: 3 items, 12.4 s left, a best streak of 5 and 1 crash give 30 + 12.4 + 5 −
        // 10 = 37.4, which rounds to 37.
        return Math.round(scoreComponents);
    }

    /**
     * Returns true if the player won the level.
     *
     * @return true if the player won the level.
     */
    public boolean didWin() {
        // A win depends only on the time left, not on how many groceries were collected.
        return timeLeft > 0;
    }

    /**
     * Start an on cart streak.
     */
    public void startOnCartStreak() {
        // This only resets the running streak. bestStreak updates only when endOnCartStreak is
        // called.
        onCartStreak = 0;
    }

    /**
     * Record that the player remained on cart for an additional dt seconds.
     * @param dt - the additional time riding cart.
     */
    public void continueOnCartStreak(float dt) {
        onCartStreak += dt;
    }

    /**
     * Mark the end of an on cart streak.
     */
    public void endOnCartStreak() {
        bestStreak = Math.max(bestStreak, onCartStreak);
    }

    /**
     * Record that the player has crashed.
     */
    public void incrementCrash() {
        crashCount++;
    }

    /**
     * Set how much time the player has left.
     */
    public void setTimeLeft(float timeLeft) {
        this.timeLeft = timeLeft;
    }
}
