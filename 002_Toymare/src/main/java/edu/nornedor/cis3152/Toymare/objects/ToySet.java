/*
 * Holds toys in insertion order and passes drawing and disposal to each one. On each call, render
 * draws every toy, and for a CombinedToy it first adds one to its existence counter. dispose
 * releases each toy, then empties the list.
 */
package edu.nornedor.cis3152.Toymare.objects;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToySet implements Iterable<Toy> {
    private List<Toy> toys;

    public ToySet() {
        toys = new ArrayList<>();
    }

    public void add(Toy toy) {
        toys.add(toy);
    }

    /**
     * Removes only the first match by equals, and add allows duplicates.
     */
    public void remove(Toy toy) {
        toys.remove(toy);
    }

    public void clear() {
        toys.clear();
    }

    public void update(float delta) {

    }

    public int getSize() {
        return toys.size();
    }

    public void render(SpriteBatch batch, Elf elf) {
        for(GameObject toy : toys) {
            if (toy == elf.getHeldObject()) {
            }

            if (toy instanceof CombinedToy) {
                toy.setExistTime(toy.getExistTime() + 1);


                ((CombinedToy) toy).draw(batch);
            } else {
                toy.draw(batch);
            }
        }
    }

    public void dispose() {
        for (Toy toy : toys) {
            toy.dispose();
        }
        toys.clear();
    }

    @Override
    public Iterator<Toy> iterator() {
        return toys.iterator();
    }

    /**
     * Returns the live list, so changes made through it affect the set, and removing while
     * iterating with for-each throws ConcurrentModificationException.
     */
    public List<Toy> getToys(){
        return this.toys;
    }
}
