/*
 * Lays out and draws the inventory screen. The screen has a panel one third of the viewport wide
 * on the left or right, a square backpack grid image centred vertically in it, and a bar of
 * nearby-item slots under the grid. A separate HUD strip sits at the top of the screen. The
 * constructor reads the constants and textures and turns the grid's pixel insets on the standard
 * grid art into 0..1 fractions. recomputeLayout then turns those fractions into cached world sizes
 * and positions, which cellX, cellY, hitTestCell and drawGrid all read. drawQuickViewHUD works in
 * screen pixels instead and draws the health bar, trinket count and ability icons.
 */
package edu.nornedor.cis3152.towerofthetail.inventory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.GameSettings;
import edu.nornedor.cis3152.towerofthetail.Silhouette;
import edu.nornedor.cis3152.towerofthetail.models.InventoryGrid;
import edu.nornedor.cis3152.towerofthetail.models.InventoryItem;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Draws the backpack grid, the nearby bar and the quick-view HUD.
 */
public class InventoryMenuView {

    private final int gridRows;
    private final int gridCols;
    private final int nearbyBarCells;
    /**
     * The backing rectangle is the grid minus a one-cell border on each side, never below one row
     * or column, centred in the grid; for a 7x7 grid the count is 5 and rows and columns 1..5 fall
     * inside it.
     */
    private final int backingRectMinRow;
    private final int backingRectMaxRow;
    private final int backingRectMinCol;
    private final int backingRectMaxCol;
    private final int backingRectRowCount;
    private final int backingRectColCount;
    private final float gridPadding;
    private final float gridGap;

    /**
     * Panel background, drawn stretched over the whole menu area through region.
     */
    private final Texture texture;
    private final TextureRegion region;
    /**
     * One grid image per layout mode, all drawn at the same square size; only the standard one's
     * pixel size is used to derive the normalized grid rectangle.
     */
    private final Texture inventoryGridTextureStandard;
    private final Texture inventoryGridTextureSmall;
    private final Texture inventoryGridTextureLarge;
    private final Texture damageTexture;
    private final Texture nearbyBarTexture;

    private final Viewport viewport;

    /**
     * Pixel measurements taken on the grid art: inset of the cell area from the left and top
     * edges, its side length, one inner cell, and the step between neighbouring cells.
     */
    private final float gridInsetLeftPx;
    private final float gridInsetTopPx;
    private final float gridSizePx;
    private final float gridInnerCellPx;
    private final float gridCellStepPx;
    /**
     * Fractions of the grid texture that bound the cell area, with y flipped so 0 is the texture's
     * bottom edge, matching world y that grows upward.
     */
    private final float gridLeftNorm;
    private final float gridRightNorm;
    private final float gridBottomNorm;
    private final float gridTopNorm;

    /**
     * World-unit layout cached by recomputeLayout and read by every placement, hit test and draw
     * until the next recompute.
     */
    private float gridSize;
    private float menuX, menuWidth, menuHeight;
    private float cellSize;
    /**
     * cellPitch is the distance between the starts of neighbouring cells; cellInnerInset centres a
     * cell inside its pitch, and since cellSize is never smaller than cellPitch it works out to 0.
     */
    private float gridX, gridY, cellPitch, cellInnerInset;

    private float nearbyBarX, nearbyBarY, nearbyBarWidth, nearbyBarHeight, nearbySlotWidth;

    private Assets assets;

    /**
     * Halo settings: width scale feeds inventoryAdditiveRingThickness, and powerupHighlightA is
     * the halo alpha; layoutPreviewA is the alpha of the layout-preview grid image drawn over the
     * other one.
     */
    private final float powerupHighlightWidthScale;
    private final float powerupHighlightA;
    private final float layoutPreviewA;

    /**
     * Reused by every HUD draw to measure the trinket text without allocating a new layout each
     * frame.
     */
    private final GlyphLayout hudTextLayout = new GlyphLayout();

