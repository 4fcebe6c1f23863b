package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Manages scrap-related economy logic, including collection, depositing,
 * withdrawing, and spawn timers.
 *
 * <p>This class tracks current scrap, storage bank, scrap capacity,
 * and scheduled spawning behavior.</p>
 */
public class ScrapEconomyManager {
    /** Current amount of scrap the player is carrying */
    private int currentScrap;
    /** Maximum scrap capacity for collection */
    private int scrapCapacity;

    /** Time interval between scrap spawns (in seconds) */
    private float spawnInterval;

    /** Time interval between platform spawns at the chest (in seconds) */
    private float chestInterval;

    /** Timer tracking time until next spawn */
    private float nextSpawnTime;
    /** Timer tracking time until next platform spawn at the chest */
    private float chestSpawnTime;

    /** Max number of scrap objects allowed on screen at once */
    private int maxScrapOnScreen;

    /** Value assigned to each spawned scrap object */
    private int scrapValue;
    /** Amount of scrap stored in the deposit bank */
    private int bankValue;
    /** Level economy data, used again on reset */
    private JsonValue data;

    /**
     * Constructs a ScrapEconomyManager using JSON configuration values.
     *
     * @param economyJson scrap economy JSON configuration
     * @param levelEconJson level data JSON
     */
    public ScrapEconomyManager(JsonValue economyJson, JsonValue levelEconJson) {
        this.data = levelEconJson;
        // Entries are read by position: index 1 is starting scrap, index 2 the on-screen limit,
        // index 3 the capacity.
        currentScrap = levelEconJson.get(1).getInt("value",0);
        scrapCapacity = levelEconJson.get(3).getInt("value",30);
        maxScrapOnScreen = levelEconJson.get(2).getInt("value",0);
        spawnInterval = economyJson.getFloat("spawnInterval", 5f);
        chestInterval = economyJson.getFloat("chestInterval", 35f);
        scrapValue = economyJson.getInt("scrapValue", 5);
        // A timer at 0 makes the first updateSpawnTimer call return true right away.
        nextSpawnTime = 0;
        chestSpawnTime = 0;
        bankValue = 0;
    }

    /**
     * Constructs a ScrapEconomyManager with an initial and maximum scrap value.
     *
     * @param scrap    initial starting scrap
     * @param maxScrap maximum allowed scrap
     */
    public ScrapEconomyManager(int scrap, int maxScrap){
        // The starting scrap is clamped to the capacity; spawn fields keep Java defaults, and the
        // zero interval turns off both timers.
        currentScrap = Math.min(scrap, maxScrap);
        scrapCapacity = maxScrap;
    }
    /**
     * Constructs a ScrapEconomyManager with default values.
     */
    public ScrapEconomyManager(){
        currentScrap = 0;
        scrapCapacity = 30;
        spawnInterval = 5f;
        maxScrapOnScreen = 10;
        scrapValue = 5;
        nextSpawnTime = 0;
    }

    /**
     * Adds scrap to the player's current inventory.
     *
     * @param amount amount of scrap to collect
     */
   public void collectScrap(int amount) {
        assert amount > 0;
        // Overflow past capacity is dropped; 28 plus 5 with a capacity of 30 gives 30.
        if (currentScrap + amount <= scrapCapacity) {
            currentScrap += amount;
        } else {
            currentScrap = scrapCapacity;
        }
    }

    /**
     * Attempts to spend scrap if the player has enough.
     *
     * @param amount amount of scrap to spend
     * @return true if the spend was successful, false if scrap was not enough
     */
    public boolean spendScrap(int amount) {
        // All or nothing: the balance never goes below zero, and a failed spend changes nothing.
        if (currentScrap - amount >= 0) {
            currentScrap -= amount; // actually use the scrap
            return true;
        }
        return false;
    }

