package edu.nornedor.cis3152.towerofthetail.pathfinding;

import com.badlogic.gdx.ai.pfa.Connection;

/**
 * A directed edge; a two-way link between tiles needs one instance from each side.
 */
public class TileConnection implements Connection<TileNode> {

        /** The source tile. */
        private final TileNode fromNode;

        /** The destination tile. */
        private final TileNode toNode;

        /**
         * Weight added to the path length when this edge is crossed; TileGraph uses 10 for
         * straight moves and 14 for diagonals.
         */
        private final float cost;

        /**
         * Constructs a connection between two tiles.
         *
         * @param from  the source tile
         * @param to    the destination tile
         * @param cost  the cost of traversing this edge
         */
        public TileConnection(TileNode from, TileNode to, float cost) {
            this.fromNode = from;
            this.toNode = to;
            this.cost = cost;
        }

        /**
         * Constructs a connection with a cost of 1.
         */
        public TileConnection(TileNode from, TileNode to) {
            // A cost of 1 is off the 10/14 scale that TileGraph and TileHeuristic use.
            this.fromNode = from;
            this.toNode   = to;
            this.cost = 1f;
        }

        @Override
        public float getCost() {
            return cost;
        }

        @Override
        public TileNode getFromNode() {
            return fromNode;
        }

        @Override
        public TileNode getToNode() {
            return toNode;
        }
    }
