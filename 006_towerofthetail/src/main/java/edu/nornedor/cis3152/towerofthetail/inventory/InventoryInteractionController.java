package edu.nornedor.cis3152.towerofthetail.inventory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.InputController;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.cis3152.towerofthetail.models.InventoryGrid;
import edu.nornedor.cis3152.towerofthetail.models.InventoryItem;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.HashMap;

/**
 * Controller for inventory drag and selection behavior.
 */
public class InventoryInteractionController {
    private final InventoryGrid grid;
    private final InputController input;
    private final Viewport viewport;
    private final InventoryMenuView view;
    private final InventoryInteractionListener listener;
    private final SoundController soundController;

    private final Array<InventoryItem> nearbyItems;
    private final Vector3 mouseWorld = new Vector3();
    private final HashMap<String, Constants.WorldItemDef> worldItemDefs;

    private InventoryItem dragging = null;
    private int dragFromRow = -1;
    private int dragFromCol = -1;
    private int dragOffsetRow = 0;
    private int dragOffsetCol = 0;
    private String draggingFromBarId = null;
    private int mergeIdCounter = 0;

    public InventoryInteractionController(InputController input,
                                          Viewport viewport,
                                          InventoryGrid grid,
                                          Constants.InventoryController constants,
                                          Array<InventoryItem> nearbyItems,
                                          InventoryInteractionListener listener,
                                          SoundController soundController,
                                          Assets assets,
                                          HashMap<String, Constants.WorldItemDef> worldItemDefs) {
        this.input = input;
        this.viewport = viewport;
        this.grid = grid;
        this.nearbyItems = nearbyItems;
        this.listener = listener;
        this.soundController = soundController;
        this.view = new InventoryMenuView(viewport, constants, assets);
        this.worldItemDefs = worldItemDefs;
    }

    /**
     * Reads a JSON array of boolean rows into a shape matrix.
     */
    private static boolean[][] parseShape(JsonValue shapeVal) {
        int rows = shapeVal.size;
        // The column count comes from the first row. Every row must be at least that long, and an
        // empty array fails at get(0).
        int cols = shapeVal.get(0).size;
        boolean[][] shape = new boolean[rows][cols];
        for (int r = 0; r < rows; r++) {
            JsonValue row = shapeVal.get(r);
            for (int c = 0; c < cols; c++) {
                shape[r][c] = row.getBoolean(c);
            }
        }
        return shape;
    }

    /**
     * Recomputes the screen layout when the viewport is resized.
     */
    public void resize() {
        view.recomputeLayout();
    }

    /**
     * Updates drag/select interactions for the inventory grid.
     *
     * @param dt time elapsed since the last frame
     */
    public void update(float dt) {
        // Rotation, unmerge, pickup and release run in this order each frame, so a rotation
        // pressed on the release frame already affects where the item lands.
        if (dragging != null && input.rotateClockwisePressed()) {
            rotateDragging(true);
        }
        if (dragging != null && input.rotateCounterClockwisePressed()) {
            rotateDragging(false);
        }
        if (dragging != null && input.isUnmergePressed() && dragging.getSplitsInto() != null && worldItemDefs != null) {
            unmergeWhileDragging();
        }
        if (input.isLeftClickJustPressed()) {
            handlePickup();
        }
        if (input.isLeftButtonJustReleased()) {
            handleRelease();
        }
        if (dragging == null && input.isAutoEquipPressed()) {
            tryAutoEquipFromBar();
        }
        // Merge is skipped on the release frame because handleRelease has already placed or
        // cleared the item, and a merge would act on stale drag state.
        if (dragging != null && input.isMergePressed() && !input.isLeftButtonJustReleased()) {
            tryMergeDragging();
        }
    }

    /**
     * Handles only the auto-equip input, ignoring drag interactions.
     */
    public void updateAutoEquipOnly() {
        if (dragging == null && input.isAutoEquipPressed()) {
            tryAutoEquipFromBar();
        }
    }

