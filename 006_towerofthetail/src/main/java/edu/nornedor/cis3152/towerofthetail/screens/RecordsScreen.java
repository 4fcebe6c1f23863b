/*
 * Shows saved run records as a two-page book on a scene2d Stage. The constructor builds the fonts,
 * a one-pixel black texture, the two page tables, the title, the Back and Next labels and three
 * atlas animations, then opens page 0. showPage clamps the index against the store's current score
 * count, clears both tables and fills them with either a ranked list split over two columns or one
 * run's score breakdown. Click listeners only set flags and a target page. render advances the
 * animations: the cover flip ends by going to the main menu, and the page flip ends by showing the
 * target page.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.cis3152.towerofthetail.save.Records;
import edu.nornedor.cis3152.towerofthetail.save.RecordsStore;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;

/**
 * Book-style leaderboard viewer.
 *
 * <p>
 * Page 0: top scores, page 1: top fastest times, page 2: top least
 * damage cells, page 3+: per-score breakdown pages.
 */
public class RecordsScreen extends GameScreen {

    /* ---------------------------------------------------------------------- */
    /* Data / config                                                          */
    /* ---------------------------------------------------------------------- */

    private final Constants.Records constants;
    /**
     * Nested layout constants; the constructor fails at once if they are missing.
     */
    private final Constants.RecordsUi ui;
    private final SoundController soundController;
    /**
     * Queried every time a page is built or the page count is needed, so the view always follows
     * the store's current contents.
     */
    private final RecordsStore recordsStore;

    /**
     * Uses a FitViewport sized from ui and shares the game's batch. It receives input in show and
     * gives it up in hide.
     */
    private final Stage stage;

    /** Body labels (ranks, scores, breakdown lines) — from {@link Constants.Records#fontPath}. */
    private final BitmapFont labelFont;
    /** Page section titles only ({@link Constants.Records#tabTitleFontPath}). */
    private final BitmapFont tabTitleFont;
    /**
     * A 1x1 black texture stretched into the title underline and the fraction rules. This screen
     * creates it and disposes it in dispose.
     */
    private final Texture underlineTexture;

    /**
     * Order: Top Scores, Top Times, Least Damage, then one page per score
     * ({@code 3 + index}).
     */
    private static final int STATIC_RECORDS_PAGE_COUNT = 3;

    /** Top-N list length from constants (default 20). */
    private int leaderboardSize() {
        // A non-positive setting falls back to 20, so a value of 0 in constants still lists 20
        // rows.
        int n = constants.leaderboardSize;
        return n > 0 ? n : 20;
    }

    /** First page index that shows a score breakdown (0-based). */
    private static final int FIRST_BREAKDOWN_PAGE = STATIC_RECORDS_PAGE_COUNT;

    /** Last navigable page (0-based), derived from current score count. */
    private int lastPageIndex() {
        // Page count grows with the saved runs: with 7 scored runs and a leaderboard of 20, the
        // last index is 3 + 7 - 1 = 9. Every call queries the store, so the bound follows new
        // records.
        return FIRST_BREAKDOWN_PAGE + recordsStore.getTopByScore(leaderboardSize()).size - 1;
    }

    /* Candle Animation State */
    private com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> candleAnimation;
    private Image candleImage;
    /**
     * Never reset, so the looping candle keeps its phase across visits to this screen.
     */
    private float candleStateTime = 0f;

    /* Cover Flip Animation State */
    private com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> coverFlipAnimation;
    private Image coverFlipImage;
    /**
     * Set by Back on page 0. While it is true, Next is ignored and Back cannot restart the cover
     * flip.
     */
    private boolean isAnimating = false;
    private float animStateTime = 0f;

    /* Page flip (Next) — plays before showPage(next); optional */
    private com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> pageFlipAnimation;
    private Image pageFlipImage;
    private boolean isPageFlipping = false;
    private float pageFlipStateTime = 0f;
    /**
     * The page shown when the flip ends; -1 until Next first sets it.
     */
    private int nextPageTarget = -1;