    public InventoryMenuView(Viewport viewport, Constants.InventoryController constants, Assets assets) {
        this.viewport = viewport;
        this.assets = assets;

        gridRows = constants.gridRows;
        gridCols = constants.gridCols;
        nearbyBarCells = constants.nearbyBarCells;
        gridPadding = constants.gridPadding;
        gridGap = constants.gridGap;

        // Example: 7 rows gives count 5, min (7-5)/2 = 1, max 1+5-1 = 5, leaving rows 0 and 6
        // outside the rectangle.
        backingRectRowCount = Math.max(1, gridRows - 2);
        backingRectColCount = Math.max(1, gridCols - 2);
        backingRectMinRow = (gridRows - backingRectRowCount) / 2;
        backingRectMinCol = (gridCols - backingRectColCount) / 2;
        backingRectMaxRow = backingRectMinRow + backingRectRowCount - 1;
        backingRectMaxCol = backingRectMinCol + backingRectColCount - 1;

        texture = assets.getTexture(constants.texture);
        region = new TextureRegion(texture);
        damageTexture = assets.getTexture(constants.damageTexture);
        
        String standardUi = constants.standardUI;
        String smallUi = constants.smallUI;
        String largeUi = constants.largeUI;
        
        inventoryGridTextureStandard = assets.getTexture(standardUi);
        inventoryGridTextureSmall = assets.getTexture(smallUi);
        inventoryGridTextureLarge = assets.getTexture(largeUi);
        
        nearbyBarTexture = assets.getTexture(constants.nearbyUI);

        gridInsetLeftPx = constants.gridInsetLeftPx;
        gridInsetTopPx = constants.gridInsetTopPx;
        gridSizePx = constants.gridSizePx;
        gridInnerCellPx = constants.gridInnerCellPx;
        gridCellStepPx = constants.gridCellStepPx;
        powerupHighlightWidthScale = constants.powerupHighlightWidthScale;
        powerupHighlightA = constants.powerupHighlightA;
        layoutPreviewA = constants.layoutPreviewA;

        // Sizes are floored at 1 so a zero-sized texture cannot cause a division by zero in the
        // fractions below.
        float texW = Math.max(1f, inventoryGridTextureStandard.getWidth());
        float texH = Math.max(1f, inventoryGridTextureStandard.getHeight());
        // The cell area is a square of gridSizePx pixels whose top-left corner sits at the two
        // insets, measured from the texture's top-left.
        float leftPx = gridInsetLeftPx;
        float topPx = gridInsetTopPx;
        float sizePx = gridSizePx;
        float leftFinal = leftPx;
        float rightFinal = leftPx + sizePx;
        float topFinal = topPx;
        float bottomFinal = topPx + sizePx;
        // Example: a 1000x1000 texture with insets 100 and 150 and size 800 gives left 0.1, right
        // 0.9, top 1-0.15 = 0.85 and bottom 1-0.95 = 0.05.
        gridLeftNorm = clamp01(leftFinal / texW);
        gridRightNorm = clamp01(rightFinal / texW);
        // Texture rows count down from the top while world y counts up, so the top and bottom
        // fractions are taken from 1.
        gridTopNorm = clamp01(1f - (topFinal / texH));
        gridBottomNorm = clamp01(1f - (bottomFinal / texH));

        // Fills the world-unit fields now so getters and drawing work straight after construction.
        recomputeLayout();
    }

    /**
     * The grid texture is drawn as a gridSize square at (gridX, gridY), so a fraction of the
     * texture maps to the same fraction of gridSize.
     */
    private float gridLeftWorld() {
        return gridX + gridLeftNorm * gridSize;
    }

    private float gridBottomWorld() {
        return gridY + gridBottomNorm * gridSize;
    }

    /**
     * Row indices grow downward, so the row's offset inside the backing rectangle is flipped; with
     * count 5 and min 1, row 1 gives fromBottom 4 and row 5 gives 0. Rows outside the rectangle
     * extrapolate by whole pitches.
     */
    private float cellYForBackingRectRow(int backingRow) {
        int vr = backingRow - backingRectMinRow;
        int fromBottom = backingRectRowCount - 1 - vr;
        return gridBottomWorld() + fromBottom * cellPitch + cellInnerInset;
    }

    /**
     * Columns grow to the right, so the offset from the first backing column is used directly;
     * with min 1, column 3 sits two pitches right of the grid's left edge.
     */
    private float cellXForBackingRectCol(int backingCol) {
        int vc = backingCol - backingRectMinCol;
        return gridLeftWorld() + vc * cellPitch + cellInnerInset;
    }

    /**
     * Must run again whenever the viewport's world size or the left-hand setting changes, since
     * every cached position depends on both.
     */
    public void recomputeLayout() {
        float viewportWidth = viewport.getWorldWidth();
        float viewportHeight = viewport.getWorldHeight();

        // Always use one-third width, no expansion
        menuWidth = viewportWidth / 3f;
        // Example: a 1920x1080 world gives menuWidth 640 and, in right-hand mode, menuX 1280.
        menuHeight = viewportHeight;
        if (GameSettings.isLeftHandMode()) {
            menuX = 0f;
        } else {
            menuX = viewportWidth - menuWidth;
        }
        // The grid square fills the panel width minus padding on both sides and is centred
        // vertically; with padding 40 this gives gridSize 560, gridX 1320 and gridY (1080-560)/2 =
        // 260.
        float usable = menuWidth - 2f * gridPadding;
        gridSize = usable;
        gridX = menuX + gridPadding;
        gridY = (menuHeight - gridSize) / 2f;

        // World size of the cell area, floored at 0.0001 so the pitch and the later divisions stay
        // positive; with fractions 0.1..0.9 and gridSize 560 both sides are 448.
        float gridRegionWorldW = Math.max(0.0001f, (gridRightNorm - gridLeftNorm) * gridSize);
        float gridRegionWorldH = Math.max(0.0001f, (gridTopNorm - gridBottomNorm) * gridSize);
        float gridRegionWorld = Math.min(gridRegionWorldW, gridRegionWorldH);

        if (gridCellStepPx > 0f) {
            // constants.gridCellStepPx is measured on the bg asset, while the drawn grid image
            // is gridSizePx pixels wide. Scale the UI cell pitch into world units.
            cellPitch = gridRegionWorld * (gridCellStepPx / Math.max(1f, gridSizePx));
        } else {
            // Without a measured step the cell area is split evenly by the backing row count, for
            // example 448 / 5 = 89.6.
            cellPitch = gridRegionWorld / backingRectRowCount;
        }

        // Example: an inner cell of 90 px on an 800 px grid with 5 rows gives 90/160 = 0.5625,
        // which the next line raises to 1, so cells fill their whole pitch.
        float measuredFill = gridInnerCellPx / Math.max(1f, (gridSizePx / backingRectRowCount));
        // We still compute fill from constants, but never shrink below full pitch.
        float fill = Math.max(measuredFill, 1f);
        cellSize = cellPitch * fill;
        cellInnerInset = Math.max(0f, (cellPitch - cellSize) / 2f);

        // Texture pixels per cell step on the grid art; dividing the pitch by it gives world units
        // per pixel, so the bar art is drawn at the same scale as the grid art.
        float gridPxPerStep = (gridCellStepPx > 0f) ? gridCellStepPx : (gridSizePx / Math.max(1f, backingRectColCount));
        float worldPerTexPixel = cellPitch / Math.max(0.0001f, gridPxPerStep);
        // Example: pitch 56 and a 100 px step give 0.56 world units per pixel, so a 500x100 bar
        // becomes 280x56 and five slots are each 56 wide.
        nearbyBarWidth = nearbyBarTexture.getWidth() * worldPerTexPixel;
        nearbyBarHeight = nearbyBarTexture.getHeight() * worldPerTexPixel;
        nearbySlotWidth = nearbyBarWidth / nearbyBarCells;
        // The bar is centred horizontally in the panel, whatever its width relative to the grid.
        nearbyBarX = menuX + (menuWidth - nearbyBarWidth) / 2f;
        // Keep nearby row on one side: directly below the backpack panel (with padding gap).
        nearbyBarY = gridY - nearbyBarHeight - gridPadding;
    }

