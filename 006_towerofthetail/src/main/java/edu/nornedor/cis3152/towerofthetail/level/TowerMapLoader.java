/*
 * Loads a Tiled-style TMX map into a TowerMap through the asset manager's three loading phases.
 * getDependencies parses the map and each referenced TSX tileset, stores tileset data in the
 * Parameters, and queues every tileset and image-layer texture for loading. loadAsync parses the
 * map again to build the TowerMap with its properties, tile grid, object layers and pending image
 * layers. loadSync runs after the queued textures are loaded: it cuts the tileset textures into
 * regions keyed by global tile id and places the image layers. All state passed between the phases
 * lives in the Parameters instance.
 */
package edu.nornedor.cis3152.towerofthetail.level;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

public class TowerMapLoader extends AsynchronousAssetLoader<TowerMap, TowerMapLoader.Parameters> {

    /**
     * One reader is reused for every parse in all three phases.
     */
    private final XmlReader reader = new XmlReader();

    public TowerMapLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(
            String fileName, FileHandle file, Parameters parameter) {

        Array<AssetDescriptor> dependencies = new Array<>();

        try {
            Element root = reader.parse(file);

            // Add dependency for the tileset
            Array<Element> tilesets = root.getChildrenByName("tileset");
            for (Element tilesetRef : tilesets) {
                TilesetData data = new TilesetData();
                // firstgid is the global id of this tileset's first tile; loadSync numbers the
                // split regions upward from it.
                data.firstGid = tilesetRef.getIntAttribute("firstgid");

                // The TSX file path is relative to the TMX file path.
                String sourceTsx = tilesetRef.getAttribute("source");
                FileHandle tsxFile = file.sibling(sourceTsx);
                // The TSX file is parsed only here, so its tile size, tile count and image path
                // must be carried to loadSync in TilesetData.
                Element tsxRoot = reader.parse(tsxFile);

                data.tileWidth = tsxRoot.getIntAttribute("tilewidth");
                data.tileHeight = tsxRoot.getIntAttribute("tileheight");
                data.tileCount = tsxRoot.getIntAttribute("tilecount");

                Element imageTag = tsxRoot.getChildByName("image");
                String imageSource = imageTag.getAttribute("source");

                // The image path inside the TSX is relative to the TSX path.
                FileHandle imageFile = tsxFile.sibling(imageSource);
                data.imagePath = imageFile.path();

                // Stored on the parameter so loadSync can split the texture without parsing the
                // TSX again.
                parameter.pendingTilesets.add(data);
                // Declaring the texture as a dependency makes the manager load it before loadSync,
                // where manager.get looks it up by this same path.
                dependencies.add(new AssetDescriptor(data.imagePath, Texture.class));
            }

            // Paths are resolved exactly as loadImageLayers resolves them, so the queued textures
            // match the keys loadSync later asks the manager for. Image layers without an image
            // child are skipped here and there.
            Array<Element> imageLayers = root.getChildrenByName("imagelayer");
            for (Element il : imageLayers) {
                Element imageNode = il.getChildByName("image");
                if (imageNode != null) {
                    String source = imageNode.getAttribute("source");
                    FileHandle imageFile = file.sibling(source);
                    dependencies.add(new AssetDescriptor(imageFile.path(), Texture.class));
                }
            }

            return dependencies;

        } catch (Exception e) {
            System.err.println("Failed to parse dependencies for map: " + fileName);
            // Wrapping the failure makes the asset manager report this map as failed instead of
            // going on without its dependencies.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
        try {
            // The XML tree from getDependencies is not kept, so the map file is parsed a second
            // time.
            Element root = reader.parse(file);

            int mapWidth = root.getIntAttribute("width");
            int mapHeight = root.getIntAttribute("height");
            int tileWidth = root.getIntAttribute("tilewidth");
            int tileHeight = root.getIntAttribute("tileheight");

            // The map is held on the parameter until loadSync returns it; its grid is sized rows
            // by columns from these values.
            parameter.mapBeingLoaded = new TowerMap(mapWidth, mapHeight, tileWidth, tileHeight);
            parameter.mapBeingLoaded.getProperties().put("width", mapWidth);
            parameter.mapBeingLoaded.getProperties().put("height", mapHeight);
            parameter.mapBeingLoaded.getProperties().put("tilewidth", tileWidth);
            parameter.mapBeingLoaded.getProperties().put("tileheight", tileHeight);

            // Runs after the size keys are stored, so a custom map property with the same name,
            // such as "width", replaces the integer with a string.
            loadGlobalProperties(root, parameter.mapBeingLoaded);
            // Only paths and offsets are recorded here; the textures are attached in loadSync.
            loadImageLayers(root, file, parameter.pendingImageLayers);
            // Needs the map built above, because the grid size and row flip come from its mapWidth
            // and mapHeight.
            loadTileGrid(root, parameter.mapBeingLoaded);
            loadMapLayers(root, parameter.mapBeingLoaded);

        } catch (Exception e) {
            System.err.println("Failed to load map data async: " + fileName);
            throw new RuntimeException(e);
        }
    }

    @Override
    public TowerMap loadSync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
        TowerMap finishedMap = parameter.mapBeingLoaded;

        for (TilesetData tsData : parameter.pendingTilesets) {
            Texture texture = manager.get(tsData.imagePath, Texture.class);
            // With several tilesets only the last texture is kept here; every tileset texture stays
            // owned by the asset manager, which unloads it together with the map.
            finishedMap.tileMapTexture = texture;
            // split returns rows from top to bottom. For example, a 128x64 texture with 32x32
            // tiles gives 2 rows of 4, so with firstGid 1 the top row becomes ids 1 to 4 and the
            // second row ids 5 to 8.
            TextureRegion[][] splitTiles = TextureRegion.split(texture, tsData.tileWidth, tsData.tileHeight);

            int currentGid = tsData.firstGid;
            for (TextureRegion[] splitTile : splitTiles) {
                for (TextureRegion textureRegion : splitTile) {
                    // Overlapping id ranges from two tilesets overwrite each other, so the later
                    // tileset wins.
                    finishedMap.tileRegions.put(currentGid, textureRegion);
                    currentGid++;
                }
            }

            // These overwrite the map-level tilewidth and tileheight properties stored in
            // loadAsync, and with several tilesets the last one's values remain. The mapWidth,
            // tileWidth and other fields are not changed.
            finishedMap.getProperties().put("tilewidth", tsData.tileWidth);
            finishedMap.getProperties().put("tileheight", tsData.tileHeight);
            finishedMap.getProperties().put("tilecount", tsData.tileCount);
        }

        // Grab the loaded textures
        for (PendingImageLayer pil : parameter.pendingImageLayers) {
            TowerMap.ImageLayer imgLyr = new TowerMap.ImageLayer();
            imgLyr.texture = manager.get(pil.imagePath, Texture.class);

            float mapPixelHeight = finishedMap.mapHeight * finishedMap.tileHeight;

            imgLyr.offsetX = pil.offsetX;
            // Converts Tiled's top-left, y-down offset into a bottom-left, y-up position. Example:
            // 20 rows of 16 px give a height of 320, so offsetY 40 with a 100 px tall texture
            // gives 320 - 40 - 100 = 180.
            imgLyr.offsetY = mapPixelHeight - pil.offsetY - imgLyr.texture.getHeight();

            finishedMap.imageLayers.add(imgLyr);
        }

        // Clearing this releases the parameter's hold on the finished map.
        parameter.mapBeingLoaded = null;

        return finishedMap;
    }

