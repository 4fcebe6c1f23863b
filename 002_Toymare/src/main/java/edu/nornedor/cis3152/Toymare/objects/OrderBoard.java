/*
 * Holds one order slot on screen (the toy to make, its name, its background texture and per-order
 * score and multiplier lists) and animates the slot when the order is finished. Each frame, render
 * first advances a state machine by the frame delta and then draws, so a state change shows in the
 * same frame. Completion runs ORDER_FLYING_COMPLETE, FLIPPING_COMPLETE (a flip, then a pause),
 * FLYING_OUT and FALLING_IN, after which resetForNewOrder returns the board to INCOMPLETE.
 * SWAPPING joins this path at FALLING_IN once swappingOrderComplete is set from outside. Draw
 * measures the flip itself and swaps to the completed texture at its midpoint.
 */
package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.Toymare.UI.FontManager;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.TextLayout;

import java.util.ArrayList;

/**
 *   OrderBoard will update the order status and store the CombinedToy object as the one that should be completed.
 */
public class OrderBoard {
	/**
	 * Only ORDER_FLYING_COMPLETE, FLIPPING_COMPLETE, FLYING_OUT, SWAPPING and FALLING_IN animate
	 * in updateAnimation; every other state keeps the board at rest with a zero offset.
	 */
	public enum OrderState {INCOMPLETE, REVEAL, ANIMATING, ANIMATION_COMPLETE, FLYING_OUT, FALLING_IN, COMPLETE,
		ORDER_FLYING_COMPLETE,
		FLIPPING_COMPLETE,
		SWAPPING
	}
	private boolean taskScheduled = false;

	private int idOnList;
	/**
	 * Written by other classes to release a board parked in SWAPPING; nothing in this class sets
	 * it back to false.
	 */
	public boolean swappingOrderComplete = false;


	public  void setTaskScheduled(boolean b) {
		taskScheduled = b;
	}
	public void setIdOnList(int id) {this.idOnList = id; }
	public int getIdOnList() {return this.idOnList;}

	private Toy toyOrder;
	private float progress;
	private Vector2 position;
	private OrderState state;
	private String toyName;
	private Texture orderBackgroundTexture;

	private ArrayList<Integer> baseScoreList;
	private ArrayList<Float> multiplierList;

	//keep track of animation
	private float visualOffsetY = 0;
	/**
	 * Seconds spent in the current FLYING_OUT or FALLING_IN phase; each phase ends at
	 * ANIMATION_DURATION and zeroes it, so the next phase starts at the beginning of its curve.
	 */
	private float animationTimer = 0;
	private static final float ANIMATION_DURATION = 0.5f;

	/**
	 * Lower-left corner of the order shape before flip narrowing, refreshed on every draw; both
	 * stay 0 until the first draw.
	 */
	private float OrderTextX;
	private float OrderTextY;
	public float getOrderTextX() {return OrderTextX;}
	public float getOrderTextY() {return OrderTextY;}
	//flip card related
	private boolean flipping = false;
	private float flipTimer = 0;
	private static final float FLIP_DURATION = 0.4f;
	/**
	 * Set in draw once the flip passes halfway; after that the completed texture is drawn until
	 * FALLING_IN or a reset.
	 */
	private boolean flippedToComplete = false;

	//wait after flipping
	private float flipWaitTimer = 0;
	private static final float FLIP_WAIT_DURATION = 0.5f;
	private boolean finishedFlipping = false;
	private BitmapFont font;
	public boolean updated = false;
	private Music obIn;
	private Music obOut;

	private AssetDirectory directory;


	/**
	 * Initialize in the order component once we assign a new CombinedToy with toyName OtoyName
	 * @param otoy
	 * @param otoyname
	 */
	public OrderBoard(Toy otoy, String otoyname, AssetDirectory directory){
		state = OrderState.INCOMPLETE;
		progress = 0.0f;
		toyName = otoyname;
		toyOrder = otoy;
		this.directory = directory;
		obIn = directory.getEntry( "obIn", Music.class );
		this.obIn.setVolume(0.15f);

		obOut = directory.getEntry( "obOut", Music.class );
		this.obOut.setVolume(0.15f);
		baseScoreList = new ArrayList<>();
		multiplierList = new ArrayList<>();
		// This is the font object held by FontManager, so the scale that draw sets on it stays in
		// place for any other code that uses it.
		font = FontManager.toyFont;
	}