    private void handlePickup() {
        if (dragging != null) return;

        getMousePosition(mouseWorld);
        float mouseX = mouseWorld.x;
        float mouseY = mouseWorld.y;

        // Check Nearby Bar First
        if (mouseX >= view.getNearbyBarX() && mouseX <= view.getNearbyBarX() + view.getNearbyBarWidth() &&
                mouseY >= view.getNearbyBarY() && mouseY <= view.getNearbyBarY() + view.getNearbyBarHeight()) {

            for (int i = 0; i < view.getNearbySlotCount() && i < nearbyItems.size; i++) {
                float sw = view.getNearbySlotWidth();
                // Each slot's icon is centred in its slot width. Math.max keeps the inset at zero
                // when the slot is narrower than a cell.
                float slotX = view.getNearbyBarX() + i * sw + Math.max(0f, (sw - view.getCellSize()) / 2f);
                float slotY = view.getNearbyBarY() + Math.max(0f, (view.getNearbyBarHeight() - view.getCellSize()) / 2f);

                if (mouseX >= slotX && mouseX <= slotX + view.getCellSize() &&
                        mouseY >= slotY && mouseY <= slotY + view.getCellSize()) {
                    // Removing the item shifts later bar entries down one index. The method
                    // returns right away, so the loop never reads a shifted index.
                    InventoryItem picked = nearbyItems.removeIndex(i);
                    dragging = picked;
                    // A non-null bar id marks a drag from the world bar. Release and cancel then
                    // leave the world copy in place instead of reporting a drop, unless the item
                    // is consumed.
                    draggingFromBarId = picked.getId();
                    // A row or column of -1 means the item has no grid origin. Placement code
                    // checks for this to decide whether to consume the world item and apply layout
                    // powerups.
                    dragFromRow = -1;
                    dragFromCol = -1;
                    dragOffsetRow = 0;
                    dragOffsetCol = 0;
                    listener.onItemLiftedFromWorld();
                    return;
                }
            }
        }

        int[] rc = view.hitTestCell(grid, mouseX, mouseY);
        if (rc == null) return;
        int row = rc[0];
        int col = rc[1];

        // Lift whole shape from ORIGIN. Never grab an individual cell
        // block from middle of structure.
        InventoryItem clicked = grid.get(row, col);
        if (clicked != null) {
            // The origin is read before clearItemAt removes the item, because afterwards the grid
            // can no longer report where the shape began.
            int[] origin = grid.getItemTopLeft(clicked);
            InventoryItem removed = grid.clearItemAt(row, col);
            if (removed != null) {
                dragging = removed;
                if (origin != null) {
                    dragFromRow = origin[0];
                    dragFromCol = origin[1];
                    // The offset records which cell of the shape was under the cursor, so the
                    // shape keeps the same position relative to the mouse while dragged and
                    // dropped.
                    dragOffsetRow = row - origin[0];
                    dragOffsetCol = col - origin[1];
                } else {
                    dragFromRow = row;
                    dragFromCol = col;
                    dragOffsetRow = 0;
                    dragOffsetCol = 0;
                }
                // The clicked cell or the stored origin may be an empty cell of a non-rectangular
                // shape, so the anchor is moved onto a filled cell.
                ensureDragAnchorOnOccupiedCell();
            }
        }
    }