    private void loadImageLayers(Element root, FileHandle file, Array<PendingImageLayer> pendingImageLayers) {
        Array<Element> imageLayers = root.getChildrenByName("imagelayer");
        for (Element il : imageLayers) {
            Element imageNode = il.getChildByName("image");
            if (imageNode != null) {
                PendingImageLayer pil = new PendingImageLayer();

                // A missing offset defaults to 0, which puts the image at the map's top-left
                // corner in Tiled coordinates.
                pil.offsetX = il.getFloatAttribute("offsetx", 0f);
                pil.offsetY = il.getFloatAttribute("offsety", 0f);

                String source = imageNode.getAttribute("source");
                FileHandle imageFile = file.sibling(source);
                pil.imagePath = imageFile.path();

                pendingImageLayers.add(pil);
            }
        }
    }

    private void loadGlobalProperties(Element root, TowerMap map) {
        Element propertiesRoot = root.getChildByName("properties");
        if (propertiesRoot != null) {
            for (Element property : propertiesRoot.getChildrenByName("property")) {
                // Values are stored as strings whatever their declared type.
                map.getProperties().put(property.getAttribute("name"), getPropertyValue(property));
            }
        }
    }

    private String getPropertyValue(Element property) {
        String value = property.getAttribute("value", null);
        // The value attribute is used when present; otherwise the element's text is used, which is
        // where Tiled places multi-line values.
        return value != null ? value : property.getText();
    }

