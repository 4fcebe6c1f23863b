/*
 * Drives the toy enemies in a ToySet against a single elf once per frame. update advances a shared
 * game clock and skips any pink eraser whose pick count is zero. For each remaining toy it first
 * runs changeStateIfApplicable to choose the next EnemyState, then PerformActionWithState to act
 * on that state, so a transition takes effect in the same frame. Moving toys steer toward or away
 * from the elf along a sine wobble, while stunned toys coast and slow down. Attacks count frames
 * and cost the elf one health at frame 15 if it is still in range.
 */
package edu.nornedor.cis3152.Toymare.controllers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.Toymare.objects.Elf;
import edu.nornedor.cis3152.Toymare.objects.GameObject;
import edu.nornedor.cis3152.Toymare.objects.Square;
import edu.nornedor.cis3152.Toymare.objects.ToySet;
import edu.nornedor.cis3152.Toymare.objects.Triangle;

/**
 * as a general guideline,
 * STATE is updated in changeStateIfApplicable(),
 * and PERFORMED in PerformActionWithState() (constant state activities)
 */

public class AIController {
    //should be able to access all toys
    private ToySet toys;
    private final Elf elf;
    private final float SPEED = 1f;
    private final float SQUARE_SPEED_SCALE = 1.5f;
    private final float TRI_SPEED_SCALE = 2f;

    private final Long TRI_WAIT_TIME = (long) (0 * 1000000000);
    private final Long SQR_WAIT_TIME = (long) (0 * 1000000000);
    private final float STUNNED_PARAM = 0.5f;
    private final float DASH_SPEED = 5f;
    private final float LEAN_BACK = 2f;
    /**
     * Subtracted from a stunned toy's speed on each update; delta is not applied, so the loss is
     * per frame rather than per second.
     */
    private float throw_decay_rate;

    /**
     * Starts at .01 and grows by delta each update. It is the phase of the sine wobble for all
     * toys, so toys only wiggle differently through their own wave offsets.
     */
    private float gametime;

    public AIController(ToySet toys, Elf elf, float throw_decay_rate) {
        this.toys = toys;
        this.elf = elf;
        this.throw_decay_rate = throw_decay_rate;
        this.gametime = .01f;
    }

    public void update(float delta) {
        gametime += delta;
        for (GameObject toy : toys) {
            if (toy.getColorType() == GameObject.ColorType.PINK_ERASER) {
                // An eraser with a zero pick count gets no state change and no movement this
                // frame.
                if (toy.getPickCount() == 0) {
                    System.out.println(" this is eraser not picked");
                    continue;
                }
            }
            changeStateIfApplicable(toy);
            // The transition check runs before the action, so a toy entering ATTACK_START moves to
            // ATTACK and counts its first attack frame on the following update.
            PerformActionWithState(delta, toy);
        }
    }

    /**
     * this f implements state transition logic, called once for each object per frame
     */
    private void changeStateIfApplicable(GameObject o) {
        GameObject.EnemyState type = o.getState();
        System.out.println();
        switch (type) {
            case SPAWN:
                o.setState(GameObject.EnemyState.MOVE);
                // Triangle and Square also get switchToMove; any other type only has its enum
                // state changed.
                if (o instanceof Triangle) ((Triangle) o).switchToMove();
                if (o instanceof Square) ((Square) o).switchToMove();
                break;
            case MOVE:
                if (canAttackFrom(o, elf)) {
                    o.setState(GameObject.EnemyState.ATTACK_START);
                }
                break;
            case ATTACK_START:
                //reset frame count, and trigger attack anim
                o.setState(GameObject.EnemyState.ATTACK);
                // The counter is zeroed here so the ATTACK branch below counts from 1 up to 30.
                o.setAttackframe(0);
                if (o instanceof Square) {
                    o.setAttackframe(0);
                    ((Square) o).switchToAttack();
                } else if (o instanceof Triangle) {
                    o.setAttackframe(0);
                    ((Triangle) o).switchToAttack();
                }
                break;
            case ATTACK:
                //if reach the end, get back to move
                if (o.getAttackframe() > 30) {
                    if (o instanceof Square) ((Square) o).switchToMove();
                    if (o instanceof Triangle) ((Triangle) o).switchToMove();
                    o.setAttackframe(0);
                }
                break;
            case HIT:
                break;
            case DEAD:
                break;
            case STUNNED:
                // Stun ends once speed drops below 1.1. With a decay rate of 0.2, a toy thrown at
                // speed 3 falls to about 1.0 after ten updates and returns to MOVE on the next
                // transition check.
                float currentSpeed = o.getVelocity().len();

                if (currentSpeed < 1.1f) {
                    if (o instanceof Square) ((Square) o).switchToMove();
                    if (o instanceof Triangle) ((Triangle) o).switchToMove();
                    o.setState(GameObject.EnemyState.MOVE);
                }
                break;
            case HELD:
                break;
        }
    }

