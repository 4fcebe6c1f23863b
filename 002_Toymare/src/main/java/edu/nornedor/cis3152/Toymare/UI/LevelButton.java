/*
 * Draws one level box on the selection screen, with three stars for the stars earned and the level
 * number built from digit textures. Unlock and star data come from a LevelController created for
 * this level. draw picks the plain, unlocked or next-level look, advances the hover or idle
 * animation once per call, and plays a hover sound only on the first draw after setHovered turns
 * true. isInsideButton gives the hit test for the same centre point.
 */
package edu.nornedor.cis3152.Toymare.UI;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;

import java.util.HashMap;

public class LevelButton {

    /** Level number this button represents */
    private int levelNum;

    /** X and Y coordinate for the button object*/
    private float x;
    private float y;

    /*Montage of textures required for buttons*/
    private Texture box;
    private Texture box_unlock;
    private Texture box_hover;
    private Texture getBox_unlock_hover;
    private Texture box_locked_hover;
    private Texture box_next;
    private Texture star;
    private Texture starNull;
    private Texture num;

    /** Scale of the buttons (uniform) */
    private float scale;
    /**AssetDirectory for the box*/
    private AssetDirectory assets;

    private boolean isHovered;

    private SpriteSheet openAnim;
    private SpriteSheet nextAnim;
    private SpriteSheet nextNormalAnim;
    
    private LevelController levelController;
    
    /**
     * Digit textures keyed 0 to 9, loaded from asset entries named by the digit itself.
     */
    private HashMap<Integer, Texture> numTexture;

    // Animation settings
    private int frameDelay = 4;
    /**
     * Each animation keeps its own counter, so stepping one does not change the pace of another.
     */
    private int frameCounter = 0;
    private int shakeFrameCounter = 0;
    private int stillFrameCounter = 0;
    private int openAnimCounter = 0;
    private int nextAnimCounter = 0;
    private int nextNormalAnimCounter = 0;
    /**
     * Marks the last unlocked level; once draw sets it, it stays true for this button.
     */
    private boolean nextButton = false;
    
    private Sound clickNext;
    private Sound clickOpen;
    /**
     * Hover state from the previous draw, used to play a sound only when hovering starts.
     */
    private boolean wasHoveredLastFrame = false;

    public LevelButton(AssetDirectory assets,
                       float x,
                       float y,
                       float scale,
                       int levelNum) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.assets = assets;
        this.levelNum = levelNum;

        box = this.assets.getEntry("button", Texture.class);
        box_unlock = this.assets.getEntry("box_unlock", Texture.class);
        box_locked_hover = this.assets.getEntry("box_lock_hover", Texture.class);
        box_hover = this.assets.getEntry("button_hover", Texture.class);
        box_next = this.assets.getEntry("box_next_unlock", Texture.class);

        openAnim = this.assets.getEntry("openAnim.sprite", SpriteSheet.class);
        nextAnim = this.assets.getEntry("nextAnim.sprite", SpriteSheet.class);
        nextNormalAnim = this.assets.getEntry("nextNormalAnim.sprite", SpriteSheet.class);

        this.star = this.assets.getEntry("star", Texture.class);
        this.starNull = this.assets.getEntry("starNull", Texture.class);

        // Each button makes its own controller for its level, and unlock and star queries go
        // through it.
        levelController = new LevelController(this.levelNum);
        
        star = this.assets.getEntry("star", Texture.class);
        starNull = this.assets.getEntry("starNull", Texture.class);

        clickNext = assets.getEntry("hover_next", Sound.class);
        clickOpen = assets.getEntry("hover_open", Sound.class);


        numTexture = new HashMap<>();

