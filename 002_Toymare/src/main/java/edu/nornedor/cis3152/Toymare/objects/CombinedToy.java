/*
 * Groups square and triangle pieces into one toy that moves, draws and is compared as a unit. It
 * keeps the pieces in three structures that addComponent fills together: a component list, an
 * undirected adjacency map and a list of each piece's special properties. move and setPosition
 * shift every piece by one shared delta, so the shape keeps its layout. draw has two modes: before
 * setOrderCompleted(true) it delegates to drawCombined, and after that it plays a staged animation
 * driven by frame delta time. isEqual tests two groups for the same shape by rotating a copy of
 * the other group in 30-degree steps and then searching for a translation that lines the two up.
 */
package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import edu.nornedor.cis3152.Toymare.UI.FontManager;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CombinedToy extends Toy {
    /**
     * Starts as SPAWN. drawCombined draws the pieces one by one only in HELD; in any other state
     * it prefers the complete or incomplete texture.
     */
    private EnemyState state;
    private Texture orderIncompleteTexture;
    private Texture orderCompleteTexture;
    private Texture completeShapeTexture;
    private String name;
    private BitmapFont scoreAddFont;
    /**
     * Starts at (0,0) and is only stored and returned here.
     */
    private Vector2 completeTargetLoc;

    private final List<Toy> components; // Stores the toys that make up the combined toy
    private final Map<Toy, List<Toy>> adjacencyList; // Graph representing connections
    private List<SpecialProperties> specialsList;

    AssetDirectory assets;

    /**
     * Only stored and returned by the accessors below.
     */
    private int completeWhichOrder;

    public List<SpecialProperties> getSpecialsList(){
        return specialsList;
    }

    // Order completion animation state
    private boolean completed = false;
    /**
     * Completion animation: in draw, each stage's Done flag gates the next else-if branch, and
     * each timer accumulates frame delta time while its stage runs.
     */
    private boolean shrinkInDone = false;
    private float shrinkInTimer = 0f;
    private float shrinkInStrength = 0f;
    private boolean shrinkOutDone = false;
    private float shrinkOutTimer = 0f;
    private float shrinkOutStrength = 0f;
    /**
     * Set to true on the frame the bounce stage reaches full progress.
     */
    public boolean animationComplete = false;
    public boolean flyingCompleted = false;
    private OrderBoard currentOrderBoard;
    /**
     * Stays null until the bounce stage ends, then holds the projected screen coordinates of the
     * group position, captured once.
     */
    public Vector2 screenFreezePosition = null;
    public boolean shrinkToScreenCaptured = false;

    // Animation timers and progress
    private boolean scaleBackDone = false;
    private float scaleBackTimer = 0f;
    private static final float SCALEBACK_DURATION = 0.1f;

    private boolean shakeDone = false;
    private float shakeTimer = 0f;
    private static final float SHAKE_DURATION = 0.2f;

    private boolean bounceBackDone = false;
    private float bounceBackTimer = 0f;
    private static final float BOUNCE_DURATION = 0.1f;

    /**
     * Dereferenced in draw when the bounce stage finishes, so it must be assigned before an order
     * completes.
     */
    public Camera camera = null;

    public int numSqr;
    public int numTri;


    /**
     * Constructor for the CombinedToy
     */
    public CombinedToy(float x, float y, AssetDirectory assets) {
        super(x, y);
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Test Nonclass Ends");

        // Gives the group its own position vector; move adds to this vector in place, while
        // setPosition replaces it.
        this.position = new Vector2(x, y);
        this.components = new ArrayList<>();
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Test Nonclass RISK3");
        // Keeps a reference to the shared font object, so the white color and 2x scale set in
        // drawCombined stay on that object after this toy draws.
        this.scoreAddFont = FontManager.sharedFont;
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Test Nonclass RISK3");
        this.adjacencyList = new HashMap<>();
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Test Nonclass RISK2");
        this.state = EnemyState.SPAWN;
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Test Nonclass RISK1");
        this.assets = assets;
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Test Nonclass Mid");
        // With these left null, drawCombined falls back to drawing the individual pieces until a
        // texture is set.
        this.orderIncompleteTexture = null;
        this.orderCompleteTexture = null;
        this.name = null;
        this.specialsList = new ArrayList<>();
        this.completeTargetLoc = new Vector2(0, 0);
        this.completeShapeTexture = null;
        this.setAttackDist(40);
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 Test Nonclass Ends");


    }

    /**
     * Removes the piece from the component list only; its adjacency entry and its
     * special-properties entry stay. Returns false if the toy was not in the list.
     */
    public boolean removeComponent(Toy component){
        if (components != null){
            boolean removed = components.remove(component);
            return removed;
        }
        else {
            return false;
        }
    }

    /**
     * Looks up the asset stored under the given name plus "_complete". Once set, this texture
     * replaces the pieces in drawCombined and is the image used in the later completion stages.
     */
    public void setCompleteShapeTexture(String s) {
        this.completeShapeTexture = assets.getEntry(s +"_complete", Texture.class);
    }

    public void setTrueCompleteShapeTexture(Texture texture){
        this.completeShapeTexture = texture;
    }

    public void setCompleteWhichOrder(int completeWhichOrder){
        this.completeWhichOrder = completeWhichOrder;
    }

    public int getCompleteWhichOrder(){
        return completeWhichOrder;
    }


    /**
     * Returns the position of the first component, in list order, that is a Square or Triangle,
     * and null if there is none (for example after dispose). drawCombined uses this value as the
     * group's anchor.
     */
    public Vector2 getPositionOfOnePiece(){
        for (Toy t: components){
            if (t instanceof Square){
                Square s = (Square) t;
                return s.getPosition();
            } else if (t instanceof Triangle) {
                Triangle s = (Triangle) t;
                return s.getPosition();
            }
        }
        return null;
    }

    public void setCompleteTargetLoc(Vector2 x){
        this.completeTargetLoc = x;
    }

    public Vector2 getCompleteTargetLoc(){
        return completeTargetLoc;
    }

    public void setName(String s) {
        this.name = s;
    }

    public String getName(){
        return name;

    }

    /**
     * Keeps the three structures in step. Adding the same toy twice appends it twice to components
     * and to specialsList, but put replaces its adjacency entry with a new empty list, which drops
     * its earlier links.
     */
    public void addComponent(Toy toy) {
        components.add(toy);
        adjacencyList.put(toy, new ArrayList<>()); // Initialize adjacency list for the new component
        specialsList.add(toy.getSpecialProperties());


    }

    /**
     * Sets the incomplete texture for the combined toy
     *
     * @param t the incomplete order texture
     */
    public void setOrderIncompleteTexture(Texture t) {
        orderIncompleteTexture = t;
    }

    /**
     * Gets the incomplete texture for the combined toy
     */
    public Texture getOrderIncompleteTexture() {
        return orderIncompleteTexture;
    }

    public void setOrderCompleteTexture(Texture t) {
        orderCompleteTexture = t;
    }

    public Texture getOrderCompleteTexture() {
        return orderCompleteTexture;
    }


    @Override
    public Vector2 getPosition() {
        return position;
    }

    /**
     * Concatenates each piece's vertices in component order, with no de-duplication, so a corner
     * shared by two pieces appears once for each piece.
     */
    @Override
    public List<Vector2> getVertices() {
        List<Vector2> combinedVertices = new ArrayList<>();
        for (Toy component : components) {
            // Use abstract Toy type to get vertices regardless of specific type
            if (component instanceof Toy) {
                combinedVertices.addAll(component.getVertices());
            }
        }
        return combinedVertices;
    }

    public List<Vector2> getPositions() {
        List<Vector2> currentPositions = new ArrayList<>();
        for (Toy component : components) {
            currentPositions.add(component.getPosition()); // Get the position of each component
        }
        return currentPositions;
    }

    /**
     * Links only toys that are already components; otherwise it does nothing. Each call appends
     * again, so repeated calls create duplicate entries, and linking a toy to itself puts it twice
     * in its own list.
     */
    public void connectComponents(Toy a, Toy b) {
        if (adjacencyList.containsKey(a) && adjacencyList.containsKey(b)) {
            adjacencyList.get(a).add(b);
            adjacencyList.get(b).add(a); // Add both directions for an undirected graph
        }
    }

    /**
     * Adds the same delta to the anchor and to the vector each piece's getPosition returns, so the
     * offsets between pieces do not change.
     */
    @Override
    public void move(Vector2 delta) {

        // Move the entire combined toy
        this.position.add(delta);

        // Move all components by the same delta
        for (Toy component : components) {
            component.getPosition().add(delta);
        }

    }

    @Override
    public boolean getThrowable() {
        return true;
    }

    /**
     * The completion path runs shake, shrink-in, pop-out, bounce, then a static hold. Only one
     * stage draws per frame, and progress is timer/duration clamped to 1. At 60 fps (delta about
     * 0.0167 s), the 0.3 s shake lasts about 18 frames.
     */
    @Override
    public void draw(SpriteBatch batch) {
        if (!completed){
            drawCombined(batch);
        }

        else {
            System.out.println("LMAO LMAO");
            float shakeDuration = 0.3f; // seconds
            float shrinkInDuration = 0.15f;
            float shrinkOutDuration = 0.15f;
            float bounceDuration = 0.3f;
            // Shrink target and draw center for the later stages. It is the group anchor, not the
            // average of the piece positions.
            Vector2 center = this.getPosition();

            if (!shakeDone) {
                System.out.println("SHAKEDONE");
                shakeTimer += Gdx.graphics.getDeltaTime();
                float progress = Math.min(shakeTimer / shakeDuration, 1f);

                // Shake around original center
                float offsetX = (float) (Math.sin(progress * 25) * 5);
                float offsetY = (float) (Math.cos(progress * 10) * 5);

                for (Toy component : components) {
                    Vector2 pos = component.getPosition().cpy().add(offsetX, offsetY);
                    Texture tex = component.getCurrentTexture();

                    float width = tex.getWidth();
                    float height = tex.getHeight();
                    // Draw the texture centered at the updated position
                    batch.draw(tex, pos.x - width / 2, pos.y - height / 2, width, height);
                }

                // The finishing stage zeroes the next stage's timer, so that stage starts from 0
                // even if draw ran earlier.
                if (progress >= 1f) {
                    shakeDone = true;
                    shrinkInTimer = 0f;
                }

            } else if (!shrinkInDone) {
                System.out.println("SHRINKDONE");
                shrinkInTimer += Gdx.graphics.getDeltaTime();
                float progress = Math.min(shrinkInTimer / shrinkInDuration, 1f);

                for (Toy component : components) {
                    Vector2 pos = component.getPosition();
                    Texture tex = component.getCurrentTexture();
                    // Each piece slides toward the center as its size falls from 1.5x to 0. At
                    // progress 0.5, a piece is halfway to the center and drawn at 0.75x its
                    // texture size.
                    Vector2 shrinkPos = pos.cpy().lerp(center, progress);
                    float scale = 1.0f * (1 - progress);
                    float width = tex.getWidth() * scale * 1.5f;
                    float height = tex.getHeight() * scale * 1.5f;
                    batch.draw(tex, shrinkPos.x - width / 2, shrinkPos.y - height / 2, width, height);
                }

                if (progress >= 1f) {
                    shrinkInDone = true;
                    shrinkOutTimer = 0f;
                }

            }  else if (!shrinkOutDone) {
                System.out.println("SHRINKOUTFONE");
                // Volume is set on every frame of this stage. play is called only when the sound
                // is not already playing, so it is not restarted partway through.
                Music bling = FontManager.getBling();
                bling.setVolume(0.35f);
                if (!bling.isPlaying()){
                    bling.play();
                }
                shrinkOutTimer += Gdx.graphics.getDeltaTime();
                float progress = Math.min(shrinkOutTimer / shrinkOutDuration, 1f);

                // Scale grows from 0.2 to 1.2 over 0.15 s, and the draw size adds a further 1.5x.
                // At progress 0.5, the scale is 0.7 and the drawn width is 1.05x the texture
                // width.
                float scale = 0.2f + 1f * progress;

                if (completeShapeTexture != null) {
                    float width = completeShapeTexture.getWidth() * scale;
                    float height = completeShapeTexture.getHeight() * scale;

                    batch.draw(
                        completeShapeTexture,
                        center.x - width / 2,
                        center.y - height / 2,
                        width * 1.5f,
                        height * 1.5f
                    );
                }

                if (progress >= 1f) {
                    shrinkOutDone = true;
                    bounceBackTimer = 0f;
                }


            } else if (!bounceBackDone) {
                System.out.println("BOUNCE");
                bounceBackTimer += Gdx.graphics.getDeltaTime();
                float progress = Math.min(bounceBackTimer / bounceDuration, 1f);

                // Continues from 1.2, where the pop-out stage ended, and settles to 1.0 over 0.3
                // s.
                float scale = 1.2f - 0.2f * progress;

                if (completeShapeTexture != null) {
                    float width = completeShapeTexture.getWidth() * scale;
                    float height = completeShapeTexture.getHeight() * scale;

                    batch.draw(
                        completeShapeTexture,
                        center.x - width / 2,
                        center.y - height / 2,
                        width * 1.5f,
                        height * 1.5f
                    );
                }

                if (progress >= 1f) {
                    bounceBackDone = true;
                    animationComplete = true;

                    // The flag makes the capture happen only once. Camera.project returns window
                    // coordinates with the origin at the bottom left.
                    if (!shrinkToScreenCaptured) {
                        Vector3 screenPos3 = camera.project(new Vector3(this.getPosition(), 0));
                        screenFreezePosition = new Vector2(screenPos3.x, screenPos3.y);
                        shrinkToScreenCaptured = true;
                    }
                }
            } else {
                // Final hold: draws the complete texture at its natural size, centered on the
                // anchor, on every frame after the animation ends.
                if (completeShapeTexture != null){
                    float width = completeShapeTexture.getWidth();
                    float height = completeShapeTexture.getHeight();
                    batch.draw(
                        completeShapeTexture,
                        center.x - width / 2,
                        center.y - height / 2,
                        width,
                        height
                    );
                }
            }

        }
    }

    /**
     * HELD draws every piece with its shadow off. In other states, a complete texture takes
     * priority, then the incomplete texture, and only then the individual pieces.
     */
    public void drawCombined(SpriteBatch batch) {
        if (this.state == EnemyState.HELD) {
            System.out.println("HELD combined");
            System.out.println("X position 11111" + this.getPosition().x);
            System.out.println("Y position 11111" + this.getPosition().y);

            for (Toy component : components) {
                component.setHasShadow(false);
                component.setStatic(true);
                if (component instanceof Triangle) {
                    Triangle curT = (Triangle) component;
                    curT.draw(batch);
                } else {
                    // Any component that is not a Triangle is cast to Square, so the pieces must
                    // be one of these two kinds.
                    Square curS = (Square) component;
                    curS.draw(batch);
                }
            }

        } else {
            if (completeShapeTexture != null){
                // This overwrites the group anchor with the first piece's position and draws the
                // texture's corner there at 1.5x. It needs at least one square or triangle,
                // because a null position would fail on the next line.
                position = getPositionOfOnePiece();
                float scale = 1.5f; // or 1.5f, 2f depending on how big you want
                batch.draw(completeShapeTexture, this.getPosition().x, this.getPosition().y,
                    completeShapeTexture.getWidth() * scale,
                    completeShapeTexture.getHeight() * scale);
            }
            else{
                // Starting at -100 lets the first piece set the maxima, unless every piece lies
                // below -100.
                float maxX = -100f;
                float maxY = -100f;
                if (orderIncompleteTexture != null) {
                    batch.draw(orderIncompleteTexture, this.getPosition().x, this.getPosition().y);
                }
                else{
                    for (Toy component : components) {
                        //Check if this is the highest point of the combined toy
                        maxX = Math.max(maxX, component.getPosition().x);
                        maxY = Math.max(maxY, component.getPosition().y);
                        //Check if there is a toy directly below it to see whether there is/is a need for a shadow, based on if there is another toy directly below it.
                        Vector2 pos = component.getPosition();

                        // Check if any other component is directly below this one
                        boolean hasBelow = false;
                        for (Toy other : components) {
                            if (other == component) continue;

                            Vector2 oPos = other.getPosition();
                            // A piece is counted as below if it is within 56 units horizontally
                            // and lower in y. For pieces at (100,200) and (130,144): |30| < 56 and
                            // 144 < 200, so the upper piece loses its shadow and the lower piece
                            // keeps it.
                            if (Math.abs(oPos.x - pos.x) < 56f && oPos.y < pos.y) {
                                hasBelow = true;
                                break;
                            }
                        }

                        component.setHasShadow(!hasBelow); // Draw shadow only if no one is below
                        component.setStatic(true);
                        if (component instanceof Triangle) {
                            component.setStatic(true);
                            Triangle curT = (Triangle) component;
                            curT.draw(batch);
                        } else {
                            component.setStatic(true);
                            Square curS = (Square) component;
                            curS.draw(batch);
                        }
                    }
                    // Labels appear only while getExistTime() is under 40. Row ct sits at y = maxY
                    // - 50 + ct*30, so the third piece's row is at maxY + 40, offset 50 to the
                    // right of the rightmost piece.
                    if (this.getExistTime() < 40){
                        scoreAddFont.setColor(Color.WHITE);
                        scoreAddFont.getData().setScale(2.0f);
                        int ct = 0;
                        for (Toy x : components){
                            ct++;
                            SpecialProperties props = x.getSpecialProperties();
                            int scoreBonus = props.getScoreBonus();
                            float multiplier = props.getMultiplier();
                            String text;

                            // Color types not listed in this switch draw nothing, because there is
                            // no default branch.
                            switch (x.getColorType()) {
                                case CYAN_REGULAR:
                                    text = (scoreBonus > 0 ? "+" : "") + scoreBonus + " !";
                                    scoreAddFont.draw(batch, "", maxX + 50, maxY - 50 + ct * 30);
                                    break;
                                case PURPLE_EXTRA_MULTIPLIER:
                                    scoreAddFont.draw(batch, "", maxX + 50, maxY - 50 + ct * 30);
                                    break;
                                case YELLOW_EXTRA_POINTS:
                                    scoreAddFont.draw(batch, "", maxX + 50, maxY - 50 + ct * 30);
                                    break;
                            }

                        }
                    }
                }
            }


        }
    }

    @Override
    public ObjectType getType() {
        return ObjectType.COMBINED;
    }

    @Override
    public EnemyState getState() {
        return state;
    }

    @Override
    public void setState(EnemyState newState) {
        this.state = newState;
    }

    public Map<Toy, List<Toy>> getAdjacencyList() {
        return adjacencyList;
    }

    public List<Toy> getComponents() {
        return components;
    }

    /**
     * Counts entries in the component list, including any duplicates.
     */
    public int getsize() {
        return components.size();
    }

    /**
     * Prints the adjacency list of the combined toy's components.
     */
    public void printAdjacencyList() {
        System.out.println("Adjacency List for CombinedToy at position: " + this.position);

        for (Toy key : adjacencyList.keySet()) {
            System.out.print("Component (" + key.getType() + " at " + key.getPosition() + ") is connected to: ");
            List<Toy> neighbors = adjacencyList.get(key);
            if (neighbors.isEmpty()) {
                System.out.println("None"); // If no neighbors
            } else {
                for (Toy neighbor : neighbors) {
                    System.out.print("(" + neighbor.getType() + " at " + neighbor.getPosition() + ") ");
                }
                System.out.println();
            }
        }
    }

    /**
     * Returns false when the piece counts differ. Otherwise it picks as reference the first piece
     * with rotation 0 in each group; both groups must contain such a piece, since a missing one
     * leads to a null dereference below. It rotates the other group about its reference piece and
     * tries each rotated piece as the image of this group's reference. Only positions are
     * compared, with no check of type or rotation, and the matching is not one-to-one.
     */
    public boolean isEqual(CombinedToy other) {
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update START!!!!! ");

        if (this.components.size() != other.components.size()) {
            System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
            return false;
        }
        List<Toy> tempOtherComponents = new ArrayList<>(other.getComponents());
        Toy thisFirst = null;
        for (Toy x : components) {
            if (x instanceof Triangle){
                if (((Triangle) x).getRotationAngle() == 0){
                    thisFirst = x;
                    System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
                    break;
                }
            }else{
                System.out.println(x.getType());
                if (((Square)x).getRotationAngle() == 0){
                    thisFirst = x;
                    System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
                    break;
                }
            }
        }
        Toy tempFirst = null;
        for (Toy x : tempOtherComponents) {
            if (x instanceof Triangle){
                if (((Triangle) x).getRotationAngle() == 0){
                    tempFirst = x;
                    System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
                    break;
                }
            }else{
                if (((Square)x).getRotationAngle() == 0){
                    tempFirst = x;
                    System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
                    break;
                }
            }
        }

        float rt1 = 0;
        if (tempFirst instanceof Square){
            rt1 = ((Square)tempFirst).getRotationAngle();
        }
        else {
            rt1 = ((Triangle)tempFirst).getRotationAngle();
        }

        Vector2 center = tempFirst.getPosition();

        int l1 = 0;
        float l2 = 0;

        // Both branches give 12 steps of 30 degrees, which covers one full turn.
        if (tempFirst.getType() == ObjectType.SQUARE) {
            l1 = 12;
            l2 = 30f;
        }else {
            l1 = 12;
            l2 = 30f;
        }
        // Try every rotation step of the other toy around its anchor piece
        for (int j = 0; j < l1; j++){

            float angle = j * l2;
            // This makes a new group for every step. Completed pieces are left out of the copy, so
            // it may hold fewer pieces than other.
            CombinedToy tempOther = rotateCombinedToy(center, other, angle);
            for (Toy comp : components) {

                float rt = 0;
                if (comp instanceof Square){
                    rt = ((Square)comp).getRotationAngle();
                }
                else {
                    rt = ((Triangle)comp).getRotationAngle();
                }

            }

            List<Toy> t1 = new ArrayList<>(tempOther.getComponents());


            for (Toy otherComp : t1) {
                // Assumes otherComp is where thisFirst lands. If this group's pieces are at (0,0)
                // and (56,0) and the rotated pieces are at (100,50) and (156,50), the offset
                // (100,50) maps both onto rotated pieces and the method returns true.
                Vector2 offset = otherComp.getPosition().cpy().sub(thisFirst.getPosition());

                boolean allMatch = true;

                for (Toy comp : components) {
                    boolean found = false;
                    Vector2 expectedPos = comp.getPosition().cpy().add(offset);

                    for (Toy candidate : tempOther.getComponents()) {
                        // Positions match when each axis is within 0.01, which absorbs the float
                        // error from the sin/cos rotation.
                        if (expectedPos.epsilonEquals(candidate.getPosition(), 1e-2f)) {
                            found = true;
                            System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
                            break;
                        }
                    }

                    if (!found) {
                        allMatch = false;
                        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
                        break;
                    }
                }

                if (allMatch) {
                    System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
                    return true;
                }
            }
        }

        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " At  is Equal Post update ");
        return false;
    }

    /**
     * Builds a new group rather than changing toy. Each piece that is not completed becomes a new
     * Square or Triangle at its rotated position, keeping its color type and texture, with its
     * angle increased by angleDeg and cast to int, which truncates (for example, 45.7 becomes 45).
     * Pieces of any other type are dropped.
     */
    public CombinedToy rotateCombinedToy(Vector2 center, CombinedToy toy, float angleDeg) {
        // Rotate the pivot of the toy
        Vector2 newComboPos = rotateAroundCenter(center, toy.getPosition(), angleDeg);

        CombinedToy rotatedToy = new CombinedToy(newComboPos.x, newComboPos.y, assets);

        // We need a map to keep track of "old Toy" => "new Toy" for adjacency
        Map<Toy, Toy> oldToNewMap = new HashMap<>();

        // 1) Clone & rotate each component
        for (Toy oldComp : toy.getComponents()) {
            if (!oldComp.isCompleted()) {

                // Rotate the original position
                Vector2 oldPos = oldComp.getPosition();
                Vector2 newPos = rotateAroundCenter(center, oldPos, angleDeg);

                // Create a NEW toy instance to avoid mutating the old one
                Toy newComp = null;
                if (oldComp.getType() == ObjectType.SQUARE) {
                    Square oldSq = (Square) oldComp;

                    // Construct new square at the new pos
                    Square newSq = new Square(newPos.x, newPos.y, assets, oldSq.getColorType());
                    // Copy the texture from oldSq
                    newSq.setTexture(oldSq.getTexture());
                    // Rotate the orientation by the same angle
                    float newAngle = oldSq.getRotationAngle() + angleDeg;
                    newSq.setRotationAngle((int) newAngle);

                    newComp = newSq;

                } else if (oldComp.getType() == ObjectType.TRIANGLE) {
                    Triangle oldTri = (Triangle) oldComp;

                    Triangle newTri = new Triangle(newPos.x, newPos.y, assets, oldTri.getColorType());
                    // Copy the texture
                    newTri.setTexture(oldTri.getCurrentTexture());

                    float newAngle = oldTri.getRotationAngle() + angleDeg;
                    newTri.setRotationAngle((int) newAngle);

                    newComp = newTri;
                }

                if (newComp != null) {
                    // Add to rotatedToy's adjacency list
                    rotatedToy.addComponent(newComp);
                    // Track old => new mapping
                    oldToNewMap.put(oldComp, newComp);
                }
            }
        }

        // 2) Rewire adjacency (now that new toys exist)
        // We'll read from 'toy.getAdjacencyList()' and add the edges in rotatedToy
        for (Toy oldComp : toy.getComponents()) {
            // Every undirected edge appears in both endpoints' lists, and each connectComponents
            // call adds both directions. So each edge ends up listed twice at each end in the
            // copy.
            List<Toy> neighbors = toy.getAdjacencyList().get(oldComp);
            if (neighbors == null) continue;

            for (Toy oldNeighbor : neighbors) {
                if (oldToNewMap.containsKey(oldComp) && oldToNewMap.containsKey(oldNeighbor)) {
                    Toy newC = oldToNewMap.get(oldComp);
                    Toy newN = oldToNewMap.get(oldNeighbor);
                    // Connect them in the rotated structure
                    rotatedToy.connectComponents(newC, newN);
                }
            }
        }

        return rotatedToy;
    }

    /**
     * Rotates orig about pivot by angleDeg; positive angles turn counterclockwise in y-up
     * coordinates. Pivot (0,0), point (10,0) and 90 degrees give roughly (0,10), give or take
     * float rounding.
     */
    private Vector2 rotateAroundCenter(Vector2 pivot, Vector2 orig, float angleDeg) {
        float px = pivot.x;
        float py = pivot.y;
        //Shift point so pivot is at origin
        float tx = orig.x - px;
        float ty = orig.y - py;
        //Convert angle
        float rad = (float) Math.toRadians(angleDeg);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        //Apply standard 2D rotation
        float rx = tx * cos - ty * sin;
        float ry = tx * sin + ty * cos;
        //Shift back
        float finalX = rx + px;
        float finalY = ry + py;
        return new Vector2(finalX, finalY);
    }

    /**
     * Returns the first piece in list of the same type whose position is within 0.01 on each axis,
     * or null if there is none.
     */
    private Toy findMatchingComponent(Toy target, List<Toy> list) {
        for (Toy comp : list) {
            if (target.getType() == comp.getType()) {
                if (target.getPosition().epsilonEquals(comp.getPosition(), 1e-2f)) {
                    return comp;
                }
            }
        }
        return null;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The plural "s" is added unless there is exactly one piece: "1 component", but "0
        // components" and "2 components".
        sb.append("CombinedToy with ")
            .append(this.components.size())
            .append(" component")
            .append(components.size() == 1 ? "" : "s")
            .append(":\n");

        for (Toy comp : this.components) {

            Vector2 p = comp.getPosition();
            sb.append("  - ")
                .append(comp.getType())
                .append(" at (")
                .append(p.x)
                .append(", ")
                .append(p.y)
                .append(")\n");
        }

        return sb.toString();
    }


    /**
     * This drops the three textures it holds; they belong to the asset directory, which disposes
     * them, so other orders and toys keep drawing them. Clearing the lists afterwards makes the
     * toy empty.
     */
    @Override
    public void dispose() {
        completeShapeTexture = null;
        orderCompleteTexture = null;
        orderIncompleteTexture = null;
        // After clearing, getPositionOfOnePiece returns null and getVertices returns an empty
        // list.
        components.clear();
        adjacencyList.clear();
        specialsList.clear();
    }

    public boolean getOrderCompleted(){
        return completed;
    }

    /**
     * Only flips the flag; no animation timer or Done flag is reset. Setting it false and then
     * true again resumes the animation where it stopped instead of restarting it.
     */
    public void setOrderCompleted(boolean complete){
        completed = complete;
    }

    public OrderBoard getCurrentOrderBoard(){
        return currentOrderBoard;
    }

    public void setCurrentOrderBoard(OrderBoard orderBoard){
        currentOrderBoard = orderBoard;
    }

    @Override
    public void setPosition(Vector2 newPos) {

        // The incoming position is ignored for anchoring. The anchor is recomputed as the lowest
        // piece, and the leftmost on ties. With no pieces, it stays at (10000,10000).
        float bestX = 10000f;
        float bestY = 10000f;
        boolean first = true;
        System.out.println("old pos   " + position);

        // Anchor on the lowest component, leftmost on ties
        for (Toy t : components) {
            float x = t.getX();
            float y = t.getY();

            if(first || y < bestY || (y == bestY && x < bestX)) {
                bestX = x;
                bestY = y;
                first = false;
            }
        }

        this.position = new Vector2(bestX, bestY);


        System.out.println("new pos   " + position);
        System.out.println("new elf  pos   " + newPos);

        // Moves the anchor onto newPos, then lifts everything by 56. Pieces at (100,200),
        // (156,200), (100,256) with newPos (300,300) give delta (200,156), so the pieces go to
        // (300,356), (356,356), (300,412) and the group position becomes (300,356).
        Vector2 delta = newPos.cpy().sub(this.position);
        System.out.println("new elf  pos   " + this.toString());

        System.out.println("delta     " + delta);
        delta.y += 56;

        for (Toy comp : components) {
            // The sum is added into the vector getPosition returns, and that same vector is passed
            // to setPosition.
            comp.setPosition(comp.getPosition().add(delta)); // shift toy to match combined anchor
        }
        this.position.add(delta); // the combined position follows its anchor
    }



}
