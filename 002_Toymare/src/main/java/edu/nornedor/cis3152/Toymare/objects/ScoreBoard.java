/*
 * Keeps the game score and the count of completed orders, and shows the score as seven digit
 * boxes. addScore raises score at once, while update moves displayScore toward it in shrinking
 * steps and loops a counting sound until the two meet. getDigitMap turns displayScore into one
 * texture key per box, and render uses those keys to draw a digit over each box background.
 */
package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.HashMap;

public class ScoreBoard {
	public int orderCompleted; // number of orders completed
	private int Time; //time limit, unused
	private Texture orderCountBackground;
	private Texture scoreDigitBackground;
	private Texture boardBackground;
	private Vector2 position;
	public final int boardSize=7;

	/**
	 * Maps box index 0 to 6 to a digit, or to 999 for a blank box; it is rebuilt on every
	 * getDigitMap call.
	 */
	private HashMap<Integer, Integer> digitMap;
	
	//the current score starts at 0 and only add up
	public int displayScore = 0;
	public int score = 0;
	private Music scoreCounter;

	//score count music effect
	public ScoreBoard(AssetDirectory directory){
		digitMap = new HashMap<>();
		position = new Vector2();
		score = 0;
		orderCompleted = 0;
		this.scoreCounter = directory.getEntry("scoreCounter", Music.class);
	}


	public void update(float delta) {
		// Only counts upward: if score falls below displayScore, this method changes nothing.
		if (displayScore < score) {
			if (!scoreCounter.isPlaying()) {
				scoreCounter.setVolume(0.3f);
				scoreCounter.setLooping(true);
				scoreCounter.play();
			}
			int diff = score - displayScore;
			float beta = 0.05f;
			// Each call closes 5% of the gap, at least 1, and does not use delta. From 0 toward
			// 1000 the steps run 50, 47, 45 and so on, with 1-point steps once the gap drops below
			// 40.
			int increment = (int) Math.max(1, Math.floor(diff * beta));

			displayScore += increment;

			// Snaps to score on the final step and stops the loop; the sound starts again on the
			// next rise.
			if (displayScore >= score) {
				scoreCounter.stop();
				displayScore = score;
			}
		}
	}

	public void addScore(int delta) {
		score += delta;
	}
	
	private void UpdateDisplayScore() {
		int scoreToShow = displayScore;
		// The cap keeps the zero-padded string at seven characters, one per box.
		if (scoreToShow >= 9999999) {
			scoreToShow = 9999999;
		}
		String scoreStr = String.format("%07d", scoreToShow);
		this.digitMap.clear();
		
		// All zeros would otherwise become blanks, so the last box shows 0.
		if (scoreToShow == 0) {
	        for (int i = 0; i < 6; i++) {
	            digitMap.put(i, 999); // 999 marks a blank box
	        }
	        this.digitMap.put(6, 0);
	        return;
	    } 

		// Leading zeros become blanks, but zeros after the first nonzero digit stay; 305 pads to
		// 0000305 and maps to four blanks, then 3, 0, 5.
		boolean leading = true;
	    for (int i = 0; i < scoreStr.length(); i++) {
	        int digit = Character.getNumericValue(scoreStr.charAt(i));

	        if (leading) {
	            if (digit == 0) {
	                digitMap.put(i, 999);
	            } else {
	                leading = false; 
	                digitMap.put(i, digit);
	            }
	        } else {
	            digitMap.put(i, digit);
	        }
	    }
	}

	/**
	 * @description: return number of orders completed
	 * @return
	 */
	public int getOrderCompleted() {
		return orderCompleted;
	}

	/**
	 * @description: return time, always 1
	 * @return
	 */
	public int getTime(){
		return 1;
	}

	public Vector2 getPosition() {
		return position;
	}

	public void setPosition(Vector2 position) {
		this.position = position;
	}


	public int getBoardSize(){
		return this.boardSize;
	}


	/**
	 * get Count of completed orders in the current scoreboard
	 *
	 * @return
	 */
	public int getCompleteCount(){
		return this.orderCompleted;
	}

	public void setOrderCompleted(int i) {
		this.orderCompleted = i;
	}


	public HashMap<Integer, Integer> getDigitMap() {
		UpdateDisplayScore();
		return this.digitMap;
	}
	
	public Texture getOrderCountBackground() {
		return orderCountBackground;
	}

	public Texture getScoreDigitBackground() {
		return scoreDigitBackground;
	}

	public Texture getBoardBackground() {
		return boardBackground;
	}


	public void setOrderCountBackground(Texture orderCountBackground) {
		this.orderCountBackground = orderCountBackground;
	}

	public void setScoreDigitBackground(Texture scoreDigitBackground) {
		this.scoreDigitBackground = scoreDigitBackground;
	}

	public void setBoardBackground(Texture boardBackground) {
		this.boardBackground = boardBackground;
	}


	public void render(float margin, Camera camera, SpriteBatch batch, AssetDirectory directory) {
	    float scale = 0.65f;
	    float boxW = scoreDigitBackground.getWidth() * scale;
	    float boxH = scoreDigitBackground.getHeight() * scale;
	    float gap = 1f * scale;

	    // Total display width and left starting point
	    float displayWidth = (boardSize - 1) * -gap + boxW * boardSize;
	    float boardX = camera.position.x - displayWidth / 2f;
	    // boxH is already scaled, so the 0.65 scale enters this downward offset from the viewport
	    // top twice.
	    float boardY = camera.position.y + camera.viewportHeight / 2f - boxH * 4.5f * scale;

	    HashMap<Integer, Integer> digitMapTemp = this.getDigitMap();
	    for (int i = 0; i < boardSize; i++) {
	        float x = boardX + (boxW *i) -gap ;

	        // num textures
	        Texture numScoreTexture = directory.getEntry("s"+String.valueOf(digitMapTemp.get(i)), Texture.class);

			float numW = numScoreTexture.getWidth() * scale * 0.8f;
	        float numH = numScoreTexture.getHeight() * scale * 0.8f;

	        float numScoreX = x + (boxW - numW) / 2f;
	        float numScoreY = boardY + (boxH - numH) / 2f;

	        batch.draw(scoreDigitBackground, x, boardY, boxW, boxH);
	        batch.draw(numScoreTexture, numScoreX, numScoreY, numW, numH);
	    }
	}

}