    /**
     * These return the values cached by the last recomputeLayout.
     */
    public int getGridCols() { return gridCols; }
    public int getNearbySlotCount() { return nearbyBarCells; }
    public float getCellSize() { return cellSize; }
    public float getNearbySlotWidth() { return nearbySlotWidth; }
    public float getGridGap() { return gridGap; }
    public float getGridPadding() { return gridPadding; }
    public float getNearbyBarX() { return nearbyBarX; }
    public float getNearbyBarY() { return nearbyBarY; }
    public float getNearbyBarWidth() { return nearbyBarWidth; }
    public float getNearbyBarHeight() { return nearbyBarHeight; }

    /**
     * Returns the world x of column c's left edge. Outside LARGE layout every column uses the
     * direct mapping. In LARGE layout, columns before or after the backing rectangle are placed
     * one pitch beyond its first or last column.
     */
    public float cellX(InventoryGrid grid, int c) {
        if (grid.getLayoutMode() != InventoryLayoutMode.LARGE) {
            return cellXForBackingRectCol(c);
        }
        if (c >= backingRectMinCol && c <= backingRectMaxCol) {
            return cellXForBackingRectCol(c);
        }
        if (c < backingRectMinCol) {
            return cellXForBackingRectCol(backingRectMinCol) - cellPitch;
        }
        return cellXForBackingRectCol(backingRectMaxCol) + cellPitch;
    }

    /**
     * Returns the world y of row r's bottom edge, with row 0 highest on screen. In LARGE layout
     * rows above or below the backing rectangle sit one pitch beyond its top or bottom row.
     */
    public float cellY(InventoryGrid grid, int r) {
        if (grid.getLayoutMode() != InventoryLayoutMode.LARGE) {
            return cellYForBackingRectRow(r);
        }
        if (r >= backingRectMinRow && r <= backingRectMaxRow) {
            return cellYForBackingRectRow(r);
        }
        if (r < backingRectMinRow) {
            return cellYForBackingRectRow(backingRectMinRow) + cellPitch;
        }
        return cellYForBackingRectRow(backingRectMaxRow) - cellPitch;
    }

    /**
     * The top edge is used as the anchor when centring an item downward from its origin row.
     */
    public float cellTopY(InventoryGrid grid, int r) {
        return cellY(grid, r) + cellSize;
    }

    /**
     * Scans every in-bounds cell in row-major order and returns the first {row, col} whose square
     * contains the point, edges included, or null if none does. Neighbouring cells share edges
     * when cellSize equals cellPitch, so a point on a shared edge goes to the upper or left cell.
     */
    public int[] hitTestCell(InventoryGrid grid, float x, float y) {
        for (int sr = 0; sr < gridRows; sr++) {
            for (int sc = 0; sc < gridCols; sc++) {
                if (!grid.inBounds(sr, sc)) continue;
                float cx = cellX(grid, sc); float cy = cellY(grid, sr);
                if (x >= cx + cellInnerInset && x <= cx + cellInnerInset + cellSize
                    && y >= cy + cellInnerInset && y <= cy + cellInnerInset + cellSize)
                    return new int[]{sr, sc};
            }
        }
        return null;
    }