        // Loads the entries "0" through "9" used to spell the level number.
        for (int i = 0; i < 10; i++) {
            numTexture.put(i, assets.getEntry(""+i, Texture.class));
        }
    }

    public void draw(SpriteBatch batch) {
        // Determine which texture to use based on level state
        Texture buttonTexture = box;
        SpriteSheet hoverAnim = openAnim;
        // An unlocked level whose successor is still locked gets the next-level box and the shake
        // animation; other unlocked levels get the plain unlocked box.
        if (!isLocked()) {
            buttonTexture = box_unlock;
            if (!levelController.isUnlocked(levelNum + 1)) {
                buttonTexture = box_next;
                hoverAnim = nextAnim;
                nextButton = true;
            }
        }
        // Level 1 takes the next-level look whenever level 2 is locked, without checking its own
        // lock state.
        if (levelNum == 1){
            if (!levelController.isUnlocked(levelNum + 1)) {
                buttonTexture = box_next;
                hoverAnim = nextAnim;
                nextButton = true;
            }
        }

        // Calculate box size and position
        float buttonWidth = buttonTexture.getWidth() * scale * 0.5f;
        float buttonHeight = buttonTexture.getHeight() * scale * 0.5f;
        // Center the box around (x, y)
        float buttonX = x - buttonWidth / 2f;
        float buttonY = y - buttonHeight / 2f;

        // Star settings
        float starWidth = star.getWidth() * scale * 0.7f;
        float starHeight = star.getHeight() * scale * 0.7f;
        float starY = buttonY + buttonHeight + 35 * scale; // 35 (scaled) above the top of the box
        float starSpacing = 5; // Space between the stars

        // Calculate total width of 3 stars with spacing
        float totalStarsWidth = 2 * starWidth + 2 * starSpacing + starWidth * 1.2f ;
        // Start x so the stars are centered above the box
        float starStartX = x - totalStarsWidth / 2f + buttonWidth / 4f;

        int StarNum = levelController.getStars(levelNum);
        
        // Locked levels show empty stars whatever count is stored.
        if (!levelController.isUnlocked(levelNum)){
            StarNum = 0;
        }
        // Star k is filled when the count is at least k, so a count of 2 fills the first two.
        Texture star1 = StarNum > 0 ? star : starNull;
        Texture star2 = StarNum > 1 ? star : starNull;
        Texture star3 = StarNum > 2 ? star : starNull;


        batch.draw(star1, starStartX, starY - 4, starWidth, starHeight);
        // The middle star is drawn larger and 4 units higher than the outer stars, which sit at
        // starY − 4.
        batch.draw(star2, starStartX + starWidth + starSpacing, starY, starWidth * 1.2f, starHeight * 1.2f);
        batch.draw(star3, starStartX + 2 * starWidth + 2 * starSpacing + starWidth * 0.2f, starY - 4, starWidth, starHeight);


        // Draw the level number textures.
        float numScale = scale * 0.6f;
        // The number sits 15 × scale above the top of the stars.
        float numY = starY + starHeight + 15 * scale;

        // A single digit is drawn with its left edge at x. Two digits come from /10 and %10, so 12
        // gives 1 and 2, starting half a digit left of x.
        if (levelNum < 10) {
            Texture curr = numTexture.get(levelNum);
            float numWidth = numTexture.get(levelNum).getWidth() * numScale;
            float numHeight = numTexture.get(levelNum).getHeight() * numScale;
            float numX = x;
            batch.draw(curr, numX, numY, numWidth, numHeight);
        } else {
            int tens = levelNum / 10;
            int ones = levelNum % 10;
            Texture tensTex = numTexture.get(tens);
            Texture onesTex = numTexture.get(ones);
            float digitWidth = tensTex.getWidth() * numScale;
            float digitHeight = tensTex.getHeight() * numScale;
            float totalWidth = digitWidth * 2;
            float startX = x - digitWidth / 2f;
            batch.draw(tensTex, startX, numY, digitWidth, digitHeight);
            batch.draw(onesTex, startX + digitWidth, numY, digitWidth, digitHeight);
        }

        // Animation handling for hover states
        if (isHovered & !isLocked()) {
            if (frameDelay > 0) {
                System.out.println("frameDelay: " + frameDelay);
                progressFrame();
                progressNextShakeFrame();
            }
            batch.draw(hoverAnim, buttonX, buttonY, buttonWidth * 1.5F, buttonHeight * 1.5F);
        }
        else if (nextButton) {
            progressNextAnimationFrame();
            batch.draw(nextNormalAnim, buttonX, buttonY, buttonWidth * 1.5F, buttonHeight * 1.5F);
        }
        else {
            batch.draw(buttonTexture, buttonX, buttonY, buttonWidth * 1.5F, buttonHeight * 1.5F);
        }
        
        // Sounds fire only on the transition into hover: 0.5 volume for the next-level button, 0.2
        // for other unlocked buttons, none for locked ones.
        if (isHovered && nextButton && !wasHoveredLastFrame) {
            clickNext.play(0.5f);
        }
        
        if (isHovered && !nextButton && !isLocked() && !wasHoveredLastFrame) {
            clickOpen.play(0.2f);
        }
        
        // Saved after the sound checks so the next draw compares against this frame.
        wasHoveredLastFrame = isHovered;
    }

    /**
     * Determines if the given mouse position is inside the button boundaries.
     *
     * @param mousePos Mouse position as a Vector2
     * @return true if inside the button, false otherwise
     */
    public boolean isInsideButton(Vector2 mousePos) {
        // The hit area is the locked-box texture at full scale, centred on (x, y), whatever
        // texture draw chose.
        float buttonWidth = box.getWidth() * scale;
        float buttonHeight = box.getHeight() * scale;
        float buttonX = x - buttonWidth / 2f;
        float buttonY = y - buttonHeight / 2f;

        return mousePos.x >= buttonX && mousePos.x <= buttonX + buttonWidth &&
               mousePos.y >= buttonY && mousePos.y <= buttonY + buttonHeight;
    }

    public int getLevelNum() { return levelNum; }
    public void setLevelNum(int levelNum) { this.levelNum = levelNum; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public Texture getBox() { return box; }
    public void setBox(Texture box) { this.box = box; }
    public Texture getBox_unlock() { return box_unlock; }
    public void setBox_unlock(Texture box_unlock) { this.box_unlock = box_unlock; }
    public Texture getBox_hover() { return box_hover; }
    public void setBox_hover(Texture box_hover) { this.box_hover = box_hover; }
    public Texture getGetBox_unlock_hover() { return getBox_unlock_hover; }
    public void setGetBox_unlock_hover(Texture getBox_unlock_hover) { this.getBox_unlock_hover = getBox_unlock_hover; }
    public Texture getStar() { return star; }
    public void setStar(Texture star) { this.star = star; }
    public Texture getStarNull() { return starNull; }
    public void setStarNull(Texture starNull) { this.starNull = starNull; }
    public Texture getNum() { return num; }
    public void setNum(Texture text) { num = text; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    public void setHovered(boolean hovered) { isHovered = hovered; }

    /**
     * Returns true if the level is not unlocked.
     */
    public boolean isLocked() {
        return !levelController.isUnlocked(levelNum);
    }
    
    /**
     * Releases the controller and empties the digit map; the textures themselves stay with the
     * AssetDirectory they came from.
     */
    public void dispose() {
        // Dispose of the level controller
        levelController.dispose();
        levelController = null;
        
        // Clear references to textures
        numTexture.clear();
    }

    /**
     * Progresses the open animation frame if conditions are met.
     */
    public void progressFrame() {
        if (openAnim == null) {
            System.out.println("openAnim is null");
            return;
        }
        
        // The zero check avoids a modulo by zero. With a delay of 4 the frame advances on counts
        // 0, 4, 8 and so on, wrapping to frame 0 after the last frame.
        if (frameDelay == 0 || frameCounter % frameDelay == 0) {
            if (openAnim.getFrame() < openAnim.getSize() - 1) {
                openAnim.setFrame(openAnim.getFrame() + 1);
            } else {
                openAnim.setFrame(0); // Loop back to the first frame
            }
        }
        frameCounter++;
    }

    /**
     * Progresses the "next" normal animation frame if conditions are met.
     */
    public void progressNextAnimationFrame(){
        if (nextNormalAnim == null) {
            System.out.println("openAnim is null");
            return;
        }

        // The doubled delay halves the pace: with frameDelay 4, the frame advances on every 8th
        // call.
        if (frameDelay * 2 == 0 || stillFrameCounter % (frameDelay * 2) == 0) {
            if (nextNormalAnim.getFrame() < nextNormalAnim.getSize() - 1) {
                nextNormalAnim.setFrame(nextNormalAnim.getFrame() + 1);
            } else {
                nextNormalAnim.setFrame(0); // Loop back to the first frame
            }
        }
        stillFrameCounter++;
    }

    /**
     * Progresses the "next" shake animation frame if conditions are met.
     */
    public void progressNextShakeFrame() {
        if (nextNormalAnim == null) {
            System.out.println("openAnim is null");
            return;
        }

        // Advances nextAnim on its own counter at the same pace as the open animation.
        if (frameDelay == 0 || shakeFrameCounter % frameDelay == 0) {
            if (nextAnim.getFrame() < nextAnim.getSize() - 1) {
                nextAnim.setFrame(nextAnim.getFrame() + 1);
            } else {
                nextAnim.setFrame(0); // Loop back to the first frame
            }
        }
        shakeFrameCounter++;
    }
}
