/*
 * Plays a box-closing screen transition over the current camera view, or its reverse. When
 * transitionIn is false, the side panels grow in from the screen edges, then the top and bottom
 * flaps grow to meet at the vertical middle, then a tape strip is revealed across that seam. When
 * transitionIn is true, the tape withdraws, then the flaps retract, then the sides shrink away.
 * Each piece has its own countdown timer advanced by the frame delta passed to draw, and its
 * completion flag both gates the next stage and feeds isTransitionDone. drawTransitionStatic
 * paints the fully closed, taped box in one call with its own begin and end on the batch.
 */
package edu.nornedor.cis3152.Toymare.UI;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class Transition {
    private SpriteBatch batch;
    private Camera camera;

    private boolean transitionDone   = false;
    /**
     * Each flag is set once its piece finishes animating and none is ever cleared, so an instance
     * plays its sequence only once.
     */
    private boolean leftDone         = false;
    private boolean rightDone        = false;
    private boolean topDone          = false;
    private boolean bottomDone       = false;
    private boolean tapeDone         = false;

    /**
     * Every timer starts at this duration in seconds and counts down by delta, and elapsed is
     * taken as duration minus the remaining time, clamped to the range 0 to duration.
     */
    private float ANIMATION_TIME = 0.4f;
    private float leftTime       = ANIMATION_TIME;
    private float rightTime      = ANIMATION_TIME;
    private float topTime        = ANIMATION_TIME;
    private float bottomTime     = ANIMATION_TIME;
    private float tapeTime       = ANIMATION_TIME;

    /**
     * Side panels are drawn at their texture width divided by this, so a 440-pixel texture is
     * drawn 400 pixels wide.
     */
    private float scaleConstants = 1.1f;

    private Texture box_bottom;
    private Texture box_top;
    private Texture box_left;
    private Texture box_right;
    private Texture tapeBody;
    private Texture tapeHead;
    private Texture side_edge;
    private Texture top_edge;

    /**
     * Bottom-left corner of the camera view in world units, recomputed every draw so the
     * transition follows a moving camera.
     */
    private float baseX;
    private float baseY;
    private boolean transitionIn;

    /**
     * Loads the eight textures by key and computes an initial corner, which draw overwrites on
     * each frame.
     */
    public Transition(SpriteBatch batch, Camera camera, AssetDirectory directory, boolean transitionIn) {
        this.batch      = batch;
        this.camera     = camera;

        box_bottom      = directory.getEntry("box_bottom", Texture.class);
        box_top         = directory.getEntry("box_top", Texture.class);
        box_left        = directory.getEntry("box_side_left", Texture.class);
        box_right       = directory.getEntry("box_side_right", Texture.class);
        tapeBody        = directory.getEntry("tape_body", Texture.class);
        tapeHead        = directory.getEntry("tape_head", Texture.class);
        side_edge       = directory.getEntry("box_edge_side", Texture.class);
        top_edge        = directory.getEntry("box_edge_up", Texture.class);

        baseX = camera.position.x - (camera.viewportWidth / 2);
        baseY = camera.position.y - (camera.viewportHeight / 2);
        this.transitionIn = transitionIn;
    }


    /**
     * Issues batch.draw calls without calling begin or end, unlike drawTransitionStatic, so it
     * runs inside the caller's batch pass once per frame.
     */
    public void draw(float delta){
        camera.update();
        baseX = camera.position.x - (camera.viewportWidth / 2);
        baseY = camera.position.y - (camera.viewportHeight / 2);
        if(!transitionIn){
            drawLeft(delta);
            drawRight(delta);
            // Once both side panels are finished they are redrawn at full width every frame, and
            // the flaps only start animating after that.
            if(rightDone && leftDone){
                batch.draw(box_left, baseX, baseY, box_left.getWidth()/scaleConstants, box_left.getHeight());
                batch.draw(box_right, baseX+camera.viewportWidth-box_left.getWidth()/scaleConstants, baseY, box_right.getWidth()/scaleConstants, box_right.getHeight());
                drawTop(delta);
                drawBottom(delta);
            }
            // The tape is gated on both flaps having closed.
            if(topDone && bottomDone) drawTape(delta);
        } else {
            drawTapeAway(delta);
            if(tapeDone){
                drawTopAway(delta);
                drawBottomAway(delta);
            }

            // Side panels start withdrawing only after both flaps have fully retracted.
            if(topDone && bottomDone) {
                drawLeftAway(delta);
                drawRightAway(delta);
            }


        }
    }

    /**
     * With delta 0.1 the timer falls from 0.4 to 0.3, so elapsed is 0.1 and progress 0.25, and a
     * 440-pixel texture yields a panel 100 wide.
     */
    private void drawLeft(float delta){
        float width = box_left.getWidth()/scaleConstants;
        float edgeWidth = side_edge.getWidth();
        float duration = ANIMATION_TIME;
        if(!leftDone){
            leftTime -= delta;
            float elapsed = Math.max(0, Math.min(duration, duration - leftTime));
            float progress = elapsed / duration;
            width *= progress;
            // The edge strip shrinks as the panel grows, reaching zero width at full progress; at
            // progress 0 it is also zero, so nothing shows before time advances.
            edgeWidth = progress > 0 ? edgeWidth * (1 - progress) : 0;
            batch.draw(box_left, baseX, baseY, width, box_left.getHeight());
            batch.draw(side_edge, baseX + width, baseY, edgeWidth, side_edge.getHeight());

            if (elapsed >= duration) leftDone = true;
        } else {
            // In the closing sequence the finished panel is drawn at zero width, leaving the
            // full-width sides drawn by draw in its place.
            width = transitionIn ? width : 0;
            edgeWidth = transitionIn ? 0 : edgeWidth;
            batch.draw(box_left, baseX, baseY, width, box_left.getHeight());
            batch.draw(side_edge, baseX + width, baseY, edgeWidth, side_edge.getHeight());
        }
    }

    /**
     * Anchored to the right screen edge: x is viewport width minus current width, so the panel
     * grows leftward and its edge strip sits just inside it.
     */
    private void drawRight(float delta) {
        camera.update();
        float width = box_right.getWidth()/scaleConstants;
        float edgeWidth = side_edge.getWidth();
        float duration = ANIMATION_TIME;
        if(!rightDone){
            rightTime -= delta;
            float elapsed = Math.max(0, Math.min(duration, duration - rightTime));
            float progress = elapsed / duration;
            width *= progress;
            edgeWidth = progress > 0 ? edgeWidth * (1 - progress) : 0;

            batch.draw(box_right, baseX + camera.viewportWidth - width, baseY, width, box_right.getHeight());
            batch.draw(side_edge, baseX + camera.viewportWidth - width - edgeWidth, baseY, edgeWidth, side_edge.getHeight());

            if (elapsed >= duration) rightDone = true;
        } else {
            width = transitionIn ? width : 0;
            edgeWidth = transitionIn ? 0 : edgeWidth;
            batch.draw(box_right, baseX + camera.viewportWidth * 2, baseY, width, box_right.getHeight());
            batch.draw(side_edge, baseX + width, baseY, edgeWidth, side_edge.getHeight());

        }
    }

    /**
     * Height scales half the viewport height, not the texture height, stretching the texture; the
     * y offset keeps its top on the screen top, so with a viewport 720 tall and progress 0.5 the
     * flap is 180 tall and starts 540 above the corner.
     */
    private void drawTop(float delta) {
        float height = box_top.getHeight();
        float edgeHeight = top_edge.getHeight();
        float duration = ANIMATION_TIME;
        if(!topDone){
            topTime -= delta;
            float elapsed = Math.max(0, Math.min(duration, duration - topTime));
            float progress = elapsed / duration;
            height = (camera.viewportHeight/2) * progress;
            edgeHeight = progress > 0 ? edgeHeight * (1 - progress) : 0;
            batch.draw(box_top, baseX, baseY + camera.viewportHeight - height, box_top.getWidth(), height);
            batch.draw(top_edge, baseX, baseY + camera.viewportHeight - edgeHeight - height, top_edge.getWidth(), edgeHeight);

            // Progress is clamped to 1, so height reaches exactly half the viewport and the flag
            // is set.
            if (height >= (camera.viewportHeight/2)) topDone = true;
        } else {
            height = transitionIn ? height : 0;
            edgeHeight = transitionIn ? 0 : edgeHeight;
            // After closing, the flap is drawn covering the whole upper half of the view, and its
            // edge strip is drawn with zero height.
            batch.draw(box_top, baseX, baseY + camera.viewportHeight/2, box_top.getWidth(), (camera.viewportHeight/2));
            batch.draw(top_edge, baseX, baseY + camera.viewportHeight - edgeHeight - height, top_edge.getWidth(), 0);
        }
    }

    /**
     * Anchored at the bottom of the view and growing upward, with the shared horizontal edge
     * texture resting on top of it.
     */
    private void drawBottom(float delta) {
        float height = box_bottom.getHeight();
        float edgeHeight = top_edge.getHeight();
        float duration = ANIMATION_TIME;
        if(!bottomDone){
            bottomTime -= delta;
            float elapsed = Math.max(0, Math.min(duration, duration - bottomTime));
            float progress = elapsed / duration;
            height = (camera.viewportHeight/2) * progress;
            edgeHeight = progress > 0 ? edgeHeight * (1 - progress) : 0;

            batch.draw(box_bottom, baseX, baseY, box_bottom.getWidth(), height);
            batch.draw(top_edge, baseX, baseY + height, top_edge.getWidth(), edgeHeight);
            if (height >= (camera.viewportHeight/2)) bottomDone = true;
        } else {
            height = transitionIn ? height : 0;
            edgeHeight = transitionIn ? 0 : edgeHeight;
            batch.draw(box_bottom, baseX, baseY, box_bottom.getWidth(), (camera.viewportHeight/2));
            batch.draw(top_edge, baseX, baseY + height, top_edge.getWidth(), 0);
        }
    }

    /**
     * Returns at once when finished, so after closing nothing more of the tape is drawn by this
     * method.
     */
    private void drawTape(float delta) {
        if (tapeDone) return;

        float duration = ANIMATION_TIME;

        tapeTime -= delta;
        float elapsed = Math.max(0, Math.min(duration, duration - tapeTime));
        float progress = elapsed / duration;

        float centerY = baseY + (camera.viewportHeight / 2);
        float totalWidth = tapeBody.getWidth();
        float shownWidth = totalWidth * progress;

        // Takes the rightmost shownWidth pixels of the tape texture; with a 1000-pixel texture at
        // progress 0.25 the region starts at x 750 and is 250 wide, and the int casts truncate the
        // widths.
        TextureRegion tapeRegion = new TextureRegion(tapeBody, tapeBody.getWidth() -(int)shownWidth, 0, (int)shownWidth, tapeBody.getHeight());

        float startY = centerY - tapeBody.getHeight()/2f;
        // Drawn from the left edge of the view at natural size, vertically centred on the seam
        // between the flaps.
        batch.draw(tapeRegion, baseX , startY);

        // Uses the raw timer rather than the clamped elapsed value, so the flag is set on the
        // first frame the timer reaches zero or below.
        if (tapeTime<= 0) tapeDone = true;
    }

    /**
     * Progress runs from 1 down to 0, so the panel shrinks; with delta 0.1 progress is 0.75 and a
     * 400-wide panel becomes 300.
     */
    private void drawLeftAway(float delta){
        float width = box_left.getWidth()/scaleConstants;
        float edgeWidth = side_edge.getWidth();
        float duration = ANIMATION_TIME;
        if(!leftDone){
            leftTime -= delta;
            float elapsed = Math.max(0, Math.min(duration, duration - leftTime));
            float progress = 1 - (elapsed / duration);
            progress = transitionIn? progress : (1 - progress);
            width *= progress;
            // The edge strip grows as the panel shrinks, mirroring drawLeft.
            edgeWidth = progress > 0 ? edgeWidth * (1 - progress) : 0;

            batch.draw(box_left, baseX, baseY, width, box_left.getHeight());
            batch.draw(side_edge, baseX + width, baseY, edgeWidth, side_edge.getHeight());

            if (elapsed >= duration) leftDone = true;
        }
    }

    /**
     * Right-edge anchored like drawRight, shrinking toward the screen edge as progress falls.
     */
    private void drawRightAway(float delta){
        float width = box_right.getWidth()/scaleConstants;
        float edgeWidth = side_edge.getWidth();
        float duration = ANIMATION_TIME;
        if(!rightDone){
            rightTime -= delta;
            float elapsed = Math.max(0, Math.min(duration, duration - rightTime));
            float progress = 1 - (elapsed / duration);
            width *= progress;
            edgeWidth = progress > 0 ? edgeWidth * (1 - progress) : 0;


            batch.draw(box_right, baseX + camera.viewportWidth - width, baseY, width, box_right.getHeight());
            batch.draw(side_edge, baseX + camera.viewportWidth - width - edgeWidth, baseY, edgeWidth, side_edge.getHeight());

            if (elapsed >= duration) rightDone = true;
        }
    }

    /**
     * Repaints both full side panels each frame while the top flap retracts, since the sides do
     * not begin withdrawing until both flaps are done.
     */
    private void drawTopAway(float delta){
        float height = box_top.getHeight();
        float edgeHeight = top_edge.getHeight();
        float duration = ANIMATION_TIME;
        if(!topDone){
            batch.draw(box_left, baseX, baseY, box_left.getWidth()/scaleConstants, box_left.getHeight());
            batch.draw(box_right, baseX+camera.viewportWidth-box_right.getWidth()/scaleConstants, baseY, box_right.getWidth()/scaleConstants, box_right.getHeight());
            topTime -= delta;
            float elapsed = Math.max(0, Math.min(duration, duration - topTime));
            float progress = (1 - (elapsed / duration));
            height = (camera.viewportHeight/2) * progress;
            edgeHeight = progress > 0 ? edgeHeight * (1 - progress) : 0;

            batch.draw(box_top, baseX, baseY + camera.viewportHeight - height, box_top.getWidth(), height);
            batch.draw(top_edge, baseX, baseY + camera.viewportHeight - edgeHeight - height, top_edge.getWidth(), edgeHeight);
            // Height falls to exactly zero when progress reaches 0, which ends the top retraction.
            if (height <= 0) topDone = true;
        }

    }

    /**
     * Runs alongside drawTopAway; the bottom flap shrinks down toward the bottom of the view.
     */
    private void drawBottomAway(float delta) {
        float height = box_bottom.getHeight();
        float edgeHeight = top_edge.getHeight();
        float duration = ANIMATION_TIME;
        if(!bottomDone){
            bottomTime -= delta;
            float elapsed = Math.max(0, Math.min(duration, duration - bottomTime));
            float progress = 1 - (elapsed / duration);
            height = (camera.viewportHeight/2) * progress;
            edgeHeight = progress > 0 ? edgeHeight * (1 - progress) : 0;

            batch.draw(box_bottom, baseX, baseY, box_bottom.getWidth(), height);
            batch.draw(top_edge, baseX, baseY + height, top_edge.getWidth(), edgeHeight);
            if (height <= 0) bottomDone = true;
        }
    }

    /**
     * Shown width goes from the full texture down to zero, again keeping the rightmost slice of
     * the texture drawn from the left edge.
     */
    private void drawTapeAway(float delta) {
        if (tapeDone) return;

        float duration = 0.4f;

        tapeTime -= delta;
        float elapsed = Math.max(0, Math.min(duration, duration - tapeTime));
        float progress = elapsed / duration;

        float centerY = baseY + (camera.viewportHeight / 2);
        float totalWidth = tapeBody.getWidth();
        float shownWidth = totalWidth * (1-progress);

        TextureRegion tapeRegion = new TextureRegion(tapeBody, tapeBody.getWidth() -(int)shownWidth, 0, (int)shownWidth, tapeBody.getHeight());

        float startY = centerY - tapeBody.getHeight()/2f;

        // Both flaps are painted at full half-screen size under the tape, because their retraction
        // begins only after the tape is done.
        batch.draw(box_top, baseX, baseY + camera.viewportHeight/2, box_top.getWidth(), (camera.viewportHeight/2));
        batch.draw(box_bottom, baseX, baseY, box_bottom.getWidth(), (camera.viewportHeight/2));
        batch.draw(tapeRegion, baseX , startY);

        if (tapeTime<= 0) tapeDone = true;
    }

    /**
     * Uses local corner values that shadow the fields, so calling it leaves the animation's state
     * untouched.
     */
    public void drawTransitionStatic() {
        float baseX = camera.position.x - (camera.viewportWidth  / 2);
        float baseY = camera.position.y - (camera.viewportHeight / 2);
        // The camera position is the centre of the view, so this is the seam where the flaps meet.
        float centerY = camera.position.y;
        float tapeY = centerY - tapeBody.getHeight() / 2f;

        batch.begin();

        batch.draw(box_top, baseX, baseY + camera.viewportHeight / 2,
                box_top.getWidth(), camera.viewportHeight / 2);

        batch.draw(box_bottom, baseX, baseY,
                box_bottom.getWidth(), camera.viewportHeight / 2);

        batch.draw(tapeBody, baseX, tapeY, tapeBody.getWidth(), tapeBody.getHeight());

        batch.end();
    }

    /**
     * True only after every stage of whichever sequence was chosen has finished, since both
     * sequences set all five flags.
     */
    public boolean isTransitionDone(){
        return leftDone && rightDone && topDone && bottomDone && tapeDone;
    }

    /**
     * Later frames draw into the new batch.
     */
    public void setBatch(SpriteBatch batch) {
        this.batch = batch;
    }

    /**
     * draw re-reads the camera position every frame, so the next frame recomputes the corner from
     * this camera.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }
}
