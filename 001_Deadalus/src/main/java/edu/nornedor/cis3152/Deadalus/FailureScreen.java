/*
 * Shows a failure panel, a centered table with the fail-frame background and restart and
 * level-list image buttons, over a full-screen cover on the given stage. The constructor gives
 * input to the stage, builds the panel through resize, and then adds the cover before the panel,
 * so the panel draws on top. The cover starts transparent; render swaps in an opaque black texture
 * on the first visible frame, and only while visible does it act and draw the stage. Button clicks
 * call the Runnables passed to setOnButtonsGame; a click whose callback is still null does
 * nothing.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class FailureScreen {
    private Stage stage;
    private Table mainTable;
    private Table cover;

    private AssetDirectory directory;
    private boolean isVisible = false;
    private Texture background;
    private Texture coverTexture;
    private BitmapFont font;

    private float scale;
    private Runnable onResumeGame;
    private Runnable onRestartGame;
    private Runnable onLevelScreen;
    /**
     * The resume callback is only ever run right after the restart callback, inside restartGame;
     * it is never run on its own.
     */
    public void setOnButtonsGame(Runnable resume, Runnable restart, Runnable level){
        this.onResumeGame = resume;
        this.onRestartGame =restart;
        this.onLevelScreen = level;
    }

    public FailureScreen(AssetDirectory directory, Stage stage, SpriteBatch spriteBatch){

        this.stage = stage;
        this.directory = directory;

        // Input goes to this stage as soon as the screen is built, even though the panel is still
        // hidden.
        Gdx.input.setInputProcessor(stage);
        background = directory.getEntry("ui-fail-frame", Texture.class);
        background.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        font = new BitmapFont();
        mainTable = new Table();
        mainTable.setBackground(new TextureRegionDrawable(new TextureRegion(background)));

        // Resize builds the panel itself, after setting scale, which the panel's padding and
        // sizes read.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());


        cover = new Table();
        // This 1x1 pixel has alpha 0, so the stretched cover shows nothing until render replaces
        // it with the opaque texture.
        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(0,0,0,0);
        p.fill();
        Texture t = new Texture(p);
        p.dispose();
        Drawable black = new TextureRegionDrawable(new TextureRegion(t));

        cover.setFillParent(true);
        cover.setBackground(black);
        // Added before mainTable, so the stage draws the cover underneath the panel.
        stage.addActor(cover);

        cover.setVisible(true);

        mainTable.center();

        stage.addActor(mainTable);
        // The panel starts hidden and only appears through setVisible(true).
        mainTable.setVisible(false);
    }
    private void createMainPanel(){
        // An empty spacer cell pushes the buttons below the top of the frame: 50 px at a window
        // height of 576, and 100 px at 1152.
        mainTable.add().height(scale * 50).row();

        addButton("ui-restart", this::restartGame);
        addButton("ui-levels", this::backToLevelScreen);
    }

    private void addButton(String label, Runnable onClick) {
        Texture l1 = directory.getEntry(label, Texture.class);
        Texture l2 = directory.getEntry(label + "-hover", Texture.class);
        var levelButtonUp = new TextureRegionDrawable(new TextureRegion(l1));
        var levelButtonOver = new TextureRegionDrawable(new TextureRegion(l2));

        var levelButtonStyle = new ImageButton.ImageButtonStyle();
        levelButtonStyle.up = levelButtonUp;
        levelButtonStyle.over = levelButtonOver;
        levelButtonStyle.down = levelButtonOver;

        var levelButton = new ImageButton(levelButtonStyle);
        var stack = new Stack();
        stack.add(levelButton);
        levelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });

        // Each button sits in its own row, and its size follows scale: at scale 2 a button is
        // 480x78 with 20 px padding.
        mainTable.add(stack).pad(scale * 10).width(scale * 240).height(scale * 39).row();
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
        mainTable.setVisible(visible);
        if (visible) {
            // Input is taken back for this stage each time it is shown, whatever processor was set
            // in the meantime.
            Gdx.input.setInputProcessor(stage);

        }

    }
    public boolean isVisible() {
        return isVisible;
    }

    public void hide() {
        setVisible(false);
    }

    public void render(float delta) {
        if (isVisible) {
            // The opaque texture is made on the first visible frame and reused after that.
            if (coverTexture == null) {
                Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                p.setColor(0, 0, 0, 1);
                p.fill();
                coverTexture = new Texture(p);
                p.dispose();
                Drawable black = new TextureRegionDrawable(new TextureRegion(coverTexture));
                cover.setBackground(black);
            }
            cover.setFillParent(true);
            cover.setVisible(true);

            stage.act(delta);
            stage.draw();
        } else {
            // When hidden, only the cover is hidden and the stage is not drawn at all.
            cover.setVisible(false);
        }
    }

    public void resize(int width, int height) {
        // Only the height sets scale, so the frame keeps its aspect ratio; at 1024x576, scale is 1
        // and the frame is drawn at its own size, centered.
        scale = height / 576f;
        float tableHeight = scale * background.getHeight();
        float tableWidth = scale * background.getWidth();
        mainTable.setSize(tableWidth, tableHeight);
        mainTable.setPosition((width - tableWidth) / 2, (height - tableHeight) / 2);

        // The table is cleared before it is rebuilt, so repeated resizes do not stack duplicate
        // buttons, and the new cells take the new scale.
        mainTable.clear();
        createMainPanel();
        mainTable.center();

    }

    /**
     * Unlike backToLevelScreen, this leaves the panel's visibility unchanged; resume is skipped
     * when its callback is null.
     */
    private void restartGame() {
        if (onRestartGame != null) {
            System.out.println("Restart");
            onRestartGame.run();

            if (onResumeGame != null){
                onResumeGame.run();
            }

        }
    }

    private void backToLevelScreen() {
        if (onLevelScreen != null) {
            // The panel is hidden before the level-screen callback runs.
            setVisible(false);
            onLevelScreen.run();
        }
    }

    /**
     * The stage given to the constructor is disposed here too; coverTexture exists only after a
     * visible frame, hence the null check.
     */
    public void dispose() {
        stage.dispose();
        background.dispose();
        font.dispose();
        if (coverTexture != null) {
            coverTexture.dispose();
        }
    }


}
