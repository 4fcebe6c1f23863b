package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;

import java.util.Map;

/**
 * WorkbenchUI is a class representing the UI that allows a user
 * to interact with the workbench. It shows the traps that can be
 * selected along with their coin cost, or the cost of fixing a
 * nearby trap.
 */
public class WorkbenchUI {

    /** Inner class representing a workbench item */
    protected class WorkbenchItem {

        /** The type of this trap, as a string */
        String type;

        /** The name of this item */
        String name;

        /** The description of this item */
        String description;

        /** The name of this item's icon asset */
        String iconAsset;

        /** The cost of this item */
        int cost;

        /** The type of placeable that this represents */
        Placeable placeable;

        public WorkbenchItem(String itemType,
                             JsonValue constants,
                             Map<Class<? extends Placeable>, Placeable> blueprints) {
            type = itemType;
            // The result is discarded, so a missing per-type entry has no effect here.
            constants.get(itemType.toLowerCase());

            // Assumes a non-empty type. For example, "torch" becomes "Torch".
            name = itemType.substring(0, 1).toUpperCase() + itemType.substring(1);
            description = "";
            iconAsset = "platform-" + itemType.toLowerCase();

            // read the cost of this item from the economy constants, else default to 0
            JsonValue econ = constants.get("economy");

            if (econ != null) {
                if (this.type.equalsIgnoreCase("torch")) {
                    // Each default applies only when the "economy" block exists but lacks that
                    // key. Without the block, every item costs 0.
                    this.cost = econ.getInt("torchCost", 3);
                } else if (this.type.equalsIgnoreCase("spike")) {
                    this.cost = econ.getInt("spikeCost", 4);
                } else if (this.type.equalsIgnoreCase("bomb")) {
                    this.cost = econ.getInt("bombCost", 6);
                } else if (this.type.equalsIgnoreCase("ballista")) {
                    this.cost = econ.getInt("ballistaCost", 5);
                } else {
                    this.cost = 0;
                }
            } else {
                this.cost = 0;
            }
            // get the placeable item!
            if (this.type.equalsIgnoreCase("torch")) {
                this.placeable= blueprints.get(Torch.class);
            } else if (this.type.equalsIgnoreCase("spike")) {
                this.placeable= blueprints.get(Spike.class);
            } else if (this.type.equalsIgnoreCase("bomb")) {
                this.placeable= blueprints.get(Bomb.class);
            } else if (this.type.equalsIgnoreCase("ballista")) {
                this.placeable = blueprints.get(Ballista.class);
            } else {
                this.placeable = null;
            }
        }
    }

    private int selectedItem = 0;

    private Array<WorkbenchItem> availableItems;

    private Array<Stack> itemStacks;

    /** The slot image for each stack */
    private Image[] slotImages;

    /** The image for the item in each stack */
    private Image[] itemImages;

    /** Image for when the item is selected */
    private Texture select;

    /** Image for when the item isn't selected */
    private Texture unselect;

    /** Image for when a slot is empty */
    private Texture empty;

    private boolean isVisible = false;

    /** The hotbar */
    private Hotbar hotbar;

    /** The label that displays the name of the selected item */
    private Label workLabel;

    private InputController inputController;

    // reference to the asset directory
    private AssetDirectory directory;

    //  mapping of workbench item indices to the original indices in availableItems
    // due to filtering
    private Array<Integer> indexMapping;

    //  track the currently highlighted item
    private int highlightedIndex = 0;

    private boolean isWorkbenchAvailable;

    private Table workTable;
    Table itemsTable;

    private JsonValue constants;
    private boolean nearTrap;
    private boolean scaled;
    private Trap nearestTrap;
    private boolean disableMinimapCoinsMessage = false;
    private Table finalTable;

