/*
 * Holds spawn points in insertion order and applies render, dispose and printing to each in that
 * order. clear drops the points without disposing their textures, while dispose releases each
 * point's texture before emptying the list.
 */
package edu.nornedor.cis3152.Toymare.objects;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Management of spawnpoints sets, combining the management of spawnpoints (such as adding, rendering, clearing data, etc.)
 */
public class SpawnPointSet implements Iterable<SpawnPoint> {

    List<SpawnPoint> spawnPointList = new ArrayList<SpawnPoint>();

    public void add(SpawnPoint sp) {
        spawnPointList.add(sp);
    }

    public void render(SpriteBatch batch) {
        for (SpawnPoint sp : spawnPointList) {
            sp.render(batch);
        }
    }

    public void clear() {
        spawnPointList.clear();
    }



    public void dispose() {
        for (SpawnPoint sp : spawnPointList) {
            sp.dispose();
        }
        spawnPointList.clear();
    }



    /**
     * @description: iterator
     */
    @Override
    public Iterator<SpawnPoint> iterator() {
        // This returns the list's own iterator, so calling add or clear during a loop over this
        // set can throw ConcurrentModificationException.
        return spawnPointList.iterator();
    }


    /**
     * @description:debug
     * @return
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SpawnPointSet:\n");
        for (SpawnPoint sp : spawnPointList) {
            sb.append(sp.toString()).append("\n");
        }
        return sb.toString();
    }
}