    private void PerformActionWithState(float delta, GameObject o) {
        GameObject.EnemyState type = o.getState();
        switch (type) {
            case MOVE:
                updateVelocity(delta, o);
                // The velocity is used as the step for this frame without scaling by delta.
                o.move(o.getVelocity());
                break;
            case ATTACK:
                // the elf is hit at frame 15 if still in range
                if (o.getAttackframe() < 30) {
                    o.setAttackframe(o.getAttackframe() + 1);
                    // Damage is checked only on frame 15, so each attack can cost at most one
                    // health, and an elf that is out of range at that frame takes none.
                    if (o.getAttackframe() == 15) {
                        if (canAttackFrom(o, elf)) {
                            elf.setHealth(elf.getHealth() - 1);
                        }
                    }
                } else {
                    // o changes back to move
                    if (o instanceof Square) ((Square) o).switchToMove();
                    else if (o instanceof Triangle) ((Triangle) o).switchToMove();
                    else o.setState(GameObject.EnemyState.MOVE);
                }
                break;
            case HELD:
                //HELD enemy does not move idependently.
                //copy velocity of elf
                Vector2 newVelocity = new Vector2(elf.getVelocity())
                        .nor()
                        .scl(elf.getVelocity().len());
                // Normalizing and then scaling by the original length gives back the elf's own
                // velocity. libGDX nor leaves a zero vector unchanged, so a still elf gives a zero
                // step. The held toy therefore moves exactly as the elf does.
                o.getVelocity().set(newVelocity);
                o.move(o.getVelocity());
                break;
            case STUNNED:
                updateVelocity(delta, o);
                o.move(o.getVelocity());
                break;
        }
    }

    //helper functions to get distance
    private float getDistanceBetweenObject(GameObject o1, GameObject o2) {
        float dx = o1.getX() - o2.getX();
        float dy = o1.getY() - o2.getY();
        // This is the distance between the objects' reported positions, taken from getX and getY.
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        return distance;
    }

    private float getDistance(Vector2 v1, Vector2 v2) {
        float dx = v1.x - v2.x;
        float dy = v1.y - v2.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        return distance;
    }

    private boolean canAttackFrom(GameObject enemy, GameObject player) {
        // The range test is inclusive: a toy exactly at its attack distance can attack.
        if (getDistanceBetweenObject(enemy, player) <= enemy.getAttackDist()) {
            return true;
        }
        return false;
    }

    //////////// Movement
    private void updateVelocity(float delta, GameObject o) {
        float currentSpeed = o.getVelocity().len();

        if (o.getState() == GameObject.EnemyState.STUNNED) {
            // stunned enemies slow down along their current direction
            Vector2 newVelocity = new Vector2(o.getVelocity())
                    .nor()
                    .scl(currentSpeed - throw_decay_rate);
            // The direction is kept and only the length shrinks by throw_decay_rate, so a thrown
            // toy slides along its throw line.
            o.getVelocity().set(newVelocity);


        } else {
            // Base direction vector
            Vector2 baseDir = new Vector2(elf.getPosition()).sub(o.getPosition());
            // If the toy sits exactly on the elf, baseDir stays zero, so finalDir and the new
            // velocity are zero too.
            if (baseDir.len() != 0)
                baseDir.nor();

            // Perpendicular vector for waviness
            Vector2 perpDir = new Vector2(baseDir.y, -baseDir.x);
            float amplitude = 1.0f;       // waviness strength
            float frequency = 2.0f;       // how fast it wiggles
            // The offset stays within -1 to 1. For example, a phase of 0.785 gives sin(1.57) = 1,
            // so finalDir is baseDir plus the perpendicular, normalized, which points about 45
            // degrees off the line to the elf.
            float offset = amplitude * MathUtils.sin((gametime + o.getWaveOffset()) * frequency);

            Vector2 finalDir = new Vector2(baseDir)
                    .add(perpDir.scl(offset))
                    .nor();

            float speed = 1.0f;
            // The speed is a fixed 1 and AWAY_FROM_ELF reverses the direction. Any other move type
            // keeps the toy's previous velocity.
            if (o.getMoveType() == GameObject.MoveType.TOWARD_ELF)
                o.getVelocity().set(finalDir.scl(speed));
            if (o.getMoveType() == GameObject.MoveType.AWAY_FROM_ELF)
                o.getVelocity().set(finalDir.scl(-speed));
        }
    }

    /**
     * moves the object straight toward the elf.
     *
     * @param speed
     */
    private void move1(GameObject o, float speed) {
        // The offset is normalized before scaling, so the step length equals speed. A toy already
        // on the elf moves by zero.
        float x = elf.getX() - o.getX();
        float y = elf.getY() - o.getY();

        float length = (float) Math.sqrt(x * x + y * y);
        if (length > 0) {
            x /= length;
            y /= length;
        }
        o.move(new Vector2(x * speed, y * speed));
    }

    // whether this type of object can attack
    private boolean attack(GameObject o) {
        // Returns true for SQUARE, TRIANGLE and COMBINED, and false for any other type.
        GameObject.ObjectType type = o.getType();
        switch (type) {
            case SQUARE:
                return true;
            case TRIANGLE:
                return true;
            case COMBINED:
                return true;
        }
        return false;
    }

    /**
     * helper function.
     * dash move, currently does nothing.
     *
     * @param o
     * @param destination
     */
    private void dash(GameObject o, Vector2 destination) {
    }
}
