/*
 * Collision category bits for Box2D filters. Each category is a distinct power of two, so masks
 * can combine them with bitwise OR. MASK_ALL is -1, which sets every bit of a short and so matches
 * all categories.
 */
package edu.nornedor.cis3152.towerofthetail.physics;

/**
 * Central collision-category bit constants.
 */
public final class FilterBits {
    private FilterBits() {}

    public static final short CATEGORY_WORLD         = 1;
    public static final short CATEGORY_PLAYER_HITBOX = 2;
    public static final short CATEGORY_PLAYER_HURTBOX = 4;
    public static final short CATEGORY_ENEMY         = 8;
    public static final short CATEGORY_ENEMY_SENSOR  = 16;
    public static final short CATEGORY_HAZARD        = 32;
    public static final short CATEGORY_WORLD_ITEM    = 64;
    public static final short CATEGORY_NPC           = 128;

    public static final short MASK_ALL = -1;
}