    /**
     * Only the first layer element is read. A missing layer, a missing data element or any
     * encoding other than csv leaves the grid as all zeros, which the renderer treats as empty.
     */
    private void loadTileGrid(Element root, TowerMap map) {
        Element layer = root.getChildByName("layer");
        if (layer == null) {
            return;
        }

        Element data = layer.getChildByName("data");
        if (data == null || !"csv".equals(data.getAttribute("encoding"))) {
            return;
        }

        // Newlines and spaces between the CSV values are removed before splitting on commas.
        String[] tileIds = data.getText().replaceAll("\\s+", "").split(",");
        for (int i = 0; i < tileIds.length; i++) {
            // Parsed as a long because an id with the top flag bit set is larger than the int
            // maximum. The cast keeps the low 32 bits, so the flag bits survive in the int for the
            // renderer to read.
            long rawId = Long.parseLong(tileIds[i]);

            int id = (int) rawId;

            // Converts the flat index to a cell. With width 10 and height 8, i = 23 gives column 3
            // and Tiled row 2, which is stored in grid row 8 - 1 - 2 = 5 so that row 0 is the
            // bottom.
            int col = i % map.mapWidth;
            int tmxRow = i / map.mapWidth;

            int gdxRow = map.mapHeight - 1 - tmxRow;

            map.mapGrid[gdxRow][col] = id;
        }
    }

    private void loadMapLayers(Element root, TowerMap map) {
        Array<Element> objectGroups = root.getChildrenByName("objectgroup");
        for (Element group : objectGroups) {
            // Each object group becomes one MapLayer with the group's name, added after any
            // earlier ones.
            String groupName = group.getAttribute("name");
            MapLayer mapLayer = new MapLayer();
            mapLayer.setName(groupName); // Ensure name is set in LibGDX MapLayer
            for (Element object : group.getChildrenByName("object")) {
                String objName = object.getAttribute("name", null);
                String objType = object.getAttribute("type", null);
                float x = object.getFloatAttribute("x");
                float tmxY = object.getFloatAttribute("y");
                float w = object.getFloatAttribute("width", 0f);
                float h = object.getFloatAttribute("height", 0f);
                // Flips y into bottom-left coordinates. With 20 rows of 16 px, an object at y 100
                // and height 30 gets 320 - 100 - 30 = 190. Points have height 0, so only the flip
                // applies.
                float gdxY = (map.mapHeight * map.tileHeight) - tmxY - h;
                MapObject mapObject;
                // A point becomes a plain MapObject with x and y as properties. Every other
                // object, including one without a size, becomes a rectangle whose width and height
                // default to 0.
                if (object.getChildByName("point") != null) {
                    mapObject = new MapObject();
                    mapObject.getProperties().put("x", x);
                    mapObject.getProperties().put("y", gdxY);
                } else {
                    mapObject = new RectangleMapObject(x, gdxY, w, h);
                }
                if (objName != null) {
                    mapObject.setName(objName);
                }
                if (objType != null) {
                    mapObject.getProperties().put("type", objType);
                }
                Element propertiesRoot = object.getChildByName("properties");
                if (propertiesRoot != null) {
                    for (Element property : propertiesRoot.getChildrenByName("property")) {
                        // Custom properties are added after "type", so one named "type" replaces
                        // it.
                        mapObject.getProperties().put(property.getAttribute("name"), getPropertyValue(property));
                    }
                }
                mapLayer.getObjects().add(mapObject);
            }

            map.getLayers().add(mapLayer);
        }
    }

    /**
     * The asset manager hands this same instance to every loading phase, which lets the phases
     * share the lists and the map below.
     */
    public static class Parameters extends AssetLoaderParameters<TowerMap> {
        public final Array<TilesetData> pendingTilesets = new Array<>();
        // Transfer temporary data across sync/async threads
        public final Array<PendingImageLayer> pendingImageLayers = new Array<>();
        public TowerMap mapBeingLoaded; // Transfer the map across method calls
    }

    // DTO to transfer parsed TSX data from getDependencies to loadSync
    private static class TilesetData {
        /**
         * Tile size and count in pixels and tiles as read from the TSX; imagePath is already
         * resolved relative to the TSX file.
         */
        int firstGid, tileWidth, tileHeight, tileCount;
        String imagePath;
    }
    /**
     * Offsets are still in Tiled's y-down pixel coordinates here; loadSync converts them.
     */
    private static class PendingImageLayer {
        String imagePath;
        float offsetX, offsetY;
    }
}