  public WorkbenchUI(AssetDirectory directory,
                     JsonValue levelConstants, Hotbar hotbar,
                     InputController inputController,
                     Map<Class<? extends Placeable>, Placeable> blueprints) {
      this.hotbar = hotbar;
      this.inputController = inputController;
      this.directory = directory;

      availableItems = new Array<>();
      itemStacks = new Array<>();

      JsonValue workbenchConst = null;
      this.constants = null;

      // Scans every layer, so if several layers are named "Player", the last one wins. Only the
      // first object's properties are read.
      if (directory != null) {
          JsonValue extrastuff = levelConstants.get("layers");
          JsonValue player;
          for (JsonValue layers : extrastuff) {
              String name = layers.getString("name");
              if (name.equals("Player")) {
                  player = layers.get("objects");
                  workbenchConst = player.get(0).get("properties");
              }
          }
      }
      if (directory != null) {
          this.constants = directory.getEntry("platform-constants",  JsonValue.class);
      }

      if (workbenchConst != null) {
          // Reads the fifth entry of the Player object's properties array, so the Tiled property
          // order fixes which flag gates the workbench. If the entry is missing, the workbench is
          // unavailable.
          JsonValue workBench =  workbenchConst.get(4);
          if (workBench == null) {
              isWorkbenchAvailable=false;
          } else {
              this.isWorkbenchAvailable = workbenchConst.get(4).getBoolean("value",false);
          }
          if (isWorkbenchAvailable) {
              // The first property is a string of '1'/'0' flags, one per slot, in the order torch,
              // spike, bomb, ballista. It must have at least four characters, or charAt throws.
              // For example, "1010" offers only torch and bomb.
              String workBenchitems = workbenchConst.get(0).getString("value");
              String[] itemTypes = {"torch", "spike", "bomb", "ballista"};

              for (int i = 0; i < 4; i++) {
                  char slotValue = workBenchitems.charAt(i);

                  if (slotValue =='1') {
                      WorkbenchItem item= new WorkbenchItem(itemTypes[i], constants, blueprints);
                      // Items with no matching blueprint are dropped, so availableItems can be
                      // shorter than the number of '1' flags. Its indices are the original indices
                      // that indexMapping points back to.
                      if (item.placeable!=null) {
                          availableItems.add(item);

                      }
                  }
              }
          }
      }

        // Runs even when directory is null, in which case this line throws. The checks above only
        // skip the JSON reading.
        Texture select = directory.getEntry("platform-selected", Texture.class);
      select.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // Builds a second Texture from the same texture data, so the selected slot image is a
        // Texture separate from the directory entry.
        Texture tintedSelect = new Texture(select.getTextureData());
        tintedSelect.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        this.select = tintedSelect;


        Texture unselect = directory.getEntry("platform-hotbar-slot", Texture.class);
        unselect.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        this.unselect = unselect;
        setupWorkbenchUI();
    }

    public void setDisableMinimapCoinsMessage(boolean disable) {
        this.disableMinimapCoinsMessage = disable;
    }

    public boolean isMinimapCoinsMessageDisabled() {
        return disableMinimapCoinsMessage;
    }

    public void setupWorkbenchUI() {
        finalTable = new Table();
        finalTable.setVisible(true);
        populateWorkbenchUI();
    }