    private void handleRelease() {
        if (dragging == null) return;

        getMousePosition(mouseWorld);
        float mouseX = mouseWorld.x;
        float mouseY = mouseWorld.y;

        int[] rc = view.hitTestCell(grid, mouseX, mouseY);
        if (rc == null) {
            // cursor is outside the grid
            if (dragFromRow >= 0 && dragFromCol >= 0) {
                // item came from the grid: drop it out of the inventory
                listener.onItemDroppedFromGrid(dragging);
                clearDrag();
            } else if (draggingFromBarId == null) {
                // item has no grid origin and no bar id: drop it as well
                listener.onItemDroppedFromGrid(dragging);
                clearDrag();
            } else {
                // pick from world bar -> stay available in world
                clearDrag();
            }
            return;
        }
        int row = rc[0];
        int col = rc[1];
        // The drop origin is the hovered cell minus the grabbed offset. Example: grabbing at
        // offset (1, 2) and releasing over (4, 5) places the top-left at (3, 3).
        int placeRow = row - dragOffsetRow;
        int placeCol = col - dragOffsetCol;

        if (!grid.inBounds(placeRow, placeCol)) {
            cancelDrag(); return;
        }

        // Heal: check if any blocks overlap broken areas first
        if ("heal".equals(dragging.getType())) {
            boolean healedSomething = false;
            boolean[][] s = dragging.getRotatedShape();

            // bounds check for the whole shape before healing
            if (placeRow + s.length <= grid.getRows() && placeCol + s[0].length <= grid.getCols()) {
                for (int dr = 0; dr < s.length; dr++) {
                    for (int dc = 0; dc < s[0].length; dc++) {
                        int hr = placeRow + dr;
                        int hc = placeCol + dc;

                        if (s[dr][dc] && grid.isSlotActive(hr, hc) && grid.isBroken(hr, hc)) {
                            grid.healCell(hr, hc);
                            soundController.playHeal();
                            healedSomething = true;
                            // want to heal multiple broken tiles covered by one item
                        }
                    }
                }
            }

            // A heal item is used up whenever it covers at least one broken active cell. Capacity
            // listeners are told only after the drag is cleared.
            if (healedSomething) {
                listener.onWorldItemConsumed(dragging.getId());
                clearDrag();
                listener.onGridCapacityChanged();
                return;
            }
        }

        // Moved: check if we're trying to merge
        InventoryItem target = grid.get(placeRow, placeCol);
        // An item directly under the drop origin is preferred. Otherwise the single item under the
        // whole footprint is the merge target.
        InventoryItem mergeCandidate = (target != null) ? target : findMergeCandidate(placeRow, placeCol);

        // If mouse in merge slot, merge target takes priority over replacing it.
        if (tryMerge(mergeCandidate)) {
            soundController.playMerge();
            return;
        }

        // A powerup coming in from the bar is tested against the layout it will create, not the
        // current one, so it can fit where that layout allows.
        InventoryLayoutMode slotLayout = placementSlotLayoutForIncoming(dragging, dragFromRow, dragFromCol);
        boolean canDrop = grid.canPlace(placeRow, placeCol, dragging, target, slotLayout != null ? slotLayout : grid.getLayoutMode());
        if (!canDrop) {
            cancelDrag();
            return;
        }

        // Place directly if the target does not block the drop.
        InventoryItem toPlace = dragging;
        // This runs only when canDrop already passed with the target considered. Re-checking as if
        // the target were absent shows whether the target actually blocks the drop.
        if (target != null && target != dragging) {
            boolean targetIsBlocking = !grid.canPlace(
                    placeRow,
                    placeCol,
                    dragging,
                    null,
                    slotLayout != null ? slotLayout : grid.getLayoutMode()
            );
            if (!targetIsBlocking) {
                grid.set(placeRow, placeCol, toPlace);
                playPlacementSound(toPlace);
                if (dragFromRow < 0 || dragFromCol < 0) {
                    listener.onWorldItemConsumed(toPlace.getId());
                    notifyLayoutPowerupPlacedFromBar(toPlace, dragFromRow, dragFromCol);
                }
                clearDrag();
                return;
            }
            // Swap: place dragging item here, then return the target to its slot or elsewhere.
            int savedFromRow = dragFromRow;
            int savedFromCol = dragFromCol;
            int[] targetOrigin = grid.getItemTopLeft(target);
            // If the target has no origin, fall back to placeRow/placeCol.
            int targetFromRow = targetOrigin != null ? targetOrigin[0] : placeRow;
            int targetFromCol = targetOrigin != null ? targetOrigin[1] : placeCol;

            // clearItemAt removes the target's whole shape before the dragged item is written, so
            // the two shapes never share cells.
            grid.clearItemAt(placeRow, placeCol);
            grid.set(placeRow, placeCol, toPlace);

            // When the incoming item came from the bar there is no origin to send the target back
            // to, so the displaced target is dropped into the world.
            if (savedFromRow < 0 || savedFromCol < 0) {
                listener.onWorldItemConsumed(toPlace.getId());
                notifyLayoutPowerupPlacedFromBar(toPlace, savedFromRow, savedFromCol);
                listener.onItemDroppedFromGrid(target);
                clearDrag();
                return;
            }

            // The displaced target becomes the dragged item with its own origin. cancelDrag then
            // puts it back there, or in the first free spot, or drops it.
            dragging = target;
            dragFromRow = targetFromRow;
            dragFromCol = targetFromCol;
            // Reset the anchor to an occupied cell of the target's shape
            dragOffsetRow = 0;
            dragOffsetCol = 0;
            ensureDragAnchorOnOccupiedCell();
            cancelDrag();
            return;
        }

        grid.set(placeRow, placeCol, toPlace);
        if (dragFromRow < 0 || dragFromCol < 0) {
            // Size powerups placed from the bar play their own size-change sound in place of the
            // usual pickup sound.
            if(toPlace.getId().startsWith("smallPowerup")){
                soundController.playSmallening();
            } else if(toPlace.getId().startsWith("bigPowerup")){
                soundController.playBiggening();
            } else{
                playPlacementSound(toPlace);
            }
            listener.onWorldItemConsumed(toPlace.getId());
            notifyLayoutPowerupPlacedFromBar(toPlace, dragFromRow, dragFromCol);
        }
        clearDrag();
    }