    private final Table leftPage;
    private final Table rightPage;
    private final Label pageTitleLabel;
    private final Label nextNavLabel;
    /**
     * Always clamped by showPage, so it stays between 0 and lastPageIndex().
     */
    private int pageIndex; // 0..lastPageIndex()

    public RecordsScreen(SpriteBatch batch,
                         Assets assets,
                         ScreenManager screenManager,
                         Constants.Records constants,
                         SoundController soundController,
                         RecordsStore recordsStore) {
        super(batch, assets, screenManager);
        this.constants = Objects.requireNonNull(constants, "constants");
        // The screen cannot lay out without the ui block, so a missing one throws here instead of
        // failing later.
        this.ui = Objects.requireNonNull(constants.ui,
                "constants.records.ui must be set in constants.json");
        this.soundController = soundController;
        this.recordsStore = recordsStore;

        // FitViewport keeps the design aspect ratio and letterboxes any leftover window space.
        this.stage = new Stage(new FitViewport(ui.viewportWidth, ui.viewportHeight), batch);

        this.labelFont = assets.getFont(Objects.requireNonNull(constants.fontPath, "records.fontPath"));
        // The scale is set on the font's shared data, so show applies it again each time the
        // screen appears.
        this.labelFont.getData().setScale(constants.labelFontScale);
        this.tabTitleFont = assets.getFont(Objects.requireNonNull(constants.tabTitleFontPath,
                "records.tabTitleFontPath must be set in constants.json"));

        // The pixmap can be disposed once the Texture is built, because the Texture has already
        // uploaded its pixels.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        this.underlineTexture = new Texture(pixmap);
        pixmap.dispose();

        Label.LabelStyle labelStyle = new Label.LabelStyle(labelFont, Color.BLACK);
        Label.LabelStyle tabTitleStyle = new Label.LabelStyle(tabTitleFont, Color.BLACK);
        // A plain label used as the Back hit zone. Its cell size below sets the clickable area.
        Label backButtonZone = new Label("Back", labelStyle);

        backButtonZone.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // On any page after the first, Back goes back one page at once with no animation.
                // Only page 0 starts the cover flip.
                if (pageIndex > 0) {
                    showPage(pageIndex - 1);
                    return;
                }
                // Keeps a second click from resetting the flip timer partway through.
                if (!isAnimating) {
                    isAnimating = true;
                    animStateTime = 0f;
                    coverFlipImage.setVisible(true);
                }
            }
        });

        nextNavLabel = new Label("Next", labelStyle);
        nextNavLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The limit is read from the store again, so Next stops at the last breakdown page
                // that exists now.
                if (pageIndex >= lastPageIndex()) {
                    return;
                }
                // While either flip is running the click is dropped, so nextPageTarget cannot be
                // overwritten mid-flip.
                if (isAnimating || isPageFlipping) {
                    return;
                }
                // pageFlipImage is null when no page-flip atlas is configured, and Next then
                // changes page immediately.
                if (pageFlipImage != null) {
                    isPageFlipping = true;
                    nextPageTarget = pageIndex + 1;
                    pageFlipStateTime = 0f;
                    pageFlipImage.setVisible(true);
                } else {
                    showPage(pageIndex + 1);
                }
            }
        });

        Image bgImage = new Image(assets.getTexture(constants.bgImage));
        bgImage.setFillParent(true);
        bgImage.setScaling(Scaling.fill);
        stage.addActor(bgImage);

        float halfPage = constants.fgWidth / 2f;
        // Each column is half the foreground width minus its own trim, e.g. fgWidth 1000 and trim
        // 60 give 440.
        float leftColW = halfPage - ui.leftPageWidthTrim;
        float rightColW = halfPage - ui.rightPageWidthTrim;

        // A two-column grid. Row one holds the title tab and an empty cell; row two holds the left
        // and right pages.
        Table fgLayer = new Table();
        fgLayer.top();

        pageTitleLabel = new Label("", tabTitleStyle);
        Image historyUnderline = new Image(underlineTexture);
        Table historyTable = new Table();
        // Empty spacer cell that pushes the title down by historySpacerPadBottom.
        historyTable.add().padBottom(ui.historySpacerPadBottom).row();
        historyTable.add(pageTitleLabel).row();
        historyTable.add(historyUnderline).fillX().height(ui.underlineHeight)
                .padTop(ui.underlinePadTop).row();

        leftPage = new Table().top().left();
        rightPage = new Table().top().left();

        fgLayer.add(historyTable)
                .expandX()
                .center()
                .padTop(ui.historyTabPadTop)
                .padLeft(ui.leftPagePadLeft);
        // An empty second cell in the tab row, so the page row below lines up in two columns.
        fgLayer.add().expandX().fillX()
                .padTop(ui.historyTabPadTop)
                .padRight(ui.tabRowSecondColumnPadRight)
                .padLeft(ui.tabRowSecondColumnPadLeft)
                .row();

        // expand gives the left page all spare space, so the right page keeps exactly rightColW.
        fgLayer.add(leftPage).expand().top().left()
                .padLeft(ui.leftPagePadLeft)
                .padTop(ui.recordContentPadTop)
                .width(leftColW);
        fgLayer.add(rightPage).top().left()
                .padTop(ui.recordContentPadTop)
                .padLeft(ui.rightPagePadLeft)
                .width(rightColW)
                .row();

        Table fgTable = new Table();
        fgTable.setFillParent(true);
        fgTable.center();
        // Centers the book at a fixed fgWidth by fgHeight, whatever the viewport size.
        fgTable.add(fgLayer).width(constants.fgWidth).height(constants.fgHeight);
        stage.addActor(fgTable);

        // Back Zone
        float backPadLeft = (ui.viewportWidth - constants.fgWidth) / 2f + ui.backPadLeftExtra;
        // Half the unused viewport plus an extra offset puts Back at the book's lower-left corner,
        // e.g. viewport 1280 and fgWidth 1100 give 90 plus backPadLeftExtra.
        float backPadBottom = (ui.viewportHeight - constants.fgHeight) / 2f + ui.backPadBottomExtra;
        // Next mirrors Back on the right side but uses a fixed 30-unit extra instead of a
        // constant.
        float nextPadRight = (ui.viewportWidth - constants.fgWidth) / 2f + 30f;

        Table backOverlay = new Table();
        backOverlay.setFillParent(true);
        backOverlay.bottom().left();
        backOverlay.add(backButtonZone).width(ui.backZoneWidth).height(ui.backZoneHeight)
                .padLeft(backPadLeft).padBottom(backPadBottom);
        stage.addActor(backOverlay);

        Table navOverlay = new Table();
        navOverlay.setFillParent(true);
        navOverlay.bottom().right();
        // Next reuses the Back zone's size and bottom margin, so the two line up.
        navOverlay.add(nextNavLabel).width(ui.backZoneWidth).height(ui.backZoneHeight)
                .padBottom(backPadBottom).padRight(nextPadRight);
        stage.addActor(navOverlay);

        // Cover Flip Animation Setup
        TextureAtlas coverFlipAtlas = assets.getTextureAtlas(constants.coverFlipAtlas);
        // NORMAL plays the frames once and holds the last one, which lets isAnimationFinished turn
        // true and trigger the menu switch in render.
        coverFlipAnimation = new com.badlogic.gdx.graphics.g2d.Animation<>(
                constants.coverFlipFrameDuration, coverFlipAtlas.getRegions(),
                com.badlogic.gdx.graphics.g2d.Animation.PlayMode.NORMAL);
        coverFlipImage = new Image(new TextureRegionDrawable(coverFlipAtlas.getRegions().first()));
        // Fixed 1280x720 bounds in stage units, not taken from ui.viewportWidth or viewportHeight.
        coverFlipImage.setBounds(0, 0, 1280, 720);
        coverFlipImage.setVisible(false);
        // Added after the book, so it draws over it. It stays touchable, so while visible it takes
        // clicks that fall inside its bounds.
        stage.addActor(coverFlipImage);

        if (constants.pageFlipAtlas != null) {
            TextureAtlas pageFlipAtlas = assets.getTextureAtlas(constants.pageFlipAtlas);
            // A non-positive frame duration falls back to 0.1 seconds.
            float dur = constants.pageFlipFrameDuration > 0f ? constants.pageFlipFrameDuration : 0.1f;
            pageFlipAnimation = new com.badlogic.gdx.graphics.g2d.Animation<>(
                    dur, pageFlipAtlas.getRegions(),
                    com.badlogic.gdx.graphics.g2d.Animation.PlayMode.NORMAL);
            pageFlipImage = new Image(new TextureRegionDrawable(pageFlipAtlas.getRegions().first()));
            pageFlipImage.setBounds(0, 0, 1280, 720);
            pageFlipImage.setVisible(false);
            // Not touchable, so clicks reach the labels beneath it while the page flip plays.
            pageFlipImage.setTouchable(Touchable.disabled);
            stage.addActor(pageFlipImage);
        }

        // Candle Animation Setup
        TextureAtlas candleAtlas = assets.getTextureAtlas(constants.candleAtlas);
        candleAnimation = new com.badlogic.gdx.graphics.g2d.Animation<>(
                constants.candleFrameDuration, candleAtlas.getRegions(),
                com.badlogic.gdx.graphics.g2d.Animation.PlayMode.LOOP);
        candleImage = new Image(new TextureRegionDrawable(candleAtlas.getRegions().first()));
        candleImage.setBounds(0, 0, 1280, 720);
        // Tints the candle overlay to the configured transparency.
        candleImage.setColor(1, 1, 1, constants.candleAlpha);
        candleImage.setTouchable(Touchable.disabled);
        stage.addActor(candleImage);

        // Keeps the candle drawn above every other actor, including both flip overlays.
        candleImage.toFront();

        showPage(0);
    }

    /**
     * Switches the left/right page contents and title to the given page.
     *
     * @param page 0..{@link #lastPageIndex()}
     */
    private void showPage(int page) {
        // Clamps requests, e.g. 12 becomes 9 when the last index is 9, and -1 becomes 0. With no
        // scored runs the last index is 2, so no breakdown page can be reached.
        pageIndex = Math.max(0, Math.min(page, lastPageIndex()));
        leftPage.clear();
        rightPage.clear();
        // Next is hidden on the last page.
        nextNavLabel.setVisible(pageIndex < lastPageIndex());

        if (pageIndex == 0) {
            pageTitleLabel.setText("Top Scores");
        } else if (pageIndex == 1) {
            pageTitleLabel.setText("Top Times");
        } else if (pageIndex == 2) {
            pageTitleLabel.setText("Least Damage");
        } else {
            // Breakdown pages are numbered from 1, so page 3 is titled Score 1.
            pageTitleLabel.setText("Score " + (pageIndex - FIRST_BREAKDOWN_PAGE + 1));
        }

        int lb = leaderboardSize();
        if (pageIndex == 0) {
            // Only the score list passes true, so only its rows open breakdown pages.
            populateTwoColumnLeaderList(leftPage, rightPage, recordsStore.getTopByScore(lb), lb, LeaderListKind.SCORES, true);
        } else if (pageIndex == 1) {
            populateTwoColumnLeaderList(leftPage, rightPage, recordsStore.getTopByTime(lb), lb, LeaderListKind.TIMES, false);
        } else if (pageIndex == 2) {
            populateTwoColumnLeaderList(leftPage, rightPage, recordsStore.getTopByLeastDamage(lb), lb, LeaderListKind.DAMAGE, false);
        } else {
            populateBreakdown(leftPage, rightPage, pageIndex - FIRST_BREAKDOWN_PAGE);
        }
    }

    /**
     * Chooses how formatShortListRow formats a row's value.
     */
    private enum LeaderListKind {
        SCORES,
        TIMES,
        DAMAGE
    }

    /**
     * Fills the listing as two side-by-side columns: the first ceil(N/2) ranks on the
     * left page and the rest on the right page (N = {@code totalSlots}).
     *
     * @param scoreOrderWithBreakdown if true, tapping a filled row opens that score's breakdown page
     */
    private void populateTwoColumnLeaderList(
            Table left,
            Table right,
            Array<Records.RecordEntry> entries,
            int totalSlots,
            LeaderListKind kind,
            boolean scoreOrderWithBreakdown) {
        Label.LabelStyle style = new Label.LabelStyle(labelFont, Color.BLACK);
        // Left column rows are half the slots, rounded up: 20 slots give 10 and 10, and 7 give 4
        // and 3.
        int leftColRows = (totalSlots + 1) / 2;

        for (int k = 0; k < totalSlots; k++) {
            int rank = k + 1;
            // Slots past the stored entries get null and show a dash, so every list always has
            // totalSlots rows.
            Records.RecordEntry entry = k < entries.size ? entries.get(k) : null;
            String text = formatShortListRow(kind, rank, entry);

            Label label = new Label(text, style);
            if (scoreOrderWithBreakdown && entry != null) {
                // Row k opens page 3+k. This matches populateBreakdown's index because both read
                // getTopByScore with the same size.
                final int breakdownPage = FIRST_BREAKDOWN_PAGE + k;
                label.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        showPage(breakdownPage);
                    }
                });
            }

            Table col = k < leftColRows ? left : right;
            col.add(label).left().padBottom(ui.recordRowPadBottom).row();
        }
    }

    /**
     * Month/day/two-digit year with a 12-hour clock and AM/PM, using the US locale.
     */
    private static final DateTimeFormatter COMPLETION_TIMESTAMP =
            DateTimeFormatter.ofPattern("M/d/yy h:mma").withLocale(Locale.US);

    /**
     * The completion time formatted in the device's default time zone is the row's run id. A null
     * entry gives an empty string.
     */
    private static String runId(Records.RecordEntry entry) {
        if (entry == null) {
            return "";
        }
        return COMPLETION_TIMESTAMP.format(
                Instant.ofEpochSecond(entry.completedAtEpochSeconds).atZone(ZoneId.systemDefault()));
    }

    /**
     * One line for {@link #populateTwoColumnLeaderList} — value, then run id (time).
     */
    private String formatShortListRow(LeaderListKind kind, int rank, Records.RecordEntry entry) {
        if (entry == null) {
            // An empty slot shows only its rank and a dash.
            return String.format(Locale.US, "%2d.  \u2014", rank);
        }
        String id = runId(entry);
        switch (kind) {
            case SCORES: {
                int sc = recordsStore.computeScore(entry);
                return String.format(Locale.US, "%2d.  %5d  %s", rank, sc, id);
            }
            case TIMES: {
                // floor drops the fractional seconds, e.g. 125.9 becomes 125 and is shown as 2:05.
                int totalSeconds = (int) Math.floor(entry.durationSeconds);
                int minutes = totalSeconds / 60;
                int sec = totalSeconds % 60;
                return String.format(Locale.US, "%2d.  %d:%02d  %s", rank, minutes, sec, id);
            }
            case DAMAGE:
                return String.format(Locale.US, "%2d.  %d cells  %s", rank, entry.damageTiles, id);
            default:
                // Only reached by a kind that has no case above.
                return String.format(Locale.US, "%2d.  \u2014", rank);
        }
    }

    private void populateBreakdown(Table left, Table right, int scoreIndexZeroBased) {
        Label.LabelStyle style = new Label.LabelStyle(labelFont, Color.BLACK);
        Array<Records.RecordEntry> top = recordsStore.getTopByScore(leaderboardSize());
        // An index outside the current list shows a message instead of throwing.
        if (scoreIndexZeroBased < 0 || scoreIndexZeroBased >= top.size) {
            left.add(new Label("No saved run for this rank.", style)).left().row();
            return;
        }
        Records.RecordEntry e = top.get(scoreIndexZeroBased);
        int rank = scoreIndexZeroBased + 1;
        int score = recordsStore.computeScore(e);
        int totalSeconds = (int) Math.floor(e.durationSeconds);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String when = COMPLETION_TIMESTAMP.format(
                Instant.ofEpochSecond(e.completedAtEpochSeconds).atZone(ZoneId.systemDefault()));
        // The damage weight comes from the store and is shown to one decimal place in the
        // formulas.
        float w = recordsStore.getScoreDamageWeight();
        // The denominator is time plus the damage count (clamped at 0) times the weight, plus
        // 0.001 so it is never zero. For example, 90 s, 5 cells and weight 2.0 give 100.001, so
        // time is about 90% and damage about 10%.
        double denom = e.durationSeconds + Math.max(0, e.damageTiles) * w + 0.001;
        double timePart = e.durationSeconds / denom;
        double dmgPart = (Math.max(0, e.damageTiles) * w) / denom;

        left.add(new Label("Rank #" + rank, style)).left().padBottom(ui.recordRowPadBottom).row();
        left.add(new Label("Score: " + score, style)).left().padBottom(ui.recordRowPadBottom).row();
        left.add(new Label(String.format(Locale.US, "Time: %d:%02d", minutes, seconds), style)).left()
                .padBottom(ui.recordRowPadBottom).row();
        left.add(new Label("Damage cells: " + e.damageTiles, style)).left()
                .padBottom(ui.recordRowPadBottom).row();
        // A smaller pad keeps the timestamp close under its heading.
        left.add(new Label("Finished:", style)).left().padBottom(2f).row();
        left.add(new Label("  " + when, style)).left().padBottom(ui.recordRowPadBottom).row();

        // Score formula as stacked fractions
        right.add(new Label("Score Breakdown:", style)).left().row();

        // 1,000,000 / (time + weight * damage_cells)
        addFractionBlock(right, style, "1,000,000", String.format(Locale.US, "(time + %.1f * damage_cells)", w), 2f);

        // Same formula with this run's values filled in
        addFractionBlock(right, style, "1,000,000",
                String.format(Locale.US, "(%.1f + %.1f * %d)", e.durationSeconds, w, Math.max(0, e.damageTiles)),
                ui.recordRowPadBottom);

        // One line-height of spacing
        float lineSkip = labelFont.getLineHeight();
        // An empty row one font line tall, used as a spacer.
        right.add().height(lineSkip).row();

        // Breakdown
        right.add(new Label("% of denominator from", style)).left().padBottom(2f).row();
        // %.0f rounds each share to a whole percent.
        right.add(new Label(String.format(Locale.US, "time: %.0f%%", 100.0 * timePart), style)).left()
                .padBottom(ui.recordRowPadBottom).row();
        right.add(new Label("% of denominator from", style)).left().padBottom(2f).row();
        right.add(new Label(String.format(Locale.US, "damage cells: %.0f%%", 100.0 * dmgPart), style))
                .left().padBottom(ui.recordRowPadBottom).row();
    }

    private void addFractionBlock(Table parent, Label.LabelStyle style, String numerator, String denominator,
            float padBottom) {
        // Measure both text widths to make a tight-fitting fraction line
        com.badlogic.gdx.graphics.g2d.GlyphLayout numLayout = new com.badlogic.gdx.graphics.g2d.GlyphLayout(
                style.font, numerator);
        com.badlogic.gdx.graphics.g2d.GlyphLayout denLayout = new com.badlogic.gdx.graphics.g2d.GlyphLayout(
                style.font, denominator);

        // The fraction is as wide as its wider text, and the narrower text is centered within that
        // width.
        float maxW = Math.max(numLayout.width, denLayout.width);
        float ruleH = 2f;

        com.badlogic.gdx.scenes.scene2d.ui.Image rule = new com.badlogic.gdx.scenes.scene2d.ui.Image(
                new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(
                        new TextureRegion(underlineTexture)));
        // stretch scales the one-pixel texture to fill the maxW by 2 cell.
        rule.setScaling(com.badlogic.gdx.utils.Scaling.stretch);

        Table frac = new Table();
        frac.left().top();
        // All three cells share maxW, so numerator, rule and denominator center on the same axis.
        frac.add(new Label(numerator, style)).width(maxW).padBottom(3f).center().row();
        frac.add(rule).size(maxW, ruleH).padBottom(3f).center().row();
        frac.add(new Label(denominator, style)).width(maxW).center().row();
        parent.add(frac).left().padBottom(padBottom).row();
    }

    @Override
    public void show() {
        labelFont.getData().setScale(constants.labelFontScale);
        soundController.startMainMenuMusic();
        // Routes input to this screen's stage. hide clears it again.
        Gdx.input.setInputProcessor(stage);

        // Reset animation & flip states on return to this screen
        isAnimating = false;
        animStateTime = 0f;
        coverFlipImage.setVisible(false);
        isPageFlipping = false;
        pageFlipStateTime = 0f;
        if (pageFlipImage != null) {
            pageFlipImage.setVisible(false);
        }

        // Every visit starts on the Top Scores page, rebuilt from the store's current data.
        showPage(0);
    }

    @Override
    public void render(float dt) {
        // Clears to black, so FitViewport's letterbox bars are black.
        ScreenUtils.clear(0f, 0f, 0f, 1f);
        // The candle timer always advances, even while a flip is playing.
        candleStateTime += dt;

        // Update Candle
        candleImage.setDrawable(new TextureRegionDrawable(candleAnimation.getKeyFrame(candleStateTime)));

        // Update Cover Flip Animation (return to main menu)
        if (isAnimating) {
            animStateTime += dt;
            coverFlipImage.setDrawable(new TextureRegionDrawable(coverFlipAnimation.getKeyFrame(animStateTime)));

            // After the last frame, render hands off to the screen manager. show clears the flag
            // when the screen returns.
            if (coverFlipAnimation.isAnimationFinished(animStateTime)) {
                screenManager.goToMainMenu();
            }
        }

        // The null check matches the constructor, where the page flip exists only when its atlas
        // is configured.
        if (isPageFlipping && pageFlipImage != null) {
            pageFlipStateTime += dt;
            pageFlipImage.setDrawable(
                    new TextureRegionDrawable(pageFlipAnimation.getKeyFrame(pageFlipStateTime)));
            if (pageFlipAnimation.isAnimationFinished(pageFlipStateTime)) {
                isPageFlipping = false;
                pageFlipImage.setVisible(false);
                // The image is hidden before the switch so the new page shows as the flip ends.
                // showPage's clamp covers a target beyond the store's current page count.
                showPage(nextPageTarget);
            }
        }

        // act runs the listeners' queued actions before draw renders the frame.
        stage.act(dt);
        stage.draw();
    }

    /**
     * true recenters the camera, so the book stays centered when the window is resized.
     */
    @Override public void resize(int width, int height) { stage.getViewport().update(width, height, true); }
    /**
     * Releases input so this stage gets no clicks while another screen is shown.
     */
    @Override public void hide() { Gdx.input.setInputProcessor(null); }
    @Override public void pause() {}
    @Override public void resume() {}
    /**
     * Frees only what this screen created. Fonts, atlases and the background come from Assets and
     * are not disposed here.
     */
    @Override public void dispose() {
        stage.dispose();
        underlineTexture.dispose();
    }
}