    void populateWorkbenchUI() {
        float baseHeight = 576;
        // The layout is designed for a 576-pixel-tall screen. For example, a 1080-pixel window
        // gives a scale of 1.875, which multiplies every pad, size and font scale below.
        float scale = (float)Gdx.graphics.getHeight() / baseHeight;
        finalTable.clear();

        if (workTable != null) {
            workTable.clear();
        }

        finalTable.setVisible(false);

        BitmapFont font = directory.getEntry("game-font-72", BitmapFont.class);

        if (workLabel == null) {
            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = font;
            labelStyle.fontColor = Color.WHITE;

            this.workLabel = new Label("", labelStyle);
            this.workLabel.setFontScale(0.3f * scale);
        }

        // With no workbench and no nearby trap, only the label is set. This path still builds the
        // empty item row below, but availableItems is empty here, so the filter returns early.
        if (!isWorkbenchAvailable&&!isNearTrap()) {
            if (!disableMinimapCoinsMessage) {
                this.workLabel.setText("Check minimap for coins");
            } else {
                this.workLabel.setText("");
            }
        } else {
            if (isNearTrap()) {
                // getFixCost gives a key into the "economy" constants, not a number. The cost is
                // looked up by that key, and a null key leaves the previous label text in place.
                String costString= nearestTrap.getFixCost();
                if (costString != null) {
                    int cost = this.constants.get("economy").getInt(costString);
                    if (cost == 1) {
                        this.workLabel.setText("KEY_IMAGE:F: to fix for " + cost + " coin");
                    } else {
                        this.workLabel.setText("KEY_IMAGE:F: to fix for " + cost + " coins");
                    }
                }
                // The fix prompt replaces the item row entirely. indexMapping and slotImages keep
                // their values from the last full build.
                this.finalTable.add(workLabel).padBottom(3f * scale).center().row();
                return;
            } else if (availableItemsSize() == 0) {
                this.workLabel.setText("No Items available");
                } else {
                    this.workLabel.setText("Select A trap");
                }
            }
        if (workTable == null) {
            workTable = new Table();
        } else {
            workTable.clear();
        }
        workTable.add(this.workLabel).padBottom(30f * scale);

        if (itemsTable == null) {
            itemsTable = new Table();
        } else {
            itemsTable.clear();
        }

        itemsTable.center();

        finalTable.add(workTable).center().row();

        Drawable selectDrawable = new TextureRegionDrawable(new TextureRegion(select));
        Drawable unselectDrawable = new TextureRegionDrawable(new TextureRegion(unselect));

        // filter out items that already exist in the hotbar
        Array<WorkbenchItem> filteredItems = new Array<>();
        // Rebuilt on every populate, because items already on the hotbar are hidden. An index into
        // the shown slots must go through this mapping before it is used with availableItems.
        indexMapping = new Array<>();

        for (int i = 0; i < availableItems.size; i++) {
            WorkbenchItem item = availableItems.get(i);

            if (!hotbar.containsItemType(item.type)) {
                filteredItems.add(item);
                indexMapping.add(i);
            }
        }

        // if no items are available, return here
        if (filteredItems.size == 0) {
            return;
        }

        // construct image arrays based on filtered items
        slotImages = new Image[filteredItems.size];
        itemImages = new Image[filteredItems.size];

        for (int i = 0; i < filteredItems.size; i++) {
            WorkbenchItem item = filteredItems.get(i);

            Stack stack = new Stack();

            // set the slot shape
            if (i == selectedItem) {
                slotImages[i] = new Image(selectDrawable);
            } else {
                slotImages[i] = new Image(unselectDrawable);
            }
            stack.add(slotImages[i]);

            // grab image associated with this item
            Table itemContainer = new Table();
            itemContainer.setFillParent(true);

            // empty is never assigned in the shown code, so this fallback only matters if a
            // placeable is null. The constructor already drops those items.
            Texture itemTexture = (item.placeable != null) ? item.placeable.getTexture() : empty;

            itemTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            itemImages[i] = new Image(new TextureRegionDrawable(new TextureRegion(itemTexture)));

            float itemScale = 0.6f;
            // Multiplies by scale here and again in the size call below, so the icon grows with
            // scale squared. For example, at a scale of 2, itemSize is 60 and the cell is 120
            // pixels.
            int itemSize = (int) (50 * itemScale * scale);

            itemContainer.center();
            itemContainer.add(itemImages[i]).size(itemSize * scale, itemSize * scale);
            stack.add(itemContainer);

            // get the coin texture
            Texture coinTexture = directory.getEntry("platform-coin", Texture.class);
            coinTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            Image coinImage = new Image(coinTexture);

            // asset directory font key
            Label.LabelStyle costStyle = new Label.LabelStyle(font, Color.WHITE);

            costStyle.font = font;
            Label costLabel = new Label(Integer.toString(item.cost), costStyle);
            costLabel.setFontScale(0.25f * scale);

            // table + stack to overlay the label
            // and coin on the items slot
            Table costContainer = new Table();
            costContainer.setFillParent(true);
            costContainer.bottom();
            costContainer.padLeft(25f * scale);

            costContainer.add(costLabel)
                .padBottom(10f * scale)
                .padTop(3f * scale)
                .size(3f * scale, 3f * scale);
            costContainer.add(coinImage)
                .padBottom(5f * scale)
                .padLeft(10f * scale)
                .size(16f * scale, 16f * scale);
            stack.add(costContainer);
            itemsTable.add(stack).size(64f * scale, 64f * scale);

        }
        finalTable.add(itemsTable).center();
    }

    public void selectItem(int index) {
        // index refers to the filtered list
        if (index < 0 || index >= slotImages.length) {
            return;
        }

        this.selectedItem = index;

        // map from the filtered to original index
        int originalIndex = indexMapping.get(index);
        // The input controller gets the index into availableItems, so it stays stable when hotbar
        // filtering shifts the slot positions.
        this.inputController.setWorkbenchSlot(originalIndex);

        // Only sets the new slot to the selected texture. Clearing the old highlight is left to
        // updateHighlight.
        this.slotImages[this.selectedItem].setDrawable(
            new TextureRegionDrawable(new TextureRegion(select)));

        // get the WorkbenchItem directly from availableItems
        WorkbenchItem item = availableItems.get(originalIndex);
        this.workLabel.setText(item.name.toUpperCase());
    }

