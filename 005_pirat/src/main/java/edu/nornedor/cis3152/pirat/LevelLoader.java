/*
 * Builds a playable scene from a level's map JSON held in the asset directory. loadLevel first
 * records the map size in tiles and the tile size in pixels. readTilesets then parses each
 * referenced tileset XML file and stores one prototype entity per typed tile, keyed by global tile
 * id. getEntities walks the map's layers in a fixed order (background image, tile grid, object
 * list, decoration grid), cloning prototypes into positioned entities, pairing rope endpoints and
 * hooking ropes to the entities they hold. The list, sorted by draw order, goes to a new
 * GameplayController together with the background name and the music controller.
 */
package edu.nornedor.cis3152.pirat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;

import edu.nornedor.cis3152.pirat.entity_tile.BarrelTile;
import edu.nornedor.cis3152.pirat.entity_tile.BoxTile;
import edu.nornedor.cis3152.pirat.entity_tile.ButtonTile;
import edu.nornedor.cis3152.pirat.entity_tile.CutlassTile;
import edu.nornedor.cis3152.pirat.entity_tile.DecorationTile;
import edu.nornedor.cis3152.pirat.entity_tile.DoorTile;
import edu.nornedor.cis3152.pirat.entity_tile.DynamiteTile;
import edu.nornedor.cis3152.pirat.entity_tile.EnemyTile;
import edu.nornedor.cis3152.pirat.entity_tile.Entity;
import edu.nornedor.cis3152.pirat.entity_tile.LadderTile;
import edu.nornedor.cis3152.pirat.entity_tile.MousetrapTile;
import edu.nornedor.cis3152.pirat.entity_tile.PlatformTile;
import edu.nornedor.cis3152.pirat.entity_tile.RatticusTile;
import edu.nornedor.cis3152.pirat.entity_tile.RopeTile;
import edu.nornedor.gdiac.assets.AssetDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds per-level state between calls: loadLevel overwrites bounds, tile, levelData and entities
 * for each level, but tileInfo and firstGids are only added to, so entries from tilesets read for
 * earlier levels stay present unless a later tileset reuses the same key.
 */
public class LevelLoader {

	protected AssetDirectory directory;	//link to our libGDX AssetDirectory
	protected int levelID;
	protected String lvlName;	//level name
	protected JsonValue levelData;
	/**
	 * Keys are global tile ids (tileset firstgid plus the tile's local id); values are placeholder
	 * entities at (-1,-1) that are only ever cloned, never placed themselves.
	 */
	protected Dictionary<Integer, Entity> tileInfo;	//dictionary to associate diff tiles with their in game Entities
	/**
	 * Maps a tileset source path, with its ../ segments stripped, to that tileset's first global
	 * id; it is written here but not read elsewhere in this class.
	 */
	protected Dictionary<String, Integer> firstGids;
	protected List<Entity> entities;
	protected String background;
	
	protected Rectangle bounds; //bounds of the level
	/**
	 * Only width and height are used, in pixels; object-layer positions are divided by tile.width
	 * to get tile coordinates.
	 */
	protected Rectangle tile;   //used to get the tile size
	
	protected MusicController musicController;

	public LevelLoader(AssetDirectory directory, MusicController musicController) {
		tileInfo = new Hashtable<>();
		entities = new ArrayList<>();
		firstGids = new Hashtable<>();
		// Default background path, replaced by getBG with a bare file name once a level loads.
		background = "images/backgrounds/ship_bg_1.png";
		this.directory = directory;
		this.musicController = musicController;
	}
	
	/**
	 * Looks up the JSON asset named level_<start>, e.g. start 3 reads entry level_3, so the map
	 * must already be loaded into the directory under that name.
	 */
	public PhysicsScene loadLevel(int start) {
		levelID = start;
		lvlName = "level_" + start;
		levelData = directory.getEntry(lvlName, JsonValue.class);
		
		// Width and height here are counts of tiles, not pixels; the grid layers are indexed
		// against them.
		bounds = new Rectangle(0,0, levelData.getInt("width"), levelData.getInt("height"));
        tile = new Rectangle(0,0, levelData.getInt("tilewidth"), levelData.getInt("tileheight"));
		
		// Must run before getEntities, since every placed entity is cloned from a tileInfo
		// prototype and a gid with no prototype fails there.
		readTilesets();
		
		// Starting a fresh list keeps entities from a previous level out of this one, because the
		// layer helpers append to the field.
		entities = new ArrayList<>();
		entities = getEntities();
		
		return new GameplayController(directory, entities, lvlName, background, musicController);
	}