	public GameObject getToyOrder(){
		return toyOrder;
	}

	/**
	 * Directly set CombinedToy
	 * @param toyOrder
	 */
	public void setToyOrder(Toy toyOrder) {
		this.toyOrder = toyOrder;
	}

	public void setPosition(Vector2 position) {
		this.position = position;
	}

	public Vector2 getPosition() {
		return position;
	}

	public String getToyName(){
		return toyName;
	}

	public void setState(OrderBoard.OrderState state) {
		this.state = state;
	}

	public OrderState getState() { return  state; }
	public Texture getOrderBackgroundTexture(){
		return orderBackgroundTexture;
	}

	public void setOrderBackgroundTexture(Texture orderBackgroundTexture) {
		this.orderBackgroundTexture = orderBackgroundTexture;
	}

	public void render(int i, float margin, JsonValue constants, AssetDirectory directory, Camera camera, SpriteBatch batch) {
		// Timings are in seconds of frame delta, so they only hold if render is called once per
		// frame.
		updateAnimation(Gdx.graphics.getDeltaTime());
		draw(i, margin, constants,directory, camera, batch);
	}

	private void updateAnimation(float dt){
		switch (state){
			// Lasts one frame: it arms the flip with a fresh timer and hands off to
			// FLIPPING_COMPLETE.
			case ORDER_FLYING_COMPLETE: //PREPARE FOR FLIP
				flipping = true;
				flipTimer = 0;
				flippedToComplete = false;
				state = OrderState.FLIPPING_COMPLETE;
				break;
			case FLIPPING_COMPLETE: //FLIPPING
				if (flipping) {
					flipTimer += dt;
					if (flipTimer >= FLIP_DURATION) {
						flipping = false;
						flipTimer = 0;
						finishedFlipping = true; //flip complete, start wait
						flipWaitTimer = 0;
					}
				} else if (finishedFlipping) {
					// waiting time after flip
					flipWaitTimer += dt;
					if (flipWaitTimer >= FLIP_WAIT_DURATION) {
						//move on from wait
						finishedFlipping = false;
						state = OrderState.FLYING_OUT;
					}
				}
				break;
			case FLYING_OUT:
				if(!obOut.isPlaying()) {
					obOut.play();
				}
				System.out.println("FLYING OUT");
				animationTimer += dt;
				// pow2Out eases the offset from 0 to the texture height minus 63; with height 200
				// the target is 137, and at 0.25 s the ratio 0.5 gives 0.75 × 137 = 102.75.
				visualOffsetY = Interpolation.pow2Out.apply(0, orderBackgroundTexture.getHeight()-63, animationTimer / ANIMATION_DURATION);
				if(animationTimer >= ANIMATION_DURATION){
					state = OrderState.FALLING_IN;
					animationTimer = 0;
				}
				break;
			case SWAPPING: // SWAPPING
				// Holds the board still until swappingOrderComplete is true, then zeroes the timer
				// so the fall-in plays from its start.
				if(swappingOrderComplete){
					animationTimer = 0;
					state= OrderState.FALLING_IN;
				}
				break;
			case FALLING_IN: // FALLING_IN
				//if it is swapped, directly set the state from flying_out to falling_in
				if(!obIn.isPlaying()){
					obIn.play();
				}
				animationTimer += dt;
				// swingOut brings the offset down from height + 100 to 0 and overshoots slightly
				// past 0 before settling.
				visualOffsetY = Interpolation.swingOut.apply(orderBackgroundTexture.getHeight() + 100, 0, animationTimer / ANIMATION_DURATION);

				if(animationTimer >= ANIMATION_DURATION){
					state = OrderState.ANIMATION_COMPLETE;

					visualOffsetY = 0;
					animationTimer = 0;
					taskScheduled = false;

					// The reset sets the state to INCOMPLETE, which replaces the
					// ANIMATION_COMPLETE assigned just above within the same call.
					resetForNewOrder();
				}
				break;
			default:
				visualOffsetY = 0;
				break;
		}
	}