    /**
     * Moves up to the given amount of carried scrap into the bank.
     *
     * @param amount amount of scrap to deposit
     */
    public void depositScrap(int amount) {
        if (currentScrap == 0) {
            return;
        }

        // Deposits are capped at what is carried; depositing 10 while carrying 4 banks 4 and
        // leaves 0.
        if (currentScrap - amount <= 0) { // when deposit button exceeds current scrap
            bankValue += currentScrap; // deposit remaining
            currentScrap = 0; // set current scrap to 0
        } else {
            currentScrap -= amount;
            bankValue += amount;
        }
    }

    /**
     * Sets the current banked scrap value. Used for loading or overriding.
     *
     * @param val the value to set the banked scrap to
     */
    public void setbankedScrap(int val) {
        bankValue = val;
    }

    /**
     * Moves up to the given amount of banked scrap back to the player.
     *
     * @param amount amount of scrap to withdraw
     */
    public void withdrawScrap(int amount) {
        if (bankValue == 0) {
            return;
        }

        // Withdrawals are capped at the bank amount and ignore scrapCapacity, so carried scrap can
        // exceed it.
        if (bankValue - amount < 0) {
            currentScrap += bankValue;
            bankValue = 0;
        } else {
            currentScrap += amount;
            bankValue -= amount;
        }
    }
    /**
     * Returns the amount of scrap currently stored in the bank.
     *
     * @return the banked scrap value
     */
    public int getBankedAmount() {
        return bankValue;
    }

    /**
     * Updates the scrap spawn timer.
     *
     * @param deltaTime the time since last frame
     * @return true if it's time to spawn scrap, false otherwise
     */
    public boolean updateSpawnTimer(float deltaTime) {
        // A zero or negative interval turns spawning off entirely.
        if (spawnInterval <= 0) return false;
        nextSpawnTime -= deltaTime;
        if (nextSpawnTime <= 0) {
            // The timer restarts at the full interval, so extra time in a long frame carries no
            // debt into the next cycle.
            nextSpawnTime = spawnInterval;
            return true;
        }
        return false;
    }

    /**
     * Updates the timer for spawning platforms at the chest.
     *
     * @param deltaTime the time since last frame
     * @return true if a new platform should be spawned, false otherwise
     */
    public boolean updateChestTimer(float deltaTime) {
        if (chestInterval <= 0) return false;
        chestSpawnTime -= deltaTime;
        if (chestSpawnTime <= 0) {
            chestSpawnTime = chestInterval;
            return true;
        }
        return false;
    }

    /**
     * Gets the value assigned to spawned scrap.
     *
     * @return scrap value per object
     */
    public int getScrapValue() {
        return scrapValue;
    }

    /**
     * Gets the maximum allowed scrap objects on-screen.
     *
     * @return the limit of concurrent scrap on screen
     */
    public int getMaxScrapOnScreen() {
        return maxScrapOnScreen;
    }

    /**
     * Returns the spawn interval for scrap.
     *
     * @return interval in seconds
     */
    public float getSpawnInterval() {
        return spawnInterval;
    }

    /**
     * Resets the timer used for determining when to spawn new scrap.
     */
    public void resetSpawnTimer() {
        nextSpawnTime = spawnInterval;
    }

    /** Returns the current scrap amount in inventory */
    public int getCurrentScrapAmount(){
        return currentScrap;
    }

    /**
     * Sets the current scrap amount manually.
     *
     * @param amount amount of scrap
     */
    public void setCurrentScrap(int amount) {
        currentScrap = amount;
    }

    /**
     * Returns the player's current scrap capacity.
     *
     * @return the scrap capacity
     */
    public int getScrapCapacity() {
        return scrapCapacity;
    }

    /**
     * Sets the time interval for spawning new scraps
     */
    public void setSpawnInterval(float interval) {
        this.spawnInterval = interval;
    }

    /** Returns the player's maximum scrap capacity */
    public int getMaxScrap() {
        return scrapCapacity;
    }

    /** Resetting scrap banked and current scrap */
    public void reset() {
        // Uses the same index 1 entry as the JSON constructor; a data field left null by the other
        // constructors would throw here.
        setCurrentScrap(data.get(1).getInt("value", 0));
        setbankedScrap(0);
    }
}