	/**
	 * Reads each tileset referenced by the map from a local file path, and for every tile element
	 * with a recognised type attribute builds a prototype entity carrying its image source and,
	 * for platforms, the Destructible flag.
	 */
	private void readTilesets() {
		//first, look in the map layer for the tiles used
		JsonValue tilesets = levelData.get("tilesets");
		
		Iterator iter = tilesets.iterator();
		while(iter.hasNext()) {
			JsonValue el = (JsonValue)iter.next();
			
			int firstGid = el.getInt("firstgid");
			// The map stores sources relative to its own folder; stripping ../ turns e.g.
			// ../sets/a.tsx into sets/a.tsx, resolved against the local file root.
			String tileSrc = el.getString("source").replace("../", "");
			firstGids.put(tileSrc, firstGid);
			
			// Create a FileHandle for the XML file
	        FileHandle file = Gdx.files.local(tileSrc);


	        // Parse the XML file
	        XmlReader reader = new XmlReader();
	        XmlReader.Element set = reader.parse(file);
	        
	        // Get all "tile" elements
	        Array<XmlReader.Element> tiles = set.getChildrenByName("tile");
	        

	        // Iterate over each "tile" element
	        Iterator tileIter = tiles.iterator();
	        while (tileIter.hasNext()) {
	        	XmlReader.Element tile = (XmlReader.Element)tileIter.next();

	            // Get attributes of the "tile" element
	            int id = tile.getIntAttribute("id");
	            // Tiles whose type matches none of the switch cases get no prototype, so a map
	            // cell using such a tile cannot be placed.
	            String tileType = tile.getAttribute("type");

	            // Get the "image" child element and its "source" attribute
	            XmlReader.Element imageElement = tile.getChildByName("image");
	            // Passing null as the default makes a tile without a source attribute yield a null
	            // image path instead of throwing.
	            String imageSource = imageElement.getAttribute("source", null);
	            
	            // Get the properties
	            Map<String, String> properties = new HashMap<>();
	            // Properties are optional; without the element the map stays empty and every
	            // lookup returns null.
	            XmlReader.Element propsElement = tile.getChildByName("properties");
	            if (propsElement != null) {
	            	Array<XmlReader.Element> props = propsElement.getChildrenByName("property");
	            	
	            	 // Iterate over each "property" element
	            	Iterator propIter = props.iterator();
		            while (propIter.hasNext()) {
		            	XmlReader.Element prop = (XmlReader.Element)propIter.next();
		            	
		                String name = prop.getAttribute("name");
		                String value = prop.getAttribute("value");
		                properties.put(name, value);
		            }
	            }

	            // Get all the properties and add them to a dummy entity of that type
	            Entity dummyEntity = null;
	            switch (tileType) {
	                case "BarrelTile" -> dummyEntity = new BarrelTile(-1, -1, -1, imageSource);
	                case "BoxTile" -> dummyEntity = new BoxTile(-1, -1, -1, imageSource);
	                case "MousetrapTile" -> dummyEntity = new MousetrapTile(-1, -1, -1, imageSource);
	                case "ButtonTile" -> dummyEntity = new ButtonTile(-1, -1, -1, imageSource);
	                case "DoorTile" -> dummyEntity = new DoorTile(-1, -1, -1, imageSource);
	                case "DynamiteTile" -> dummyEntity = new DynamiteTile(-1, -1, -1, imageSource);
	                case "PlatformTile" -> {
	                    dummyEntity = new PlatformTile(-1, -1, -1, imageSource);
	                    // A missing Destructible property parses as false, since
	                    // Boolean.parseBoolean returns false for null or any text other than true
	                    // (case ignored).
	                    boolean isBreakabble = Boolean.parseBoolean(properties.get("Destructible"));
	                    
	                    ((PlatformTile)dummyEntity).setIsBreakable(isBreakabble);
	                }
	                case "RatticusTile" -> dummyEntity = new RatticusTile(-1, -1, -1, imageSource);
	                // Rope prototypes only mark the type; real ropes are rebuilt from two
	                // object-layer endpoints in getObjectEntities.
	                case "RopeTile" -> dummyEntity = new RopeTile(new Vector2(-1,-1), new Vector2(-1,-1), new Vector2(0,0), new Vector2(0,0), -1, imageSource);
	                case "EnemyTile" -> dummyEntity = new EnemyTile(-1, -1, -1, imageSource);
	                case "LadderTile" -> dummyEntity = new LadderTile(-1, -1, -1, imageSource);
	                case "DecorationTile" -> dummyEntity = new DecorationTile(-1, -1, -1, imageSource);
	                case "CutlassTile" -> dummyEntity = new CutlassTile(-1, -1, -1, imageSource);
	            }
	            
	            if (dummyEntity != null) {
	            	// Example: a tileset with firstgid 41 and a tile with local id 2 is stored
	            	// under key 43, the value the map layers use for that tile.
	            	tileInfo.put(id + firstGid, dummyEntity);
	            }
	        }
		}
	}
	
