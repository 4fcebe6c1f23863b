package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for trap factories
 * This class maintains a registry of factories for each trap type
 * and delegates creation requests to the appropriate factory.
 */
public class TrapFactoryManager {

    /** Map storing all creators */
    private final Map<Trap.TrapType, TrapFactory> factoryMap;

    /**
     * Creates a trap factory manager
     */
    public TrapFactoryManager() {
        factoryMap = new HashMap<>();

        // Register all trap factories
        factoryMap.put(Trap.TrapType.SPIKE, new SpikeFactory());
        factoryMap.put(Trap.TrapType.BALLISTA, new BallistaFactory());
        factoryMap.put(Trap.TrapType.BOMB, new BombFactory());
    }

    /**
     * Creates a trap of the specified type using the appropriate factory
     *
     * @param units the units for this world
     * @param x The x position of the trap
     * @param y The y position of the trap
     * @param type The type of trap to create
     * @param constants The JSON constants for this tool
     * @return A new trap instance
     * @throws IllegalArgumentException If the trap type is not registered
     */
    public Trap placeTrap(float units, float x, float y, Trap.TrapType type, JsonValue constants) {
        TrapFactory factory = factoryMap.get(type);

        String extract;
        // The switch maps each type to its key in the constants JSON. Adding a new type needs both
        // a case here and a factory registered above.
        switch (type) {
            case SPIKE:
                extract = "spike";
                break;
            case BALLISTA:
                extract = "ballista";
                break;
            case BOMB:
                extract = "bomb";
                break;
            default:
                extract = "nothing";
                break;
        }

        if (factory != null) {
            // Only the sub-object for this trap type is passed to the factory. A missing key hands
            // it null.
            JsonValue jv = constants.get(extract);
            return factory.placeTrap(units, x, y, jv);
        } else {
            // A null type throws NullPointerException at the switch before reaching this check.
            throw new IllegalArgumentException("Unknown trap type: " + type);
        }
    }
}