    /**
     * Plays pickup/drop sound for trinkets and powerups when item is placed into inventory grid.
     */
    private void playPlacementSound(InventoryItem item) {
        if ("trinket".equals(item.getType())) {
            soundController.playTrinketPickup();
        } else if ("powerup".equals(item.getType()) || "heal".equals(item.getType())) {
            soundController.playPowerupPickup();
        }
    }

    /**
     * Merge slot = real placement footprint: non-empty cells of {@code dragging} at
     * (placeRow + dr, placeCol + dc). If all occupied cells lie under the same single
     * InventoryItem, that item is the merge target; if two different items (or more) are
     * under the footprint, there is no merge.
     */
    private InventoryItem findMergeCandidate(int placeRow, int placeCol) {
        boolean[][] shape = dragging.getRotatedShape();
        InventoryItem candidate = null;
        for (int dr = 0; dr < shape.length; dr++) {
            for (int dc = 0; dc < shape[0].length; dc++) {
                if (!shape[dr][dc]) continue;
                InventoryItem item = grid.get(placeRow + dr, placeCol + dc);
                if (item == null || item == dragging) continue;
                if (candidate == null) {
                    candidate = item;
                } else if (candidate != item) {
                    return null;
                }
            }
        }
        return candidate;
    }

    /**
     * Tries to merge {@code dragging} into {@code target}. Returns true if merge succeeded.
     */
    private boolean tryMerge(InventoryItem target) {
        // A merge needs two different items with the same non-null mergesInto and the same
        // non-zero level.
        if (target == null || target == dragging) return false;
        if (dragging.getMergesInto() == null) return false;
        if (!dragging.getMergesInto().equals(target.getMergesInto())) return false;
        if (dragging.getLevel() != target.getLevel() || dragging.getLevel() == 0) return false;
        if (worldItemDefs == null) return false;

        // Target must have an origin in the grid.
        int[] targetOrigin = grid.getItemTopLeft(target);
        // The target must be on the grid. Without an origin it is not cleared, and the merge is
        // refused.
        if (targetOrigin == null) return false;

        // Remove target from grid
        grid.clearItem(target);

        // Consume the bar item that started this drag (if any)
        if (draggingFromBarId != null) {
            listener.onWorldItemConsumed(draggingFromBarId);
        }

        // Build the merged item from its definition
        dragging = buildItemFromDef(dragging.getMergesInto(), dragging.getMaxRespawnTime());
        dragFromRow = -1;
        dragFromCol = -1;
        dragOffsetRow = 0;
        dragOffsetCol = 0;
        draggingFromBarId = null;
        return true;
    }

    /**
     * Slot layout for {@code InventoryGrid#canPlace}: when an incoming layout powerup has no
     * grid origin, force the slot grid for that id. {@code null} means use
     * {@code InventoryGrid#getLayoutMode()}.
     */
    private static InventoryLayoutMode placementSlotLayoutForIncoming(InventoryItem item, int fromRow, int fromCol) {
        // Only items without a grid origin force a layout. Items moved inside the grid keep the
        // grid's current layout.
        if (fromRow >= 0 && fromCol >= 0) {
            return null;
        }
        String id = item.getId();
        if (id.startsWith("smallPowerup")) {
            return InventoryLayoutMode.SMALL;
        }
        if (id.startsWith("bigPowerup")) {
            return InventoryLayoutMode.LARGE;
        }
        return null;
    }

