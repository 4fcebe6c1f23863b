/*
 * Builds and maintains a scene2d hotbar: a frame image stacked behind a row of slots, each slot
 * layering a background, an item image and a cost label with a coin icon. Parallel arrays indexed
 * by slot (items, slotImages, itemImages, costLabels, itemCosts), all sized numItems, hold the
 * state that setItem, setSelect, reset and select read and change. The constructor creates the
 * widgets once; updateLayoutfForScreen later clears the tables and re-adds those same widgets at
 * sizes scaled to the viewport height, so item pictures and label text set earlier carry over.
 * Callers place getTable() in their stage.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Hotbar {
    /**
     * Config tree read by setItem for item prices; may be null, in which case every price is 0.
     */
    private JsonValue constants;
    private final int numItems;
    /**
     * One entry per slot; null means the slot is empty.
     */
    private final Placeable[] items;
    /**
     * Index of the highlighted slot, kept in the range 0 to numItems - 1 by setSelect's upper
     * clamp and reset.
     */
    private int selected;
    /**
     * Row holding one slot stack per item, drawn above the frame in the outer stack; rebuilt by
     * updateLayoutfForScreen.
     */
    private Table finalTable;

    /** The item frames of the inventory menu */
    private Image[] slotImages;

    /** The item images placed inside the item frames */
    private Image[] itemImages;

    /** Textures for inventory window */
    private Texture select;
    private Texture unselect;
    private Texture unselectLeft;
    private Texture unselectRight;
    private Texture fourFrameTexture, coinTexture;
    private Texture threeFrameTexture;
    private Texture twoFrameTexture;
    private Texture oneFrameTexture;
    private Texture chosenFrameTexture;
    private Image frameImage; // keep reference to frame image (on hotbar)
    /**
     * Empties every slot and moves the selection back to slot 0, but leaves slot backgrounds, cost
     * labels and itemCosts as they were.
     */
    public void reset() {
        for(int i = 0; i< numItems; i++) {
            items[i] = null;
            Drawable emptyDrawable = new TextureRegionDrawable(new TextureRegion(empty));
            itemImages[i].setDrawable(emptyDrawable);
        }
        selected = 0;
    }
    /**
     * Returns the item in the selected slot, or the last slot's item if selected ever exceeds the
     * array; an empty slot yields null.
     */
    public Placeable select() {
        if (selected <= items.length - 1) {
            return items[selected];
        }
        return items[items.length-1];
    }

    private Texture empty;

    private Label[] costLabels;   // price labels per slot
    private int[] itemCosts;      // price of each slot's item
    private BitmapFont font;

    /** Outer table used to host all UI elements */
    private Table outerTable;

    /**
     * Returns the underlying Table for building the container.
     */
    public Table getTable() {
        return outerTable;
    }

    /**
     * Puts an item in a slot, shows its texture and price. Passing null clears the slot picture
     * and shows "0", though itemCosts keeps its old value. A non-null item whose kind (Torch,
     * Spike, Bomb or Ballista) already sits in another slot is silently ignored, leaving the slot
     * unchanged; placing the same kind into the slot it already occupies is allowed because that
     * slot is skipped.
     */
    public void setItem (int slot, Placeable item) {
        if (item == null) {
            items[slot] = null;

            Drawable emptyDrawable = new TextureRegionDrawable(new TextureRegion(empty));
            itemImages[slot].setDrawable(emptyDrawable);

            costLabels[slot].setText("0");
            return;
        }

        for (int i = 0; i< numItems; i++) {
            if (i == slot) {
                continue;
            }

            if (items[i] != null) {
                boolean dupes = false;

                // Only these four classes are compared; any other Placeable subtype never counts
                // as a duplicate.
                if (items[i] instanceof Torch && item instanceof Torch) {
                    dupes = true;
                } else if (items[i] instanceof Spike && item instanceof Spike) {
                    dupes = true;
                } else if (items[i] instanceof Bomb && item instanceof Bomb) {
                    dupes = true;
                } else if (items[i] instanceof Ballista && item instanceof Ballista) {
                    dupes = true;
                }

                if (dupes) {
                    return;
                }
            }
        }

        items[slot] = item;

        Texture itemTexture = item.getTexture();
        // Nearest filtering keeps the item art from being smoothed when the image is scaled to the
        // slot size.
        itemTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        Drawable itemDrawable = new TextureRegionDrawable(new TextureRegion(itemTexture));
        itemImages[slot].setDrawable(itemDrawable);

        int cost = 0;
        // Prices come from the "economy" section with per-kind defaults, e.g. a Bomb costs 6
        // unless "bombCost" is set; without that section, or for other subtypes, the cost is 0.
        if (constants != null && constants.has("economy")) {
            JsonValue econ = constants.get("economy");
            if (item instanceof Torch) {
                cost = econ.getInt("torchCost", 3);
            } else if (item instanceof Spike) {
                cost = econ.getInt("spikeCost", 4);
            } else if (item instanceof Bomb) {
                cost = econ.getInt("bombCost", 6);
            } else if (item instanceof Ballista) {
                cost = econ.getInt("ballistaCost", 5);
            }
        }
        itemCosts[slot] = cost;
        costLabels[slot].setText(Integer.toString(cost));
    }

    /**
     * Highlights one slot. Values above the last index clamp to it, so with 4 slots setSelect(7)
     * selects slot 3. All other slots get the middle-slot background, replacing the left and right
     * edge textures used at construction.
     */
    public void setSelect (int slot) {
        if (slot > numItems - 1) {
            selected = numItems - 1;
        } else {
            selected = slot;
        }

        for (int i = 0; i < numItems; i++) { // can also iterate slotImages
            if (i == selected) {
                slotImages[i].setDrawable(new TextureRegionDrawable(new TextureRegion(select)));
            } else {
                slotImages[i].setDrawable(new TextureRegionDrawable(new TextureRegion(unselect)));
            }
        }
    }

    /**
     * Loads textures and the font from the asset directory and builds the widget tree once.
     * numItems from 1 to 4 picks the matching frame texture; no other count sets
     * chosenFrameTexture.
     */
    public Hotbar(int numItems, JsonValue constants, AssetDirectory directory) {
        this.constants = constants;
        // Collect assets
        this.numItems = numItems;
        this.coinTexture = directory.getEntry("platform-coin", Texture.class);
        this.items = new Placeable[numItems];
        this.slotImages = new Image[numItems];
        this.itemImages = new Image[numItems];
        this.costLabels = new Label[numItems];
        this.itemCosts = new int[numItems];

        font = directory.getEntry("alagard-font", BitmapFont.class);
        select = directory.getEntry("platform-selected", Texture.class);
        unselect = directory.getEntry("platform-hotbar-slot", Texture.class);
        unselectLeft = directory.getEntry("platform-hotbar-left-slot", Texture.class);
        unselectRight = directory.getEntry("platform-hotbar-right-slot", Texture.class);
        empty = directory.getEntry("platform-empty", Texture.class);
        fourFrameTexture = directory.getEntry("platform-hotbar-4Frame", Texture.class);
        threeFrameTexture = directory.getEntry("platform-hotbar-3Frame", Texture.class);
        twoFrameTexture = directory.getEntry("platform-hotbar-2Frame", Texture.class);
        oneFrameTexture = directory.getEntry("platform-hotbar-1Frame", Texture.class);

        // Nearest filtering on the shared UI textures keeps them sampled without smoothing when
        // the layout scales them.
        select.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        unselect.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        empty.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        fourFrameTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        threeFrameTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        twoFrameTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        oneFrameTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        if (numItems == 1) {
            chosenFrameTexture = oneFrameTexture;
        }

        if (numItems == 2) {
            chosenFrameTexture = twoFrameTexture;
        }

        if (numItems == 3) {
            chosenFrameTexture = threeFrameTexture;
        }

        if (numItems == 4) {
            chosenFrameTexture = fourFrameTexture;
        }

        Drawable frameDrawable = new TextureRegionDrawable(new TextureRegion(chosenFrameTexture));
        Drawable selectedDrawable = new TextureRegionDrawable(new TextureRegion(select));
        Drawable unselectedDrawable = new TextureRegionDrawable(new TextureRegion(unselect));
        Drawable unselectLeftDrawable = new TextureRegionDrawable(new TextureRegion(unselect));
        Drawable unselectRightDrawable = new TextureRegionDrawable(new TextureRegion(unselect));
        Drawable emptyDrawable = new TextureRegionDrawable(new TextureRegion(empty));

        // Kept as a field so updateLayoutfForScreen can swap in a resized frame drawable on the
        // same Image.
        frameImage = new Image(frameDrawable);
        float frameWidth = chosenFrameTexture.getWidth();
        float frameHeight = chosenFrameTexture.getHeight();

        /** put frame into a container; use Image's pref size */
        Container<Image> frameContainer = new Container<>(frameImage);
        // fill(false) lets the frame keep its preferred size instead of stretching to the stack.
        frameContainer.fill(false);

        finalTable = new Table();

        /** instead of table.setBackground, we put everything in a Stack */
        Stack hotStack = new Stack();
        hotStack.add(frameContainer); // background frame

        for (int i = 0; i < numItems; i++) {
            Drawable slotDrawableBG;
            // The first and last slots use edge textures; a single slot gets the left texture
            // since i == 0 is tested first.
            if (i == 0) {
                slotDrawableBG = new TextureRegionDrawable(new TextureRegion(unselectLeft));
            } else if (i == numItems - 1) {
                slotDrawableBG = new TextureRegionDrawable(new TextureRegion(unselectRight));
            } else {
                slotDrawableBG = new TextureRegionDrawable(new TextureRegion(unselect));
            }
            slotImages[i] = new Image(slotDrawableBG);
            itemImages[i] = new Image(emptyDrawable);

            // CREATE price label for this slot with aligned font
            Label.LabelStyle costStyle = new Label.LabelStyle(font, Color.WHITE);
            costLabels[i] = new Label("0", costStyle);

            // The loaded font is drawn at a quarter size so the number fits inside a 64-pixel
            // slot.
            costLabels[i].setFontScale(1f / 4f);

            // create slot in UI
            Stack slotStack = new Stack();

            // slot background
            slotStack.add(slotImages[i]);

            Table itemContainer = new Table();
            itemContainer.setFillParent(true);

            float itemScale = 0.6f;
            // 70 * 0.6 = 42, so item images are 42 by 42 inside the 64 by 64 slot.
            int itemSize = (int)(70 * itemScale);

            // Centered and lifted by 20 pixels to leave room for the cost row at the bottom.
            itemContainer.center().padBottom(20);
            itemContainer.add(itemImages[i]).size(itemSize, itemSize);

            slotStack.add(itemContainer);

            Table costContainer = new Table();
            costContainer.setFillParent(true);
            costContainer.bottom();

            // scale down coin image to fit aligned with costLabels
            Texture scrapTexture = directory.getEntry("platform-coin", Texture.class);
            scrapTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            Image scrapImage = new Image(scrapTexture);

            // add custom bottom padding to add more space to scrap cost label

            // pushed coin image added to the right (padLeft for more dynamic space handling than right hand alignment)
            costContainer.add(costLabels[i]).padBottom(10).padTop(3).size(3, 3);
            costContainer.add(scrapImage).padBottom(5).padLeft(20).size(16, 16);

            slotStack.add(costContainer);

            // Each slot stack is a fixed 64 by 64 cell, so the row width is 64 times numItems
            // before scaling.
            finalTable.add(slotStack).size(64, 64);
        }

        hotStack.add(finalTable);

        // set up the outer table in which the item tiles show correctly on the page without whitespace
        outerTable = new Table();
        // The 100-pixel top padding applies only to this first layout; the rebuilt layout adds the
        // stack with no padding.
        outerTable.add(hotStack).padTop(100);
    }

    /**
     * Reports whether any slot holds the named kind, matched case-insensitively, so "TORCH" finds
     * a Torch. Unknown names and an all-empty hotbar both return false.
     */
    public boolean containsItemType(String itemType) {
        for (int i = 0; i < numItems; i++) {
            if (items[i] == null) continue;
            if ((items[i] instanceof Torch && itemType.equalsIgnoreCase("torch")) ||
                    (items[i] instanceof Spike && itemType.equalsIgnoreCase("spike")) ||
                    (items[i] instanceof Bomb && itemType.equalsIgnoreCase("bomb")) ||
                    (items[i] instanceof Ballista && itemType.equalsIgnoreCase("ballista"))) {
                return true;
            }
        }

        return false;
    }


    /**
     * Slot count fixed at construction.
     */
    public int getNumItems() {
        return numItems;
    }

    /**
     * Scales the hotbar UI for a new viewport size
     */
    public void updateLayoutfForScreen(float viewportWidth, float viewportHeight) {
        // Sizes are relative to a 576-pixel-high viewport: at 720 the scale is 1.25, giving
        // 80-pixel slots and (int)(42 * 1.25) = 52-pixel items; only the height affects the scale.
        float baseHeight = 576f;
        float scale = (viewportHeight) / baseHeight;

        // Rebuild the hotbar with scaled textures
        outerTable.clear();
        finalTable.clear();
        
        Stack hotStack = new Stack();

        // Update frame texture size
        TextureRegionDrawable frameDrawable = new TextureRegionDrawable(new TextureRegion(chosenFrameTexture));
        // setMinSize makes the Image's preferred size follow the scale rather than the texture's
        // pixel size.
        frameDrawable.setMinSize(chosenFrameTexture.getWidth() * scale, chosenFrameTexture.getHeight() * scale);
        frameImage.setDrawable(frameDrawable);
        
        Container<Image> frameContainer = new Container<>(frameImage);
        frameContainer.fill(false);
        hotStack.add(frameContainer);

        for (int i = 0; i < numItems; i++) {
            Texture slotTexture;
            // Unlike setSelect, this keeps the highlight on the selected slot and the edge
            // textures on the first and last unselected slots.
            if (i == selected) {
                slotTexture = select;
            } else if (i == 0) {
                slotTexture = unselectLeft;
            } else if (i == numItems - 1) {
                slotTexture = unselectRight;
            } else {
                slotTexture = unselect;
            }

            // Scale the items as well
            TextureRegionDrawable slotDrawable = new TextureRegionDrawable(new TextureRegion(slotTexture));
            slotDrawable.setMinSize(64 * scale, 64 * scale);
            slotImages[i].setDrawable(slotDrawable);

            Stack slotStack = new Stack();
            slotStack.add(slotImages[i]);
            
            float itemScale = 0.6f;
            // The scale is applied before the int cast, so fractional pixels are dropped from the
            // scaled size rather than from 42.
            int itemSize = (int)(70 * itemScale * scale);
            
            Table itemContainer = new Table();
            itemContainer.setFillParent(true);
            itemContainer.center().padBottom(20 * scale);
            itemContainer.add(itemImages[i]).size(itemSize, itemSize);
            slotStack.add(itemContainer);
            
            // Scale the cost label 
            Table costContainer = new Table();
            costContainer.setFillParent(true); 
            costContainer.bottom().padLeft(30 * scale); 
            // Keeps the label at a quarter of the font size times the viewport scale, e.g. 0.3125
            // at scale 1.25.
            costLabels[i].setFontScale(1f / 4f * scale);
            costContainer.add(costLabels[i]).padBottom(1 * scale);
            
            Texture coinTexture = this.coinTexture; 
            TextureRegionDrawable coinDrawable = new TextureRegionDrawable(new TextureRegion(coinTexture));
            // A fresh coin Image is created on every rebuild; the previous ones leave the tree
            // with the cleared tables.
            Image coinImage = new Image(coinDrawable);
            costContainer.add(coinImage).padLeft(5 * scale).padBottom(2 * scale).size(16 * scale, 16 * scale);
            slotStack.add(costContainer);

            // Cell size matches the slot drawable's min size so the background fills its cell
            // exactly.
            finalTable.add(slotStack).size(64 * scale, 64 * scale);
        }
        
        hotStack.add(finalTable);
        outerTable.add(hotStack);
    }
}
