/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * The user data of an obstacle; Obstacle.update forwards to it every frame.
 */
package edu.nornedor.gdiac.physics2;

public interface ObstacleData {
    void update(float dt);
}
