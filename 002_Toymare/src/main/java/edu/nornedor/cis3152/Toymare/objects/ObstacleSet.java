package edu.nornedor.cis3152.Toymare.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The obstacles of a level (walls and water), built from the obstacle layer of the level file.
 */
public class ObstacleSet implements Iterable<Obstacle> {

    List<Obstacle> obstacleList = new ArrayList<Obstacle>();

    public void add(Obstacle obstacle) {
        obstacleList.add(obstacle);
    }

    /**
     * Disposes every obstacle and empties the set so it can be filled again. A second call does
     * nothing.
     */
    public void dispose() {
        for (Obstacle obstacle : obstacleList) {
            obstacle.dispose();
        }
        obstacleList.clear();
    }

    @Override
    public Iterator<Obstacle> iterator() {
        return obstacleList.iterator();
    }
}