	/**
	 * All helpers append to the shared entities field; ropes can hook only entities added by the
	 * tile and object passes, since the deco pass runs after the hooking.
	 */
	private List<Entity> getEntities(){
		getBG();
		getTileEntities();
		getObjectEntities();    
		getDecoEntities();
		// Sorts by the ordinal of each entity's order value; List.sort is stable, so entities with
		// the same order keep their layer and insertion sequence.
		entities.sort(Comparator.comparingInt(entity -> entity.getOrder().ordinal()));
		return entities;
		
	}
	
	/**
	 * Takes layer 0 as an image layer and keeps just its file name without extension, e.g.
	 * images/bg/hold_2.png becomes hold_2.
	 */
	private void getBG() {
		JsonValue bgLayer = levelData.get("layers").get(0);
        String path = bgLayer.getString("image");
        File file = new File(path);
        String filename = file.getName();
        // An empty image path gives an empty file name, so a fixed background name is used
        // instead.
        if (filename.isEmpty()) {
            background = "bg_ship_1";
        } else {
            background = filename.substring(0, filename.lastIndexOf('.'));
        }

	}
	
	/**
	 * Layer 1 is a row-major grid of global tile ids, one per cell, with row 0 at the top of the
	 * map; 0 marks an empty cell.
	 */
	private void getTileEntities() {		
        JsonValue tileLayer = levelData.get("layers").get(1);
        JsonValue tileLocationData = tileLayer.get("data");
        
        for(int i = 0; i < tileLocationData.size; i++) {
        	int x = (int)(i%bounds.width);
        	// Flips rows so y grows upward: with a map 10 wide and 8 high, index 13 gives x = 13 %
        	// 10 = 3 and y = 8 - 1 - floor(1.3) = 6.
        	int y = (int)(bounds.height - 1 - Math.floor(i/bounds.width));
        	int typeId = tileLocationData.get(i).asInt();
        	
        	if (typeId > 0) {
        		// A nonzero gid without a prototype in tileInfo makes get return null and this
        		// call throw.
        		Entity newEntity = tileInfo.get(typeId).clone();
    			newEntity.setX(x);
    			newEntity.setY(y);
    			entities.add(newEntity);
        	}
        }
	}
	
