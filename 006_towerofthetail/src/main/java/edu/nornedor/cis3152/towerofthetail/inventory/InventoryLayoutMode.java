package edu.nornedor.cis3152.towerofthetail.inventory;

/**
 * Inventory layout shapes, deciding which grid cells can hold items.
 */
public enum InventoryLayoutMode {
    /** Centered backing rect with its four corner cells removed. */
    STANDARD,
    /** Centered backing rect with L-shaped cutouts at each corner. */
    SMALL,
    /** Whole board with L-shaped cutouts at each corner. */
    LARGE;

    /**
     * The backing rect leaves a one-cell margin on each side, but never shrinks below one row, so
     * grids of 0 to 3 rows still get a 1-row rect.
     */
    private static int backingRectRowCount(int gridRows) {
        return Math.max(1, gridRows - 2);
    }

    private static int backingRectColCount(int gridCols) {
        return Math.max(1, gridCols - 2);
    }

    /** Top row index of the vertically centered backing rect (standard/small). */
    private static int backingRectMinRow(int gridRows) {
        // Integer division centers the rect. Example: gridRows 7 gives 5 rows starting at row 1,
        // ending at row 5.
        return (gridRows - backingRectRowCount(gridRows)) / 2;
    }

    /** Leftmost column index of the horizontally centered backing rect (standard/small). */
    private static int backingRectMinCol(int gridCols) {
        return (gridCols - backingRectColCount(gridCols)) / 2;
    }

    private static int backingRectMaxRow(int gridRows) {
        return backingRectMinRow(gridRows) + backingRectRowCount(gridRows) - 1;
    }

    private static int backingRectMaxCol(int gridCols) {
        return backingRectMinCol(gridCols) + backingRectColCount(gridCols) - 1;
    }

    /**
     * Whether the cell at (row, col) is a usable inventory slot (not a cutout hole or outside).
     *
     * @param row           0-based row (0 = top)
     * @param col           0-based column (0 = left)
     * @param gridRows      total rows in the grid
     * @param gridCols      total columns in the grid
     * @param lCutoutShortArmEnd last index, counted from each corner, covered by the cutout arms
     *                           along an edge (ignored by STANDARD)
     */
    public boolean isSlotActive(int row, int col, int gridRows, int gridCols, int lCutoutShortArmEnd) {
        // The switch has no default, so adding a constant to this enum fails to compile until a
        // case is added here.
        return switch (this) {
            case STANDARD -> isStandardSlotActive(row, col, gridRows, gridCols);
            case SMALL -> isSmallSlotActive(row, col, gridRows, gridCols, lCutoutShortArmEnd);
            case LARGE -> isLargeSlotActive(row, col, gridRows, gridCols, lCutoutShortArmEnd);
        };
    }

    /**
     * Rows and columns outside the grid fall outside this block, so callers need no separate
     * bounds check.
     */
    private static boolean isInCentralBlock(int row, int col, int gridRows, int gridCols) {
        int minR = backingRectMinRow(gridRows);
        int maxR = backingRectMaxRow(gridRows);
        int minC = backingRectMinCol(gridCols);
        int maxC = backingRectMaxCol(gridCols);
        return row >= minR && row <= maxR && col >= minC && col <= maxC;
    }

    /**
     * Backing rect minus its four corner cells.
     */
    private static boolean isStandardSlotActive(int row, int col, int gridRows, int gridCols) {
        if (!isInCentralBlock(row, col, gridRows, gridCols)) {
            return false;
        }

        int minR = backingRectMinRow(gridRows);
        int maxR = backingRectMaxRow(gridRows);
        int minC = backingRectMinCol(gridCols);
        int maxC = backingRectMaxCol(gridCols);

        // With a 1-row or 1-column rect, every cell is on both edges, so every cell is inactive.
        boolean onTopOrBottomEdge = (row == minR || row == maxR);
        boolean onLeftOrRightEdge = (col == minC || col == maxC);

        // If it's not on a corner, it is either a wall or the center, so it stays active.
        // If it IS on a corner, it is an exterior gap, so it becomes inactive.
        return !(onTopOrBottomEdge && onLeftOrRightEdge);
    }