    /**
     * Main Inventory Rendering Block
     * Draws background, grid, items and handles the floating drag position
     */
    public void drawGrid(SpriteBatch batch, InventoryGrid grid, Array<InventoryItem> nearbyItems,
                         InventoryItem dragging, int dragOffsetRow, int dragOffsetCol, Vector3 mouseWorld) {
        // Hover highlights are worked out only while nothing is being dragged; null and -1 mean no
        // highlight.
        InventoryItem hoveredGridItem = null;
        int hoveredNearbySlot = -1;
        if (dragging == null) {
            hoveredGridItem = hoveredGridOutlineItem(grid, mouseWorld.x, mouseWorld.y);
            hoveredNearbySlot = hoveredNearbySlotIndex(mouseWorld.x, mouseWorld.y, nearbyItems.size);
        }

        // Draw backdrop Background
        batch.draw(region, menuX, 0f, menuWidth, menuHeight);

        // A dragged powerup previews the layout it would lead to. If that is already the current
        // layout, the preview becomes the layout the grid reports without the dragged item, which
        // shows what removing it would do.
        InventoryLayoutMode previewMode = previewLayoutForDraggedItem(dragging);
        if (previewMode != null && previewMode == grid.getLayoutMode()) {
            previewMode = grid.layoutModeWithout(dragging);
        }
        // Same or larger preview (by rank): the current grid is drawn opaque with the preview
        // faded over it. Smaller preview: the preview is drawn opaque with the current grid faded
        // over it. Example: STANDARD (rank 1) with a smallPowerup dragged gives SMALL (rank 0), so
        // the else branch runs.
        if (previewMode == null || previewMode == grid.getLayoutMode() || layoutRank(previewMode) >= layoutRank(grid.getLayoutMode())) {
            batch.setColor(1f, 1f, 1f, 1f);
            batch.draw(textureForLayout(grid.getLayoutMode()), gridX, gridY, gridSize, gridSize);
            if (previewMode != null && previewMode != grid.getLayoutMode()) {
                batch.setColor(1f, 1f, 1f, layoutPreviewA);
                batch.draw(textureForLayout(previewMode), gridX, gridY, gridSize, gridSize);
                batch.setColor(1f, 1f, 1f, 1f);
            }
        } else {
            batch.setColor(1f, 1f, 1f, 1f);
            batch.draw(textureForLayout(previewMode), gridX, gridY, gridSize, gridSize);
            batch.setColor(1f, 1f, 1f, layoutPreviewA);
            batch.draw(textureForLayout(grid.getLayoutMode()), gridX, gridY, gridSize, gridSize);
            batch.setColor(1f, 1f, 1f, 1f);
        }

        // Draw damage background textures for broken slots under items
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                if (!grid.inBounds(r, c) || !grid.isSlotActive(r, c)) continue;
                float cx = cellX(grid, c);
                float cy = cellY(grid, r);

                if (grid.isBroken(r, c)) {
                    // A twelfth of the cell is trimmed on each side, so the overlay covers 10/12
                    // of the cell.
                    float damagePad = cellSize / 12f;
                    batch.setColor(1f, 1f, 1f, 1f);
                    batch.draw(damageTexture, cx + damagePad, cy + damagePad,
                               cellSize - 2f * damagePad, cellSize - 2f * damagePad);
                }
            }
        }

        // Draws the Nearby Items Panel
        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(nearbyBarTexture, nearbyBarX, nearbyBarY, nearbyBarWidth, nearbyBarHeight);
        // Only the first nearbyBarCells items are shown; slots past nearbyItems.size stay empty.
        for (int i = 0; i < nearbyBarCells; i++) {
            // Each slot starts at i slot widths along the bar. A cellSize square is centred in it
            // when the slot is wider and left flush when it is narrower; hoveredNearbySlotIndex
            // uses the same formula so hover matches what is drawn.
            float slotX = nearbyBarX + i * nearbySlotWidth + Math.max(0f, (nearbySlotWidth - cellSize) / 2f);
            float slotY = nearbyBarY + Math.max(0f, (nearbyBarHeight - cellSize) / 2f);
            if (i < nearbyItems.size) {
                InventoryItem item = nearbyItems.get(i);
                boolean cbMode = GameSettings.isColorblindMode();
                // CB mode prefers the colorblind icons; else base icon.
                String cbRotated = cbMode ? item.getCBRotatedIconPath() : null;
                String assetPath = cbRotated != null ? cbRotated
                    : (cbMode && item.getCBIconAssetPath() != null ? item.getCBIconAssetPath() : item.getIconAssetPath());
                Texture icon = getIconTexture(assetPath);
                float iconPad = 3f;
                // Small nudge of the icon within the slot.
                float offsetX = 1;
                float offsetY = 3;

                // Trinkets get extra padding.
                if ("trinket".equals(item.getType())) {
                    iconPad += cellSize / 12f;
                }

                // Size from the item's shape as in the grid, then scale uniformly to fit the slot.
                int baseW = item.getShapeCols();
                int baseH = item.getShapeRows();
                float naturalW = baseW * cellSize + (baseW - 1) * (cellPitch - cellSize) - 2f * iconPad;
                float naturalH = baseH * cellSize + (baseH - 1) * (cellPitch - cellSize) - 2f * iconPad;
                // Square-symmetric inset: scale ≤1 to fit; do not stretch small sprites to fill a 1×1 slot.
                float maxFit = cellSize - 2f * iconPad;
                // Example: a 2x1 shape with cellSize and pitch 56 and iconPad 3 gives natural
                // 106x50, maxFit 50 and fitScale about 0.472, so the box is about 50x23.6.
                float fitScale = Math.min(1f, Math.min(maxFit / naturalW, maxFit / naturalH));
                float displayW = naturalW * fitScale;
                float displayH = naturalH * fitScale;
                // The centre uses cellSize rather than the slot width, plus the fixed nudge, so it
                // matches the square found by the hover test.
                float slotCx = slotX + cellSize * 0.5f + offsetX;
                float slotCy = slotY + cellSize * 0.5f + offsetY;
                // A halo is shown only on the hovered slot, and only for item types that get
                // outlines.
                if (i == hoveredNearbySlot && itemShowsShapeOutline(item)) {
                    Silhouette.drawTextureCenteredHalo(batch, icon, slotCx, slotCy, displayW, displayH,
                            inventoryAdditiveRingThickness(), powerupHighlightA);
                }
                batch.setColor(1f, 1f, 1f, 1f);
                drawTextureFitInRect(batch, icon, slotCx, slotCy, displayW, displayH);
            }
        }

        // Draws Grid Items
        ObjectSet<InventoryItem> drawn = new ObjectSet<>();
        batch.setColor(1f, 1f, 1f, 1f);
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                InventoryItem item = grid.get(r, c);
                if (item == null || drawn.contains(item)) continue;
                drawn.add(item);
                int[] origin = grid.getItemTopLeft(item);
                // If the grid reports no top-left, the cell where the scan first met the item is
                // used as its origin.
                int or = (origin != null) ? origin[0] : r;
                int oc = (origin != null) ? origin[1] : c;

                // Base padding is 6% of a cell; trinkets also get the extra twelfth used in the
                // nearby bar.
                float pad = cellSize * 0.06f;
                if ("trinket".equals(item.getType())) {
                    pad += cellSize / 12f;
                }

                // The footprint covers the cells the item occupies; its centre is half a footprint
                // right of the origin column's left edge and half a footprint below the origin
                // row's top.
                float fpW = item.getCellsWide() * cellPitch - 2f * cellInnerInset;
                float fpH = item.getCellsTall() * cellPitch - 2f * cellInnerInset;
                float cx = cellX(grid, oc) + fpW / 2f;
                float cy = cellTopY(grid, or) - fpH / 2f;
                boolean isColorblind = GameSettings.isColorblindMode();

                // A rotated icon path means a pre-rotated texture, drawn without rotation
                String rotatedPath = isColorblind ? item.getCBRotatedIconPath() : item.getRotatedIconPath();
                if (rotatedPath != null) {
                    // Scale the pre-rotated texture so it fills the item's footprint
                    int rotW = item.getCellsWide();
                    int rotH = item.getCellsTall();
                    float spriteW = rotW * cellSize + (rotW - 1) * (cellPitch - cellSize) - 2f * pad;
                    float spriteH = rotH * cellSize + (rotH - 1) * (cellPitch - cellSize) - 2f * pad;
                    float ix = cx - spriteW / 2f;
                    float iy = cy - spriteH / 2f;
                    Texture icon = getIconTexture(rotatedPath);
                    if (item == hoveredGridItem) {
                        Silhouette.drawTextureWorldPivotHalo(batch, icon, ix, iy, cx, cy, spriteW, spriteH,
                                0f, 0, 0, icon.getWidth(), icon.getHeight(), false, false,
                                inventoryAdditiveRingThickness(), powerupHighlightA);
                    }
                    batch.setColor(1f, 1f, 1f, 1f);
                    batch.draw(icon, ix, iy, spriteW, spriteH);
                } else {
                    // Otherwise rotate the base icon while drawing
                    int baseW = item.getShapeCols();
                    int baseH = item.getShapeRows();
                    float spriteW = baseW * cellSize + (baseW - 1) * (cellPitch - cellSize) - 2f * pad;
                    float spriteH = baseH * cellSize + (baseH - 1) * (cellPitch - cellSize) - 2f * pad;
                    float ix = cx - spriteW / 2f;
                    float iy = cy - spriteH / 2f;

                    String assetPath = (isColorblind && item.getCBIconAssetPath() != null) ? item.getCBIconAssetPath() : item.getIconAssetPath();
                    Texture icon = getIconTexture(assetPath);
                    if (item == hoveredGridItem) {
                        Silhouette.drawTextureWorldPivotHalo(batch, icon, ix, iy, spriteW / 2f, spriteH / 2f, spriteW, spriteH,
                                item.getRotationDegrees(), 0, 0, icon.getWidth(), icon.getHeight(), false, false,
                                inventoryAdditiveRingThickness(), powerupHighlightA);
                    }
                    batch.setColor(1f, 1f, 1f, 1f);
                    batch.draw(
                            icon,
                            ix, iy,
                            spriteW / 2f, spriteH / 2f,
                            spriteW, spriteH,
                            1f, 1f,
                            item.getRotationDegrees(),
                            0, 0,
                            icon.getWidth(), icon.getHeight(),
                            false, false);
                }
            }
        }

        // Draws dragging item (Float over menu at current position)
        if (dragging != null) {
            // The dragged item is drawn in the same two ways as grid items, but placed from the
            // mouse instead of from grid cells.
            float mx = mouseWorld.x, my = mouseWorld.y;
            float pad = cellSize * 0.06f;
            if ("trinket".equals(dragging.getType())) {
                pad += cellSize / 12f;
            }
            float fpW = dragging.getCellsWide() * cellPitch - 2f * cellInnerInset;
            float fpH = dragging.getCellsTall() * cellPitch - 2f * cellInnerInset;
            // Offset so the grabbed cell stays under the mouse
            float itemCx = mx + fpW / 2f - dragOffsetCol * cellPitch - cellSize / 2f;
            float itemCy = my - fpH / 2f + dragOffsetRow * cellPitch + cellSize / 2f;
            boolean isColorblind = GameSettings.isColorblindMode();

            String rotatedPath = isColorblind ? dragging.getCBRotatedIconPath() : dragging.getRotatedIconPath();
            if (rotatedPath != null) {
                int rotW = dragging.getCellsWide();
                int rotH = dragging.getCellsTall();
                float spriteW = rotW * cellSize + (rotW - 1) * (cellPitch - cellSize) - 2f * pad;
                float spriteH = rotH * cellSize + (rotH - 1) * (cellPitch - cellSize) - 2f * pad;
                float ix = itemCx - spriteW / 2f;
                float iy = itemCy - spriteH / 2f;
                Texture icon = getIconTexture(rotatedPath);
                // A dragged item of an outlined type always gets its halo, without any hover
                // check.
                if (itemShowsShapeOutline(dragging)) {
                    Silhouette.drawTextureWorldPivotHalo(batch, icon, ix, iy, itemCx, itemCy, spriteW, spriteH,
                            0f, 0, 0, icon.getWidth(), icon.getHeight(), false, false,
                            inventoryAdditiveRingThickness(), powerupHighlightA);
                }
                batch.setColor(1f, 1f, 1f, 1f);
                batch.draw(icon, ix, iy, spriteW, spriteH);
            } else {
                int baseW = dragging.getShapeCols();
                int baseH = dragging.getShapeRows();
                float spriteW = baseW * cellSize + (baseW - 1) * (cellPitch - cellSize) - 2f * pad;
                float spriteH = baseH * cellSize + (baseH - 1) * (cellPitch - cellSize) - 2f * pad;
                float ix = itemCx - spriteW / 2f;
                float iy = itemCy - spriteH / 2f;
                String assetPath = (isColorblind && dragging.getCBIconAssetPath() != null) ? dragging.getCBIconAssetPath() : dragging.getIconAssetPath();
                Texture icon = getIconTexture(assetPath);
                if (itemShowsShapeOutline(dragging)) {
                    Silhouette.drawTextureWorldPivotHalo(batch, icon, ix, iy, spriteW / 2f, spriteH / 2f, spriteW, spriteH,
                            dragging.getRotationDegrees(), 0, 0, icon.getWidth(), icon.getHeight(), false, false,
                            inventoryAdditiveRingThickness(), powerupHighlightA);
                }
                batch.setColor(1f, 1f, 1f, 1f);
                batch.draw(
                        icon,
                        ix, iy,
                        spriteW / 2f, spriteH / 2f,
                        spriteW, spriteH,
                        1f, 1f,
                        dragging.getRotationDegrees(),
                        0, 0,
                        icon.getWidth(), icon.getHeight(),
                        false, false);
            }
        }
        // The batch colour is reset so draws after this method are not tinted.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Orders layouts small < standard < large; null or any other mode ranks as standard.
     */
    private static int layoutRank(InventoryLayoutMode mode) {
        if (mode == InventoryLayoutMode.SMALL) return 0;
        if (mode == InventoryLayoutMode.LARGE) return 2;
        return 1;
    }

    /**
     * Only ids starting with bigPowerup or smallPowerup imply a layout preview; other items, null
     * items and null ids give none.
     */
    private static InventoryLayoutMode previewLayoutForDraggedItem(InventoryItem dragging) {
        if (dragging == null) return null;
        String id = dragging.getId();
        if (id == null) return null;
        if (id.startsWith("bigPowerup")) return InventoryLayoutMode.LARGE;
        if (id.startsWith("smallPowerup")) return InventoryLayoutMode.SMALL;
        return null;
    }

    /**
     * Any mode other than SMALL or LARGE, null included, uses the standard grid image.
     */
    private Texture textureForLayout(InventoryLayoutMode mode) {
        if (mode == InventoryLayoutMode.SMALL) return inventoryGridTextureSmall;
        if (mode == InventoryLayoutMode.LARGE) return inventoryGridTextureLarge;
        return inventoryGridTextureStandard;
    }

    /**
     * Each call looks the texture up in assets; nothing is cached here.
     */
    public Texture getIconTexture(String assetPath) {
        return assets.getTexture(assetPath);
    }

    private static float clamp01(float v) {
        if (v < 0f) return 0f;
        if (v > 1f) return 1f;
        return v;
    }

    /**
     * Scales uniformly so the longer side equals maxSide and centres the result on (cx, cy); a
     * texture with zero width or height is skipped.
     */
    private static void drawTextureFitInSquare(SpriteBatch batch, Texture tex, float cx, float cy, float maxSide) {
        float tw = tex.getWidth();
        float th = tex.getHeight();
        if (tw <= 0f || th <= 0f) {
            return;
        }
        float scale = Math.min(maxSide / tw, maxSide / th);
        float w = tw * scale;
        float h = th * scale;
        batch.draw(tex, cx - w * 0.5f, cy - h * 0.5f, w, h);
    }

    /**
     * Uniform scale to the tighter of the two limits, which can enlarge as well as shrink.
     * Example: a 32x64 texture in a 50x23.6 box gets scale min(1.5625, 0.369), so it is drawn
     * about 11.8x23.6.
     */
    private static void drawTextureFitInRect(SpriteBatch batch, Texture tex, float cx, float cy, float maxW, float maxH) {
        float tw = tex.getWidth();
        float th = tex.getHeight();
        if (tw <= 0f || th <= 0f) {
            return;
        }
        float scale = Math.min(maxW / tw, maxH / th);
        float w = tw * scale;
        float h = th * scale;
        batch.draw(tex, cx - w * 0.5f, cy - h * 0.5f, w, h);
    }

    /**
     * Returns null when the pointer is over no cell, an empty cell, or an item type without an
     * outline.
     */
    private InventoryItem hoveredGridOutlineItem(InventoryGrid grid, float mouseX, float mouseY) {
        int[] rc = hitTestCell(grid, mouseX, mouseY);
        if (rc == null) {
            return null;
        }
        InventoryItem item = grid.get(rc[0], rc[1]);
        return itemShowsShapeOutline(item) ? item : null;
    }

    /**
     * Checks the whole bar first for a quick reject, then each occupied slot's cellSize square;
     * returns the slot index or -1.
     */
    private int hoveredNearbySlotIndex(float mouseX, float mouseY, int itemCount) {
        if (itemCount <= 0) {
            return -1;
        }
        if (mouseX < nearbyBarX || mouseX > nearbyBarX + nearbyBarWidth
                || mouseY < nearbyBarY || mouseY > nearbyBarY + nearbyBarHeight) {
            return -1;
        }
        for (int i = 0; i < nearbyBarCells && i < itemCount; i++) {
            float slotX = nearbyBarX + i * nearbySlotWidth + Math.max(0f, (nearbySlotWidth - cellSize) / 2f);
            float slotY = nearbyBarY + Math.max(0f, (nearbyBarHeight - cellSize) / 2f);
            if (mouseX >= slotX && mouseX <= slotX + cellSize
                    && mouseY >= slotY && mouseY <= slotY + cellSize) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: cellSize 56 and a width scale of 0.05 give 56 x 0.05 x 2.5 = 7; the 0.0008 floor
     * keeps the ring visible at tiny sizes.
     */
    private float inventoryAdditiveRingThickness() {
        return Math.max(cellSize * powerupHighlightWidthScale * 2.5f, 0.0008f);
    }

    /**
     * Powerups, trinkets and heal items are the only types that get halos, both on hover and while
     * dragged.
     */
    private static boolean itemShowsShapeOutline(InventoryItem item) {
        return item != null && (isPowerup(item) || isTrinket(item) || isHeal(item));
    }

    private static boolean isTrinket(InventoryItem item) {
        return item != null && "trinket".equals(item.getType());
    }

    private static boolean isPowerup(InventoryItem item) {
        return item != null && "powerup".equals(item.getType());
    }

    /**
     * Positions come from the window height in pixels and from texture pixel sizes, not from the
     * viewport's world units, with y growing upward from the bottom of the screen.
     */
    public void drawQuickViewHUD(SpriteBatch batch, Constants.HUDDef hudDef, int currentMaxCapacity, int intactHealth, int totalRequiredTrinkets, int collectedTrinkets, int dashLevel, int jumpLevel, InventoryLayoutMode layout, float gameCenterX, boolean isSoftlocked) {
        boolean isCB = GameSettings.isColorblindMode();
        float sh = Gdx.graphics.getHeight();
        
        // Determine size index: S=0, M=1, L=2
        int sizeIndex = (layout == InventoryLayoutMode.SMALL) ? 0 : (layout == InventoryLayoutMode.LARGE ? 2 : 1);
        if (hudDef.bgImages == null || sizeIndex >= hudDef.bgImages.length) sizeIndex = 0;
        
        Texture bgTex = assets.getTexture(hudDef.bgImages[sizeIndex]);
        
        // Example: 5 required trinkets and an adder of 2 show yellow at 7 or less intact health.
        // Softlock overrides both and shows red, and each colour uses its CB variant only when one
        // is set.
        float yellowThreshold = totalRequiredTrinkets + hudDef.yellowThresholdAdder;
        String fillPath;

        if (isSoftlocked) {
            fillPath = (isCB && hudDef.cbRedBar != null) ? hudDef.cbRedBar : hudDef.redBar;
        } else if (intactHealth <= yellowThreshold) {
            fillPath = (isCB && hudDef.cbYellowBar != null) ? hudDef.cbYellowBar : hudDef.yellowBar;
        } else {
            fillPath = (isCB && hudDef.cbGreenBar != null) ? hudDef.cbGreenBar : hudDef.greenBar;
        }

        Texture fillTex = assets.getTexture(fillPath);
        // The fill fraction is kept within 0..1, so health above capacity still shows a full bar.
        float currentHealthPct = MathUtils.clamp((float) intactHealth / currentMaxCapacity, 0f, 1f);
        
        BitmapFont font = assets.getFont(hudDef.fontPath);
        Color goldColor = Color.GOLD;
        
        // The font is fetched from assets and rescaled here, so its scale is saved and restored
        // afterwards; the colour is set back to white rather than to its earlier value.
        float oldScaleX = font.getScaleX();
        float oldScaleY = font.getScaleY();
        float targetScale = hudDef.textScale > 0 ? hudDef.textScale : 1.0f;
        font.getData().setScale(targetScale);
        font.setColor(goldColor);
        
        String text = collectedTrinkets + " / " + totalRequiredTrinkets;
        hudTextLayout.setText(font, text);

        float textWidth = hudTextLayout.width;
        float textHeight = hudTextLayout.height;
        
        int bgWidth = bgTex.getWidth();
        int bgHeight = bgTex.getHeight();
        
        // The bar, the spacing and the text are treated as one group centred on gameCenterX.
        float totalGroupWidth = bgWidth + hudDef.textSpacing + textWidth;
        float groupStartX = gameCenterX - (totalGroupWidth / 2f);
        
        float barX = groupStartX;
        // The bar's top sits padding pixels below the top of the window.
        float barY = sh - bgHeight - hudDef.padding;
        
        float textX = barX + bgWidth + hudDef.textSpacing;
        // The text is placed from the bar's top, minus half the bottom inner padding, plus half
        // the text height, then lowered a further 5 pixels.
        float textY = barY + (bgHeight - (hudDef.barInnerPaddingBottom / 2f)) + (textHeight / 2f);
        textY -= 5f;
        
        // Draw the fill, cropped to the health fraction
        if (currentHealthPct > 0) {
            // Both the drawn width and the source width are cut by the same fraction, so the fill
            // is cropped rather than squashed. Example: at 60%, a 200 px background gives a 120 px
            // fill drawn from the left 60% of the fill texture.
            float fillW = bgWidth * currentHealthPct;
            float fillH = bgHeight - hudDef.barInnerPaddingBottom;
            
            if (fillW > 0) {
                float fillX = barX;
                // The fill starts above the background's bottom inner padding and is that much
                // shorter than the background.
                float fillY = barY + hudDef.barInnerPaddingBottom;
                int srcX = 0;
                int srcY = 0;
                int srcW = Math.round(fillTex.getWidth() * currentHealthPct);
                int srcH = fillTex.getHeight();
                batch.draw(fillTex, fillX, fillY, fillW, fillH, srcX, srcY, srcW, srcH, false, false);
            }
        }
        
        // Draw bgTex overlaying the fill
        batch.draw(bgTex, barX, barY);
        
        // Draw trinket count text
        font.draw(batch, hudTextLayout, textX, textY);
        font.setColor(Color.WHITE);
        font.getData().setScale(oldScaleX, oldScaleY);
        
        // Draw powerup icons relative to the background's center
        float bgCenterX = barX + bgWidth / 2f;
        float bgCenterY = barY + bgHeight / 2f;
        
        // Draw Dash Icon
        if (dashLevel > 0 && dashLevel <= hudDef.dashIcons.length) {
            String[] activeDashArray = (isCB && hudDef.cbDashIcons != null) ? hudDef.cbDashIcons : hudDef.dashIcons;
            Texture dashTex = assets.getTexture(activeDashArray[dashLevel - 1]);
            float dashX = bgCenterX + hudDef.dashOffsetX - (hudDef.iconWidth / 2f);
            float dashY = bgCenterY + hudDef.dashOffsetY - (hudDef.iconHeight / 2f);
            batch.draw(dashTex, dashX, dashY, hudDef.iconWidth, hudDef.iconHeight);
        }
        
        // Draw Jump Icon
        if (jumpLevel > 0 && jumpLevel <= hudDef.jumpIcons.length) {
            String[] activeJumpArray = (isCB && hudDef.cbJumpIcons != null) ? hudDef.cbJumpIcons : hudDef.jumpIcons;
            Texture jumpTex = assets.getTexture(activeJumpArray[jumpLevel - 1]);
            float jumpX = bgCenterX + hudDef.jumpOffsetX - (hudDef.iconWidth / 2f);
            float jumpY = bgCenterY + hudDef.jumpOffsetY - (hudDef.iconHeight / 2f);
            batch.draw(jumpTex, jumpX, jumpY, hudDef.iconWidth, hudDef.iconHeight);
        }
        
        // Draw Size Icon
        int sizeIconIndex = -1;
        if (layout == InventoryLayoutMode.SMALL) sizeIconIndex = 0;
        else if (layout == InventoryLayoutMode.LARGE) sizeIconIndex = 1;
        
        if (sizeIconIndex != -1 && sizeIconIndex < hudDef.sizeIcons.length) {
            String[] activeSizeArray = (isCB && hudDef.cbSizeIcons != null) ? hudDef.cbSizeIcons : hudDef.sizeIcons;
            Texture sizeTex = assets.getTexture(activeSizeArray[sizeIconIndex]);
            float sizeX = bgCenterX + hudDef.sizeOffsetX - (hudDef.iconWidth / 2f);
            float sizeY = bgCenterY + hudDef.sizeOffsetY - (hudDef.iconHeight / 2f);
            batch.draw(sizeTex, sizeX, sizeY, hudDef.iconWidth, hudDef.iconHeight);
        }
    }

    /**
     * Heal items count as outlined, alongside powerups and trinkets.
     */
    private static boolean isHeal(InventoryItem item) {
        return item != null && "heal".equals(item.getType());
    }
}