    /**
     * Size/capacity layout only applies when a powerup enters the grid from the bar or a fresh world
     * copy, not when rearranged from an existing slot origin.
     */
    private void notifyLayoutPowerupPlacedFromBar(InventoryItem item, int fromRow, int fromCol) {
        if (fromRow >= 0 && fromCol >= 0) {
            return;
        }
        String id = item.getId();
        if (id.startsWith("bigPowerup") || id.startsWith("smallPowerup")) {
            listener.onLayoutPowerupPlacedFromBar(id);
        }
    }

    private void cancelDrag() {
        if (dragging == null) return;

        // from the grid -> return it to its origin or the first free spot
        if (dragFromRow >= 0 && dragFromCol >= 0) {
            // The original origin may no longer fit, for example after a rotation or a swap, so
            // canPlace is checked before restoring the item.
            if (grid.inBounds(dragFromRow, dragFromCol)
                    && grid.canPlace(dragFromRow, dragFromCol, dragging, null, grid.getLayoutMode())) {
                // return the item to its original slot
                grid.set(dragFromRow, dragFromCol, dragging);
            } else {
                // not enough room to return to original place inside the grid
                int[] empty = grid.firstEmptyForSize(dragging.getCellsWide(), dragging.getCellsTall());
                if (empty != null) {
                    grid.set(empty[0], empty[1], dragging);
                } else {
                    // nowhere to place -> drop it from the inventory
                    listener.onItemDroppedFromGrid(dragging);
                }
            }
            clearDrag();
            return;
        }

        // from bar -> keep world item if can't place it
        if (draggingFromBarId == null) {
            listener.onItemDroppedFromGrid(dragging);
        }
        clearDrag();
    }

    /** Tries every rotation and position; places item and returns true on success. */
    private boolean tryAutoEquip(InventoryItem item) {
        if (item == null) return false;
        int originalRotation = item.getRotationSteps();
        // Every position is tried at each of the four rotations, row by row and column by column,
        // so the first top-left fit at the lowest rotation wins.
        for (int rot = 0; rot < 4; rot++) {
            for (int r = 0; r < grid.getRows(); r++) {
                for (int c = 0; c < grid.getCols(); c++) {
                    if (grid.canPlace(r, c, item, null, grid.getLayoutMode())) {
                        grid.set(r, c, item);
                        notifyLayoutPowerupPlacedFromBar(item, -1, -1);
                        playPlacementSound(item);
                        return true;
                    }
                }
            }
            item.rotateClockwise();
        }
        // On failure the item is turned back to its starting rotation so a failed attempt leaves
        // its orientation unchanged. After four clockwise turns it is normally already there.
        while (item.getRotationSteps() != originalRotation) {
            item.rotateClockwise();
        }
        return false;
    }

    private void tryAutoEquipFromBar() {
        InventoryItem item = null;
        int barIndex = -1;
        for (int i = 0; i < nearbyItems.size; i++) {
            String id = nearbyItems.get(i).getId();
            // Size powerups are skipped because auto-equip does not go through the layout-specific
            // placement check that a drop uses.
            if (!id.startsWith("bigPowerup") && !id.startsWith("smallPowerup")) {
                item = nearbyItems.get(i);
                barIndex = i;
                break;
            }
        }
        if (item == null) return;
        int originalRotation = item.getRotationSteps();

        for (int rot = 0; rot < 4; rot++) {
            for (int r = 0; r < grid.getRows(); r++) {
                for (int c = 0; c < grid.getCols(); c++) {
                    if (grid.canPlace(r, c, item, null, grid.getLayoutMode())) {
                        grid.set(r, c, item);
                        // The bar entry is removed only after placement succeeds, so a failed
                        // attempt leaves the bar unchanged.
                        nearbyItems.removeIndex(barIndex);
                        listener.onWorldItemConsumed(item.getId());
                        listener.onItemLiftedFromWorld();
                        notifyLayoutPowerupPlacedFromBar(item, -1, -1);
                        playPlacementSound(item);
                        return;
                    }
                }
            }
            item.rotateClockwise();
        }
        while (item.getRotationSteps() != originalRotation) {
            item.rotateClockwise();
        }
        soundController.playAutoEquipFail();
    }

