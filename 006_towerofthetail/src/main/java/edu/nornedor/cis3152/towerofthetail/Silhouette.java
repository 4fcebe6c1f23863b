/*
 * Draws a glowing outline around a sprite by drawing the same image 16 times, slightly shifted,
 * with additive blending. The public methods differ only in how the image is placed: plain,
 * mirrored, rotated about a pivot, or centred on a point. Each one calls beginHalo, then
 * forEachOffset, then endHalo in that order. beginHalo and endHalo flush the batch and change its
 * blend function and tint, so that state is shared for the whole call.
 */
package edu.nornedor.cis3152.towerofthetail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public final class Silhouette {
	/**
	 * Each pass gets this fraction of highlightAlpha as its tint alpha, and additive blending sums
	 * the 16 passes. With highlightAlpha 1 each pass has alpha 0.24. Any value above about 4.17 is
	 * clamped to 1.
	 */
	private static final float PER_PASS_ALPHA_SCALE = 0.24f;
	/**
	 * This is 1/√2, so diagonal offsets lie at the same distance r as the axis ones. For r = 0.1,
	 * each axis shift is 0.0707.
	 */
	private static final float DIAGONAL = 0.70710678f;

	private Silhouette() {
	}

	public static void drawTexture(SpriteBatch batch, Texture tex, float x, float y,
			float width, float height, float ppm, float highlightAlpha) {
		beginHalo(batch, highlightAlpha);
		// The inner and outer rings are 2 and 4 divided by ppm.
		forEachOffset(2f / ppm, 4f / ppm, (dx, dy) -> batch.draw(tex, x + dx, y + dy, width, height));
		endHalo(batch);
	}

	public static void drawFlippedTextureRegion(SpriteBatch batch, TextureRegion region, float x, float y,
			float width, float height, float ppm, float highlightAlpha) {
		beginHalo(batch, highlightAlpha);
		forEachOffset(2f / ppm, 4f / ppm,
				(dx, dy) -> batch.draw(region, x + dx + width, y + dy, -width, height));
		endHalo(batch);
	}

	public static void drawTextureWorldPivotHalo(SpriteBatch batch, Texture tex, float x, float y, float originX,
			float originY, float width, float height, float rotationDeg, int srcX, int srcY, int srcWidth,
			int srcHeight, boolean flipX, boolean flipY, float ringThicknessWorld, float highlightAlpha) {
		drawTexturePivotHalo(batch, tex, x, y, originX, originY, width, height, rotationDeg, srcX, srcY, srcWidth,
				srcHeight, flipX, flipY, ringThicknessWorld, highlightAlpha, false);
	}

	public static void drawTextureCenteredHalo(SpriteBatch batch, Texture tex, float cx, float cy, float width,
			float height, float ringThicknessWorld, float highlightAlpha) {
		float x = cx - width * 0.5f;
		float y = cy - height * 0.5f;
		float ox = width * 0.5f;
		float oy = height * 0.5f;
		drawTexturePivotHalo(batch, tex, x, y, ox, oy, width, height, 0f, 0, 0,
				tex.getWidth(), tex.getHeight(), false, false, ringThicknessWorld, highlightAlpha, true);
	}

	private static void drawTexturePivotHalo(SpriteBatch batch, Texture tex, float x, float y, float originX,
			float originY, float width, float height, float rotationDeg, int srcX, int srcY, int srcWidth,
			int srcHeight, boolean flipX, boolean flipY, float ringThicknessWorld, float highlightAlpha,
			boolean adjustOriginWithOffset) {
		float innerRing = ringThicknessWorld;
		float outerRing = ringThicknessWorld * 2f;
		beginHalo(batch, highlightAlpha);
		forEachOffset(innerRing, outerRing, (dx, dy) -> {
			// Subtracting the offset from the origin keeps the pivot (x + dx + ox) at x + originX
			// in world space for every pass.
			float ox = adjustOriginWithOffset ? (originX - dx) : originX;
			float oy = adjustOriginWithOffset ? (originY - dy) : originY;
			batch.draw(tex, x + dx, y + dy, ox, oy, width, height, 1f, 1f, rotationDeg, srcX, srcY, srcWidth, srcHeight,
					flipX, flipY);
		});
		endHalo(batch);
	}

	private static void beginHalo(SpriteBatch batch, float highlightAlpha) {
		// Flushing here draws sprites queued before the halo with the previous blend and colour
		// instead of the additive settings.
		batch.flush();
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		batch.setColor(1f, 1f, 1f, Math.min(1f, highlightAlpha * PER_PASS_ALPHA_SCALE));
	}

	private static void endHalo(SpriteBatch batch) {
		// The halo passes are flushed before blending returns to standard alpha blending and the
		// tint to opaque white.
		batch.flush();
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		batch.setColor(Color.WHITE);
	}

	// Draws at eight compass offsets on each of the two rings.
	private static void forEachOffset(float innerRing, float outerRing, Offset2f draw) {
		for (float ring : new float[] { innerRing, outerRing }) {
			float diagonal = ring * DIAGONAL;
			draw.draw(ring, 0f);
			draw.draw(-ring, 0f);
			draw.draw(0f, ring);
			draw.draw(0f, -ring);
			draw.draw(diagonal, diagonal);
			draw.draw(diagonal, -diagonal);
			draw.draw(-diagonal, diagonal);
			draw.draw(-diagonal, -diagonal);
		}
	}

	private interface Offset2f {
		void draw(float dx, float dy);
	}
}