    public void show() {
        if (!this.isVisible) {
            this.finalTable.setVisible(true);
            this.isVisible = true;
        }
    }

    public void hide() {
        if (this.isVisible) {
            this.finalTable.setVisible(false);
            this.isVisible = false;
            // Resets the selection and the highlight, so the next opening starts from the first
            // slot.
            this.selectedItem = 0;
            this.highlightedIndex = 0;
        }
    }

    public void updateWorkbenchUI() {
        // reconstruct the entire UI
        finalTable.clear();
        populateWorkbenchUI();

        if (isVisible) {
            finalTable.setVisible(true);
        }

        // show the name of the highlighted item
        if (!isNearTrap() && indexMapping != null && indexMapping.size > 0) {
            // highlightedIndex can point past the end once items have moved to the hotbar and the
            // list has shrunk. In that case the label from populate stays.
            if (highlightedIndex < indexMapping.size) {
                int originalIndex = indexMapping.get(highlightedIndex);
                WorkbenchItem item = availableItems.get(originalIndex);
                workLabel.setText(item.name.toUpperCase());
            }
        }
    }

    public boolean isNearTrap() {

        return this.nearTrap;
    }

    public void setNearTrap(boolean b) {
        this.nearTrap = b;
    }

    public void showFixDialogue() {
        finalTable.clear();
        populateWorkbenchUI();

        if (isVisible) {
            finalTable.setVisible(true);
        }
    }

    /**
     * Navigate the workbench ui to the left
     */
    public void navigateLeft() {
        // Throws if called before the first populate, because indexMapping starts out null.
        if (indexMapping.size == 0) {
            return;
        }

        // wrap around to the last item
        highlightedIndex = (highlightedIndex - 1 + indexMapping.size) % indexMapping.size;
        selectedItem = highlightedIndex;
        updateHighlight();
    }

    /**
     * Navigate the workbench ui to the right
     */
    public void navigateRight() {
        if (indexMapping.size == 0) {
            return;
        }

        // wrap around to the first item
        highlightedIndex = (highlightedIndex + 1) % indexMapping.size;
        selectedItem = highlightedIndex;
        updateHighlight();
    }

    private void updateHighlight() {
        // update the visual highlight for all slots
        for (int i = 0; i < slotImages.length; i++) {
            if (i == highlightedIndex) {
                slotImages[i].setDrawable(new TextureRegionDrawable(new TextureRegion(select)));
                // Calling selectItem also updates the input controller slot and the label, so
                // navigation alone changes the active item.
                selectItem(i);
            } else {
                slotImages[i].setDrawable(new TextureRegionDrawable(new TextureRegion(unselect)));
            }
        }
    }

    public void setNearestTrap(Trap trap) {
        this.nearestTrap = trap;
    }

    public Trap getNearestTrap(Trap trap) {
        return nearestTrap;
    }

    public int getHighlightedIndex() {
        return highlightedIndex;
    }

