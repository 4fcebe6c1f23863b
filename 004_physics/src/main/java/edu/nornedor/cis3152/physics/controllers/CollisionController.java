package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import edu.nornedor.cis3152.physics.models.Cart;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.Customer;
import edu.nornedor.cis3152.physics.models.Grocery;
import edu.nornedor.cis3152.physics.models.Thief;

/**
 * Box2D contact listener that routes begin-contact events to per-pair handlers by the body user
 * data; preSolve keeps cart-grocery contacts from producing a physical response.
 */
public class CollisionController implements ContactListener {

    /**
     * Bit values for fixture category and mask bits; each layer must own a distinct single bit so
     * masks can be OR-ed, e.g. CART|GROCERY is 2|4 = 6.
     */
    public enum CollisionLayers {
        DEFAULT(1), CART(1 << 1), GROCERY(1 << 2), TILE(1 << 3), CUSTOMER(1 << 4);

        private final int value;

        CollisionLayers(int value) {
            this.value = value;
        }

        /**
         * Returns the value of the enum as an int for mask bits
         * @return the value of the enum as an int for mask bits
         */
        public int getValue() {
            return value;
        }

    }
    @Override
    public void beginContact(Contact contact) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();

        // Each handler returns false once it has consumed the contact
        boolean passThrough = true;
        // Cart-grocery goes first so a pickup ends the dispatch before the customer or thief
        // handlers see the same contact.
        passThrough = handleCartGrocery(fixtureA, fixtureB);
        if (!passThrough)
            return;
        passThrough = handleCustomerGrocery(fixtureA, fixtureB, contact);
        if(!passThrough)
            return;
        // handleThiefCart always returns true, so a thief-cart contact still falls through to
        // handleCustomerCart.
        passThrough = handleThiefCart(fixtureA, fixtureB);
        if(!passThrough)
            return;
        passThrough = handleCustomerCart(fixtureA, fixtureB);

    }

    /**
     * Handles collisions between Customer instances and Grocery instances.
     *
     * Determines which fixture is a Customer and which is a Grocery,
     * then passes both to the GroceryCollection to set the customer's behavior.
     *
     * @param fixtureA the first fixture in the contact
     * @param fixtureB the second fixture in the contact
     * @return returns true if Customer or Grocery collision not expected, false if collision occurred
     */
    private boolean handleCustomerGrocery(Fixture fixtureA, Fixture fixtureB, Contact contact) {
        Object dataA = fixtureA.getBody().getUserData();
        Object dataB = fixtureB.getBody().getUserData();

        boolean AisCustomer = dataA instanceof Customer;
        boolean BisCustomer = dataB instanceof Customer;
        boolean AisGrocery = dataA instanceof Grocery;
        boolean BisGrocery = dataB instanceof Grocery;

        Grocery grocery = null;
        Customer customer = null;

        // Only customers of type 1 take a grocery; the other types pass through untouched.
        if (AisCustomer && BisGrocery && ((Customer) dataA).getType() == 1) {
            grocery = (Grocery) dataB;
            customer = (Customer) dataA;
        }
        else if (BisCustomer && AisGrocery && ((Customer) dataB).getType() == 1) {
            grocery = (Grocery) dataA;
            customer = (Customer) dataB;
        }


        // found customer grocery contact
        if (grocery != null && grocery.active && !customer.checkHasGrocery()) {
            Container.getInstance().groceryCollection.setFollowCustomer(customer, grocery);
            return false;
        }

        return true;

    }
    /**
     * Flags a thief-cart contact on both the grocery collection and the thief; it never consumes
     * the contact.
     */
    private boolean handleThiefCart(Fixture fixtureA, Fixture fixtureB) {
        Object dataA = fixtureA.getBody().getUserData();
        Object dataB = fixtureB.getBody().getUserData();

        boolean AisThief = dataA instanceof Thief;
        boolean BisThief = dataB instanceof Thief;
        boolean AisCart = dataA instanceof Cart;
        boolean BisCart = dataB instanceof Cart;

        Thief thief = null;

        if (AisThief && BisCart) {
            thief = (Thief) dataA;
        } else if (BisThief && AisCart) {
            thief = (Thief) dataB;
        }

        if (thief != null) {
            Container.getInstance().groceryCollection.setThief();
            thief.setCollided(true);
        }

        return true;
    }


    /**
     * Handles collisions between a Cart and a Grocery instance.
     *
     * Determines which fixture is the Cart and which is the Grocery,
     * then passes the grocery to the GroceryCollection to remove the collected grocery.
     *
     * @param fixtureA the first fixture in the collision
     * @param fixtureB the second fixture in the collision
     * @return returns true if Cart or Grocery collision not expected, false if collision occurred
     */
    private boolean handleCartGrocery(Fixture fixtureA, Fixture fixtureB) {
        Object dataA = fixtureA.getBody().getUserData();
        Object dataB = fixtureB.getBody().getUserData();

        // The cart's sensor fixtures are excluded, so only its solid body collects groceries.
        boolean AisCart = dataA instanceof Cart && !fixtureA.isSensor();
        boolean BisCart = dataB instanceof Cart && !fixtureB.isSensor();
        boolean AisGrocery = dataA instanceof Grocery;
        boolean BisGrocery = dataB instanceof Grocery;

        Grocery grocery = null;

        if (AisCart && BisGrocery) {
            grocery = (Grocery) dataB;
        } else if (BisCart && AisGrocery) {
            grocery = (Grocery) dataA;
        }

        // The active check keeps one grocery from being collected twice when it touches several
        // cart fixtures; removal is queued because Box2D bodies cannot be destroyed inside a world
        // callback.
        if (grocery != null && grocery.active) {
            Container.getInstance().groceryCollection.getGroceriesLeft();
            Container.getInstance().groceryCollection.queueCollectGrocery(grocery);
            SoundFXController.getInstance().playPickup();
            // Grocery position is in physics units; scaling by units per tile gives the pickup
            // effect's screen position.
            float spawnX = grocery.getX() * Container.getInstance().cameraController.getUnitsPerTile();
            float spawnY = grocery.getY() * Container.getInstance().cameraController.getUnitsPerTile();
            Container.getInstance().pickupController.spawnPickup(spawnX, spawnY, grocery.getType());

            return false;
        }

        return true;
    }


    /**
     * Marks a customer that touched the cart; always returns true, since it is the last handler.
     */
    private boolean handleCustomerCart(Fixture fixtureA, Fixture fixtureB) {
        Object dataA = fixtureA.getBody().getUserData();
        Object dataB = fixtureB.getBody().getUserData();

        boolean AisCustomer = dataA instanceof Customer;
        boolean BisCustomer = dataB instanceof Customer;
        boolean AisCart = dataA instanceof Cart;
        boolean BisCart = dataB instanceof Cart;

        Customer customer = null;
        if (AisCustomer && BisCart) {
            customer = (Customer) dataA;
        } else if (BisCustomer && AisCart) {
            customer = (Customer) dataB;
        }

        if(customer != null){
            customer.collided = true;
        }


        return true;
    }



    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();

        Object dataA = fixtureA.getBody().getUserData();
        Object dataB = fixtureB.getBody().getUserData();

        boolean AisCart = dataA instanceof Cart && !fixtureA.isSensor();
        boolean BisCart = dataB instanceof Cart && !fixtureB.isSensor();
        boolean AisGrocery = dataA instanceof Grocery;
        boolean BisGrocery = dataB instanceof Grocery;

        // Disable contact ONLY for Cart–Grocery
        if ((AisCart && BisGrocery) || (BisCart && AisGrocery)) {
            contact.setEnabled(false);
        }
    }


    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