    private void clearDrag() {
        dragging = null;
        dragFromRow = -1;
        dragFromCol = -1;
        dragOffsetRow = 0;
        dragOffsetCol = 0;
        draggingFromBarId = null;
    }

    private void tryMergeDragging() {
        if (dragging == null || dragging.getMergesInto() == null) return;

        // Check all grid items for a candidate
        InventoryItem candidate = null;
        // The scan stops at the first matching cell in row-major order. tryMerge may still reject
        // it, for example when the level is zero.
        for (int r = 0; r < grid.getRows(); r++) {
            for (int c = 0; c < grid.getCols(); c++) {
                InventoryItem item = grid.get(r, c);
                if (item != null && item != dragging &&
                        item.getMergesInto() != null &&
                        item.getMergesInto().equals(dragging.getMergesInto()) &&
                        item.getLevel() == dragging.getLevel()) {
                    candidate = item;
                    break;
                }
            }
            if (candidate != null) break;
        }

        if (candidate == null) return; // no merge candidate

        if (tryMerge(candidate)) {
            // The merged item is taken before clearDrag resets dragging, then auto-placed or
            // dropped into the world if no spot fits.
            InventoryItem merged = dragging;
            clearDrag();
            if (!tryAutoEquip(merged)) {
                listener.onItemDroppedFromGrid(merged);
            }
        }
    }

    private void rotateDragging(boolean clockwise) {
        if (dragging == null) return;

        int oldH = dragging.getCellsTall();
        int oldW = dragging.getCellsWide();
        int oldOffR = dragOffsetRow;
        int oldOffC = dragOffsetCol;

        if (clockwise) {
            dragging.rotateClockwise();
            // Clockwise turn maps offset (r, c) in an H-tall shape to (c, H-1-r). Example: offset
            // (0, 1) in a 2x3 shape becomes (1, 1).
            dragOffsetRow = oldOffC;
            dragOffsetCol = (oldH - 1) - oldOffR;
        } else {
            dragging.rotateCounterClockwise();
            // Counter-clockwise turn maps offset (r, c) in a W-wide shape to (W-1-c, r), the
            // inverse of the clockwise mapping.
            dragOffsetRow = (oldW - 1) - oldOffC;
            dragOffsetCol = oldOffR;
        }

        int newH = dragging.getCellsTall();
        int newW = dragging.getCellsWide();
        // Clamping keeps the anchor inside the rotated bounds even if the item reports a size that
        // does not match the mapping.
        if (dragOffsetRow < 0) dragOffsetRow = 0;
        if (dragOffsetCol < 0) dragOffsetCol = 0;
        if (dragOffsetRow >= newH) dragOffsetRow = newH - 1;
        if (dragOffsetCol >= newW) dragOffsetCol = newW - 1;
    }

    /**
     * Draws the inventory grid and drag overlays.
     *
     * @param batch the sprite batch that renders the inventory screen
     */
    public void drawGrid(SpriteBatch batch) {
        getMousePosition(mouseWorld);
        view.drawGrid(batch, grid, nearbyItems, dragging, dragOffsetRow, dragOffsetCol, mouseWorld);
    }

    /**
     * Gets the world-item id currently being dragged from the nearby bar, if any.
     *
     * @return the dragged bar item id, or null when not dragging from the bar
     */
    public String getDraggingFromBarId() {
        return draggingFromBarId;
    }

    /**
     * Gets the item currently being dragged by the inventory UI.
     *
     * @return the dragged inventory item, or null when nothing is being dragged
     */
    public InventoryItem getDraggingItem() {
        return dragging;
    }

    /**
     * Clears transient drag/selection state owned by this controller.
     */
    public void clearInteractionState() {
        clearDrag();
    }

    /**
     * Ensures future merge-result IDs use a counter greater than {@code minValue}.
     *
     * @param minValue last merge counter value used elsewhere
     */
    public void ensureMergeIdAtLeast(int minValue) {
        // Makes the next id strictly greater than minValue. Example: minValue 7 raises the counter
        // to 8 unless it is already higher.
        if (minValue + 1 > mergeIdCounter) {
            mergeIdCounter = minValue + 1;
        }
    }