    public Table getFinalTable() {
        return finalTable;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Gets the selected item in the workbench UI
     *
     * @return the selected item
     */
    public Placeable getSelectedItem() {
        // selectedItem indexes the filtered list. The bounds check keeps a stale index, left over
        // after the list shrinks, from selecting the wrong item. In that case the method returns
        // null.
        if (selectedItem >= 0 && selectedItem < indexMapping.size) {
            int originalIndex = indexMapping.get(selectedItem);
            return availableItems.get(originalIndex).placeable;
        }

        return null;
    }

    /**
     * Gets the cost of the selected item in the workbench UI
     *
     * @return the cost of the selected item, or 0 if not available
     */
    public int getItemCost() {
        // Same mapping and bounds rule as getSelectedItem. An out-of-range selection costs 0.
        if (selectedItem >= 0 && selectedItem < indexMapping.size) {
            int originalIndex = indexMapping.get(selectedItem);
            WorkbenchItem item = availableItems.get(originalIndex);
            return item.cost;
        }
        return 0;
    }

    /**
     * Gets the number of available items in the workbench UI
     *
     * @return the number of available items
     */
    public int availableItemsSize() {
        return this.availableItems.size;
    }

    //update layout based on resolution. That is,
    // update font sizes and texture/item sizes based on the current resolution
    public void updateLayoutfForScreen(float viewportWidth, float viewportHeight) {
        this.scaled = true;
        float baseHeight = 576;
        float scale = viewportHeight / baseHeight;
        // Saves the current text before clearing, because clearing the tables would otherwise lose
        // a trap or selection message when the layout is rebuilt.
        String currentLabelText = "";

        if (workLabel != null) {
            currentLabelText = workLabel.getText().toString();
        }

        finalTable.clear();

        if (workTable != null) {
            workTable.clear();

            if (workLabel != null) {
                workLabel.setFontScale(0.3f * scale);
                workLabel.setText(currentLabelText);
                workTable.add(workLabel).padBottom(30f * scale);
            }
        }

        // If workTable is still null, this adds a null actor. populate normally creates workTable
        // first.
        finalTable.add(workTable).center().row();

        // Unlike populate, this returns before building items when the workbench is unavailable.
        // Near a trap, it still builds the item row, not the fix-only view.
        if (this.availableItemsSize() == 0 || !(this.isWorkbenchAvailable || this.isNearTrap())) {
            return;
        }

        if (itemsTable == null) {
            itemsTable = new Table();
        } else {
            itemsTable.clear();
        }

        itemsTable.center();

        // filter out items that already exist in the hotbar
        Array<WorkbenchItem> filteredItems = new Array<>();
        indexMapping = new Array<>();

        for (int i = 0; i < availableItems.size; i++) {
            WorkbenchItem item = availableItems.get(i);

            if (!hotbar.containsItemType(item.type)) {
                filteredItems.add(item);
                indexMapping.add(i);
            }
        }

        // if no items are available, return here
        if (filteredItems.size == 0) {
            return;
        }

        // construct image arrays based on filtered items
        slotImages = new Image[filteredItems.size];
        itemImages = new Image[filteredItems.size];

        // Sizes are set through the drawable minimum sizes here, so the icon scales linearly. For
        // example, at a scale of 2, the slot is 128 and the icon is 60.
        int slotSize = (int) (64 * scale);
        float itemScale = 0.6f;
        int itemSize = (int) (50 * itemScale * scale);

        for (int i = 0; i < filteredItems.size; i++) {
            WorkbenchItem item = filteredItems.get(i);

            Stack stack = new Stack();

            // set the slot shape - use the texture based on selection status
            Texture slotTexture = (i == selectedItem) ? select : unselect;

            TextureRegionDrawable slotDrawable = new TextureRegionDrawable(new TextureRegion(slotTexture));
            slotDrawable.setMinSize(slotSize, slotSize);
            slotImages[i] = new Image(slotDrawable);
            stack.add(slotImages[i]);

            // grab image associated with this item
            Table itemContainer = new Table();
            itemContainer.setFillParent(true);

            Texture itemTexture = (item.placeable != null) ? item.placeable.getTexture() : empty;
            itemTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

            TextureRegionDrawable itemDrawable = new TextureRegionDrawable(new TextureRegion(itemTexture));
            itemDrawable.setMinSize(itemSize, itemSize);
            itemImages[i] = new Image(itemDrawable);

            itemContainer.center();
            itemContainer.add(itemImages[i]);
            stack.add(itemContainer);

            // get the coin texture
            Texture coinTexture = directory.getEntry("platform-coin", Texture.class);
            coinTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

            TextureRegionDrawable coinDrawable = new TextureRegionDrawable(new TextureRegion(coinTexture));
            coinDrawable.setMinSize(16 * scale, 16 * scale);

            Image coinImage = new Image(coinDrawable);

            // asset directory font key
            BitmapFont font = directory.getEntry("alagard-font", BitmapFont.class);
            Label.LabelStyle costStyle = new Label.LabelStyle(font, Color.WHITE);
            Label costLabel = new Label(Integer.toString(item.cost), costStyle);
            costLabel.setFontScale(0.25f * scale);

            // table + stack to overlay the label and coin on the items slot
            Table costContainer = new Table();
            costContainer.setFillParent(true);
            costContainer
                .bottom()
                .padLeft(30 * scale);
            costContainer.add(costLabel);
            costContainer.add(coinImage);
            stack.add(costContainer);

            itemsTable.add(stack).size(slotSize, slotSize);
        }

        finalTable.add(itemsTable).center();
        // Restores visibility after the rebuild, because a new or cleared table does not keep the
        // hidden/shown state on its own.
        finalTable.setVisible(isVisible);
    }
}