	/**
	 * Turns layer 3's objects into entities: reads the optional groupID property, converts pixel
	 * position to tile coordinates, clones the gid's prototype and applies type-specific
	 * properties. Rope objects come in pairs sharing a groupID: the first becomes a pending start,
	 * the second completes the rope. Afterwards each rope with a non-stationary end claims the
	 * entities whose group id matches that end's attached id.
	 */
	private void getObjectEntities() {
		JsonValue objectLayer = levelData.get("layers").get(3);
        JsonValue objectData = objectLayer.get("objects");
        
        List<RopeTile> halfRopes = new ArrayList<RopeTile>();	//list to hold half-made ropes
        List<RopeTile> ropes = new ArrayList<RopeTile>();	//list to hold fully-made ropes
        // Set only when the current object completed a rope, telling the add step below to keep
        // it; it is cleared after each add.
        boolean lastRopeComplete = false;
        
        for (int i = 0; i < objectData.size; i++) {
            int typeId = objectData.get(i).getInt("gid");
            
            JsonValue objProperties = objectData.get(i).get("properties");
            
            int groupId = -1;
            
            
            //go through JSON to find groupID if it exists (overriding the default groupId)
            if (objProperties != null) {
                JsonValue prop = objProperties.child;
                
                // Stops at the first property named groupID; other properties are left for the
                // type-specific scans below.
                while (prop != null) {
                	if (prop.getString("name").equals("groupID")) {	//prop is groupID
                        groupId = prop.getInt("value");
                        break;
                	}
                	
                	prop = prop.next;
                }
            }
        	
        	int x = (int)(objectData.get(i).getInt("x")/tile.width);
        	// Object x and y are pixel values; with 32-pixel tiles and a map 8 tiles high, x 96
        	// and y 70 give x = 3 and y = (int)(8 - 2.1875) = 5, the cast truncating toward zero.
        	int y = (int)(bounds.height - objectData.get(i).getInt("y")/tile.width);
        	
        	// A gid of 0 or less skips the object entirely.
        	if (typeId > 0) {
        		Entity newEntity = tileInfo.get(typeId).clone();
    			newEntity.setX(x);
    			newEntity.setY(y);
    			
                if (newEntity instanceof BarrelTile) {
                    ((BarrelTile) newEntity).setGroupId(groupId);
                } else if (newEntity instanceof BoxTile) {
                    ((BoxTile) newEntity).setGroupId(groupId);
                } else if (newEntity instanceof MousetrapTile) {
                    ((MousetrapTile) newEntity).setGroupId(groupId);
                } else if (newEntity instanceof ButtonTile) {
                    ((ButtonTile) newEntity).setGroupId(groupId);
                } else if (newEntity instanceof DoorTile) {
                	// Door state defaults come from the image path (containing open or right) and
                	// are overridden by isOpen and onRight properties, where any nonzero value
                	// means true.
                	boolean isOpen = newEntity.getSrc().contains("open");
                	boolean onRight = newEntity.getSrc().contains("right");
                	
                	if(objProperties != null) {
                		JsonValue prop = objProperties.child;
                        
                        while (prop != null) {
                        	if (prop.getString("name").equals("isOpen")) {	//prop is isOpen
                        		isOpen = prop.getInt("value") != 0;
                        	} else if (prop.getString("name").equals("onRight")) { //prop is onRight
                        		onRight = prop.getInt("value") != 0;
                        	}
                        	
                        	prop = prop.next;
                        }
                	}
                	
                	
                	((DoorTile)newEntity).setIsOpen(isOpen);
                	((DoorTile)newEntity).setOnRight(onRight);
                	((DoorTile)newEntity).setGroupId(groupId);
                	
                } else if (newEntity instanceof DynamiteTile) {
                    ((DynamiteTile) newEntity).setGroupId(groupId);
                } else if (newEntity instanceof RatticusTile) {
                    ((RatticusTile) newEntity).setGroupId(groupId);
                } else if (newEntity instanceof RopeTile) {
                	// A rope object's offsets, stationary flag and attached id describe only the
                	// endpoint it sits at.
                	RopeTile newRope = null;
                	float xOffset = 0f;
                	float yOffset = 0f;
                	boolean isStationary = false;
                	int attachedId = -1;
                	
                	if (objProperties != null) {
                        JsonValue prop = objProperties.child;
                        while (prop != null) {
                        	if (prop.getString("name").equals("xOffset")) {	//prop is x offset
                        		xOffset = prop.getFloat("value");
                        	} else if (prop.getString("name").equals("yOffset")) { //prop is y offset
                        		yOffset = prop.getFloat("value");
                        	} else if (prop.getString("name").equals("isStationary")) { //prop is isStationary
                           		isStationary = prop.getInt("value") != 0;
                           	} else if (prop.getString("name").equals("attachedID")) { //prop is attachedID
                           		attachedId = prop.getInt("value");
                           	}
                        	
                        	prop = prop.next;
                        }
                	}
                	
                	//attach rope to its corresponding starting ID if it exists
                	for (RopeTile halfRope : halfRopes) {
                        // Pending starts are never removed, so a later rope object with the same
                        // group id pairs with the same start again; if several pending starts
                        // match, the last one wins.
                        if (halfRope.getGroupId() == groupId) {
                            // The end point is the tile center, (x + 0.5, y + 0.5); the start
                            // point, start offset, group id and start flags are copied from the
                            // pending half.
                            newRope = new RopeTile(halfRope.getStart(), new Vector2(x,y).add(new Vector2(0.5f, 0.5f)), halfRope.getStartOffset(), new Vector2(xOffset, yOffset), halfRope.getGroupId(), "");
                            newRope.setStartIsStationary(halfRope.getStartIsStationary());
                            newRope.setStartEntityId(halfRope.getStartEntityId());
                            newRope.setEndIsStationary(isStationary);
                            // A stationary end gets no attached id set here, so it is never
                            // matched in the hooking pass below.
                            if (!isStationary) {
                            	newRope.setEndEntityId(attachedId);
                            }
                        }
                    }
                	
                	if(newRope == null) { //rope has not been made yet
                		// The end is left at (-1,-1) until a matching second endpoint arrives.
                		RopeTile temp = new RopeTile(new Vector2(x,y).add(new Vector2(0.5f, 0.5f)), new Vector2(-1,-1), new Vector2(xOffset, yOffset), new Vector2(0,0), groupId, "");
                		temp.setStartIsStationary(isStationary);
                		if (!isStationary) {
                			temp.setStartEntityId(attachedId);
                    	}
                        halfRopes.add(temp);	//add rope with above settings to halfRopes
                        // The pending half is not added to entities, so a rope with only one
                        // endpoint object never appears in the level.
                        lastRopeComplete = false;
                    } else {
                    	// The completed rope replaces the cloned prototype as the entity added
                    	// below.
                    	newEntity = newRope;
                    	ropes.add(newRope);
                        lastRopeComplete = true;
                    }
                } else if (newEntity instanceof EnemyTile) {
                	EnemyTile.enemyType enemyType = EnemyTile.enemyType.PIRATE;
                	// Enemy type is chosen only from the image path: any source containing cat
                	// gives KITTY, otherwise PIRATE.
                	boolean isKitty = newEntity.getSrc().contains("cat");
                	
                	if (isKitty) {
                		enemyType = EnemyTile.enemyType.KITTY;
                	}
                	
                	((EnemyTile) newEntity).setType(enemyType);
                	((EnemyTile) newEntity).setGroupId(groupId);
                } else if (newEntity instanceof LadderTile) {                	
                	// As with doors, the path gives the default side and a nonzero onRight
                	// property overrides it.
                	boolean onRight = newEntity.getSrc().contains("right");
                	
                	if(objProperties != null) {
                		JsonValue prop = objProperties.child;
                        
                        while (prop != null) {
                        	 if (prop.getString("name").equals("onRight")) { //prop is onRight
                        		onRight = prop.getInt("value") != 0;
                        	}
                        	
                        	prop = prop.next;
                        }
                	}
                	
                	((LadderTile)newEntity).setOnRight(onRight);
                	((LadderTile)newEntity).setGroupId(groupId);
                } else if (newEntity instanceof CutlassTile) {
                    ((CutlassTile) newEntity).setGroupId(groupId);
                }
                
                // Non-rope entities are always added; a rope entity only when it just completed a
                // pair.
                if (!(newEntity instanceof RopeTile) || lastRopeComplete){
                	entities.add(newEntity);
                	lastRopeComplete = false;
                }
        	}
        }
        
        //attach ropes to their start/end objects if they are not stationary 
        List<Entity> toRemove = new ArrayList<Entity>(); //list of entities to remove (gets hooked to rope)
        // Each entity, ropes included, whose group id equals a non-stationary endpoint's attached
        // id is passed to that rope's start or end setter and queued for removal.
        for(RopeTile rope: ropes) {
        	if (rope.getStartIsStationary() == false) {
        		Iterator<Entity> iter = entities.iterator();
            	while(iter.hasNext()) {
            		Entity e = iter.next();
            		if(e.getGroupId() == rope.getStartEntityId()) {
            			rope.setStartEntity(e);
            			toRemove.add(e);
            		}
            	}
        	}
        	
        	if (rope.getEndIsStationary() == false){
        		Iterator<Entity> iter = entities.iterator();
            	while(iter.hasNext()) {
            		Entity e = iter.next();
            		if(e.getGroupId() == rope.getEndEntityId()) {
            			rope.setEndEntity(e);
            			toRemove.add(e);
            		}
            	}
        	}
        }
        
        //remove entities that have been hooked by ropes
        for (Entity temp: toRemove) {
        	// Removal waits until after the loops so the iterators above are not invalidated;
        	// hooked entities leave the list and are reachable from it only through their rope.
        	entities.remove(temp);
        }
	}
	
	/**
	 * Same cell-to-coordinate mapping as getTileEntities, applied to layer 2, which is read last
	 * so its entities are never hooked by ropes.
	 */
	private void getDecoEntities() {
		JsonValue tileLayer = levelData.get("layers").get(2);
        JsonValue tileLocationData = tileLayer.get("data");
        
        for(int i = 0; i < tileLocationData.size; i++) {
        	int x = (int)(i%bounds.width);
        	int y = (int)(bounds.height - 1 - Math.floor(i/bounds.width));
        	int typeId = tileLocationData.get(i).asInt();
        	
        	if (typeId > 0) {
        		Entity newEntity = tileInfo.get(typeId).clone();
    			newEntity.setX(x);
    			newEntity.setY(y);
    			entities.add(newEntity);
        	}
        }
    }
}