    /**
     * Gets an icon texture from the inventory view.
     *
     * @param assetPath texture asset path
     * @return the icon texture
     */
    public Texture getIconTexture(String assetPath) {
        return view.getIconTexture(assetPath);
    }

    private void unmergeWhileDragging() {
        // The bar copy is consumed first because the dragged item is replaced by two new pieces
        // and the drag state is cleared.
        if (draggingFromBarId != null) {
            listener.onWorldItemConsumed(draggingFromBarId);
        }
        // Both pieces come from the same splitsInto definition and get different ids through the
        // counter.
        InventoryItem orig1 = buildItemFromDef(dragging.getSplitsInto(), dragging.getMaxRespawnTime());
        InventoryItem orig2 = buildItemFromDef(dragging.getSplitsInto(), dragging.getMaxRespawnTime());
        clearDrag();
        if (!tryAutoEquip(orig1)) listener.onItemDroppedFromGrid(orig1);
        if (!tryAutoEquip(orig2)) listener.onItemDroppedFromGrid(orig2);
    }

    private void ensureDragAnchorOnOccupiedCell() {
        if (dragging == null) return;
        boolean[][] shape = dragging.getRotatedShape();
        if (shape == null || shape.length == 0 || shape[0].length == 0) return;

        int rows = shape.length;
        int cols = shape[0].length;
        int targetRow = dragOffsetRow;
        int targetCol = dragOffsetCol;

        // Clamp first so the shape lookup below cannot index out of range. If the clamped cell is
        // filled it is kept; otherwise the first filled cell in row-major order is used.
        if (targetRow < 0) targetRow = 0;
        if (targetCol < 0) targetCol = 0;
        if (targetRow >= rows) targetRow = rows - 1;
        if (targetCol >= cols) targetCol = cols - 1;

        if (shape[targetRow][targetCol]) {
            dragOffsetRow = targetRow;
            dragOffsetCol = targetCol;
            return;
        }

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (shape[r][c]) {
                    dragOffsetRow = r;
                    dragOffsetCol = c;
                    return;
                }
            }
        }
    }

    private InventoryItem buildItemFromDef(String defId, float maxRespawnTime) {
        Constants.WorldItemDef def = worldItemDefs.get(defId);
        if (def == null) return null;
        // The id is the definition id plus '#' plus the counter, which increments on every build,
        // so results from one definition get distinct ids.
        String id = defId + "#" + (mergeIdCounter++);
        InventoryItem item = new InventoryItem(id, def.type, def.icon, def.cbIcon, def.shape,
                def.level, def.mergesInto, def.splitsInto, 0, maxRespawnTime);
        item.setRotatedIcons(def.rotatedIcons);
        item.setCBRotatedIcons(def.cbRotatedIcons);
        return item;
    }

    private void getMousePosition(Vector3 out) {
        // The screen position is unprojected through the viewport so hit tests use the same world
        // units as the view layout.
        mouseWorld.set(Gdx.input.getX(), Gdx.input.getY(), 0f);
        viewport.unproject(mouseWorld);
        out.set(mouseWorld);
    }

    /**
     * Draws the compact inventory HUD shown during gameplay.
     *
     * @param batch sprite batch used for drawing
     * @param hudDef HUD placement and scaling data
     * @param currentMaxCapacity current available inventory capacity
     * @param intactHealth player's current remaining health
     * @param totalRequiredTrinkets number of trinkets needed for the level
     * @param collectedTrinkets number of trinkets currently collected
     * @param dashLevel current dash power-up level
     * @param jumpLevel current jump power-up level
     * @param layout active inventory layout mode
     * @param gameCenterX centered X position for the HUD
     * @param isSoftlocked whether the player is softlocked
     */
    public void drawQuickViewHUD(SpriteBatch batch, Constants.HUDDef hudDef,
                                 int currentMaxCapacity, int intactHealth, int totalRequiredTrinkets,
                                 int collectedTrinkets, int dashLevel, int jumpLevel,
                                 InventoryLayoutMode layout, float gameCenterX, boolean isSoftlocked) {
        view.drawQuickViewHUD(
            batch,
            hudDef,
            currentMaxCapacity,
            intactHealth,
            totalRequiredTrinkets,
            collectedTrinkets,
            dashLevel,
            jumpLevel,
            layout,
            gameCenterX,
            isSoftlocked
        );
    }
}
