package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.math.Vector2;

/**
 * A hazard with a type and a damage value.
 */
public class Hazard {
    private final String type;

    private final int damageValue;

    /**
     * spawnPos is left null by the constructor and must be set by whoever places the hazard.
     */
    public Vector2 spawnPos;

    public Hazard(int damage, String type) {
        this.damageValue = damage;
        this.type = type;
    }

    /**
     * Returns hazard type
     * @return String type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the amount of damage the hazard inflicts.
     * @return damage value
     */
    public int getDamageValue() {
        return damageValue;
    }


}