    /** Central block with L-shaped cutouts along the edges at each of its corners. */
    private static boolean isSmallSlotActive(int row, int col, int gridRows, int gridCols, int lCutoutShortArmEnd) {
        if (!isInCentralBlock(row, col, gridRows, gridCols)) {
            return false;
        }

        int minR = backingRectMinRow(gridRows);
        int minC = backingRectMinCol(gridCols);
        // The inner max indices are local to the rect. Example: gridCols 9 gives 7 columns from
        // column 1, so innerLocalMaxCol is 6.
        int innerLocalMaxRow = backingRectMaxRow(gridRows) - minR;
        int innerLocalMaxCol = backingRectMaxCol(gridCols) - minC;
        // The far arm covers the last lCutoutShortArmEnd+1 cells of an edge. Example:
        // innerLocalMaxCol 6 with lCutoutShortArmEnd 1 starts at local column 5, so each edge
        // loses columns 0,1 and 5,6.
        int farArmStartRow = innerLocalMaxRow - lCutoutShortArmEnd;
        int farArmStartCol = innerLocalMaxCol - lCutoutShortArmEnd;

        int localRow = row - minR;
        int localCol = col - minC;

        // Top edge (local row 0): inactive columns 0..lCutoutShortArmEnd and farArmStartCol..inner max
        if (localRow == 0 && localCol <= lCutoutShortArmEnd) {
            return false;
        }
        if (localRow == 0 && localCol >= farArmStartCol) {
            return false;
        }
        // Right edge (last column): inactive rows 0..lCutoutShortArmEnd and farArmStartRow..inner max
        if (localCol == innerLocalMaxCol && localRow <= lCutoutShortArmEnd) {
            return false;
        }
        if (localCol == innerLocalMaxCol && localRow >= farArmStartRow) {
            return false;
        }
        // Left edge (local col 0): inactive rows 0..lCutoutShortArmEnd and farArmStartRow..inner max
        if (localCol == 0 && localRow <= lCutoutShortArmEnd) {
            return false;
        }
        if (localCol == 0 && localRow >= farArmStartRow) {
            return false;
        }
        // Bottom edge (last row): inactive columns 0..lCutoutShortArmEnd and farArmStartCol..inner max
        if (localRow == innerLocalMaxRow && localCol <= lCutoutShortArmEnd) {
            return false;
        }
        if (localRow == innerLocalMaxRow && localCol >= farArmStartCol) {
            return false;
        }

        return true;
    }

    /**
     * Whole board with L-shaped cutouts along the edges at each of its corners.
     */
    private static boolean isLargeSlotActive(int row, int col, int gridRows, int gridCols, int lCutoutShortArmEnd) {
        int boardMaxRow = gridRows - 1;
        int boardMaxCol = gridCols - 1;
        // LARGE does its own bounds check because it uses the whole board rather than the backing
        // rect.
        if (row < 0 || row > boardMaxRow || col < 0 || col > boardMaxCol) {
            return false;
        }

        // The arithmetic matches SMALL's but is measured from the board edges. Example: a 9x9
        // board with lCutoutShortArmEnd 1 deactivates cells 0,1,7,8 along each border row and
        // column.
        int farArmStartRow = boardMaxRow - lCutoutShortArmEnd;
        int farArmStartCol = boardMaxCol - lCutoutShortArmEnd;

        if (row == 0 && col <= lCutoutShortArmEnd) {
            return false;
        }
        if (col == 0 && row <= lCutoutShortArmEnd) {
            return false;
        }
        if (row == 0 && col >= farArmStartCol) {
            return false;
        }
        if (col == boardMaxCol && row <= lCutoutShortArmEnd) {
            return false;
        }
        if (col == boardMaxCol && row >= farArmStartRow) {
            return false;
        }
        if (row >= farArmStartRow && col == 0) {
            return false;
        }
        if (row == boardMaxRow && col <= lCutoutShortArmEnd) {
            return false;
        }
        if (row >= farArmStartRow && col == boardMaxCol) {
            return false;
        }
        if (row == boardMaxRow && col >= farArmStartCol) {
            return false;
        }

        return true;
    }
}