	private void draw(int i, float margin, JsonValue constants, AssetDirectory directory, Camera camera, SpriteBatch batch){
		final int orderCap = 2;
		float bgWidth = orderBackgroundTexture.getWidth();
		float bgHeight = orderBackgroundTexture.getHeight();

		// Two slots are right-aligned to the camera's right edge with one margin inside it. For
		// example, bgWidth 150 and margin 10 give totalWidth 310, so slot 0 starts 320 left of the
		// edge and slot 1 starts 160 left of it.
		final float totalWidth = orderCap * bgWidth + (orderCap-1)*margin;
		float startX = camera.position.x + camera.viewportWidth / 2 - totalWidth - margin;
		final float backgroundY = camera.position.y + camera.viewportHeight / 2 - bgHeight + visualOffsetY+ 63;

		float backgroundX = startX + i * (bgWidth + margin);
		batch.draw(orderBackgroundTexture, backgroundX, backgroundY, bgWidth, bgHeight);

		//need to draw order amount
		String numTri = "x" + ((CombinedToy)toyOrder).numTri;
		String numSqr = "x" + ((CombinedToy)toyOrder).numSqr;

		font.getData().setScale(0.09f);
		TextLayout layoutSqr = new TextLayout(numSqr, font);
		TextLayout layoutTri = new TextLayout(numTri, font);
		layoutSqr.setAlignment(12);
		layoutTri.setAlignment(12);
		Affine2 affine1 = new Affine2();
		affine1.translate(backgroundX + 41, backgroundY + 10.5f);
		Affine2 affine2 = new Affine2();
		affine2.translate(backgroundX + 109, backgroundY + 10.5f);
		batch.drawText(layoutSqr, affine1);
		batch.drawText(layoutTri, affine2);

		// draw shape
		Texture orderTexture = ((CombinedToy)getToyOrder()).getOrderIncompleteTexture();
		// During FALLING_IN the incomplete texture is drawn even though flippedToComplete is still
		// true.
		if(flippedToComplete && state != OrderState.FALLING_IN) {
			orderTexture = ((CombinedToy)getToyOrder()).getOrderCompleteTexture();
		}
		float orderTexWidth = orderTexture.getWidth()*1.1f;
		float orderTexHeight = orderTexture.getHeight()*1.1f;
		// adjust center position values after change in order texture sizes
		float orderTexX = backgroundX + (bgWidth-orderTexWidth)/2;
		float orderTexY = backgroundY + (bgHeight-orderTexHeight)/2;

		OrderTextX = orderTexX;
		OrderTextY = orderTexY;
		//flip logic
		float flipScaleX = 1f;
		if (flipping) {
			// The width factor shrinks from 1 to 0 over the first half of the flip and grows back
			// over the second. At 0.1 of 0.4 s, progress 0.25 gives 0.5; at 0.3 s, progress 0.75
			// gives 0.5 again.
			float progress = Math.min(flipTimer / FLIP_DURATION, 1f);
			if (progress < 0.5f) {
				flipScaleX = 1f - progress * 2f;
			} else {
                flipScaleX = (progress - 0.5f) * 2f;
			}
			if (progress >= 0.5f && !flippedToComplete) {
				//half flip
				flippedToComplete = true;
				orderTexture = ((CombinedToy)getToyOrder()).getOrderCompleteTexture();
			}
		}

		// logic drawn flipped texture
		float adjustedX = orderTexX + (orderTexWidth * (1 - flipScaleX) / 2);
		batch.draw(orderTexture, adjustedX, orderTexY, orderTexWidth * flipScaleX, orderTexHeight);
	}

	public float getProgress(){
		return progress;
	}

	public void updateProgress(){

	}

	public ArrayList<Float> getMultiplierList(){
		return multiplierList;
	}
	public ArrayList<Integer> getBaseScoreList(){
		return baseScoreList;
	}
	public void setToyName(String s){
	    this.toyName = s;
    }
    /**
     * Resets the fields of this OrderBoard to their initial state, ready for a new order
     */
    public void resetForNewOrder(){
    	// Leaves toyOrder, toyName, position, visualOffsetY and flipTimer as they are; the flip
    	// timer is zeroed again when the next ORDER_FLYING_COMPLETE arms the flip.
    	state = OrderBoard.OrderState.INCOMPLETE;
    	taskScheduled = false;
        progress = 0.0f;
        baseScoreList.clear();
        multiplierList.clear();
        flippedToComplete = false;
        flipping = false;
		updated = false;
    }
}
