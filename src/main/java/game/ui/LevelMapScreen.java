package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;

import app.game.SaveData;
import app.game.SoundManager;

/**
 * Level selection screen: 72 levels, 4 columns by 4 rows per panel, one panel per 480 px page,
 * scrolled sideways by drag or fling. offsetX is 0 on the first page and -480 times the page index
 * on the others.
 */
public class LevelMapScreen implements InputProcessor, Screen {
	private Game game;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private AtlasRegion[] bgRegions;
	private AtlasRegion[] panelRegions;
	private AtlasRegion[] tileRegions;
	private AtlasRegion levelRegion;
	private AtlasRegion lockedRegion;
	private AtlasRegion starFilled;
	private AtlasRegion starEmpty;
	private int[] levelBest;
	private int[] levelStars;// array of stars for each level
	private int columns = 4;
	private int panelWidth = 448;
	private int panelHeight = 515;
	private Vector3 tmpPoint = new Vector3();
	private int minOffsetX;
	private int offsetX;
	private int leftMargin;
	private int topMargin;
	int pageCount;
	int currentPage;
	int targetPage;
	private int levelsPerPage = 16;
	private int maxLevels;
	private int screenWidth = 480;
	private int screenHeight = 800;
	private int pressedLevel = -1;// level in which finger is tapping
	private int hoveredLevel = -1;
	private AtlasRegion selectRegion;
	private int cellWidth = 98;// the width of one level, plus any
								// padding
	private int cellHeight = 110;
	private int gridPadX = 36;
	private int gridPadY = 48;
	private AtlasRegion backRegion;
	/** is the finger currently moving the panel? */
	boolean touching;
	int scrollSpeed;
	private boolean dragged;
	private boolean backHighlighted;
	private float touchStartX;
	private int dragStartOffset;
	private Font font;
	private SnowEffect snow;
	private AtlasRegion signRegion;
	private Entity subScreen;

	public LevelMapScreen(Game game) {
		this.game = game;
		// Levels above maxLevels draw locked and cannot be started. The cap of 72 matches the
		// number of cells drawn.
		maxLevels = Math.min(72, SaveData.getUnlocked());// total levels
		camera = new OrthographicCamera(screenWidth, screenHeight);
		camera.position.set(screenWidth / 2, screenHeight / 2, 0);
		batch = new SpriteBatch();
		loadAssets();

		InputMultiplexer multiplexer = new InputMultiplexer();
		// this is used to respond to move level map
		// gestures
		multiplexer.addProcessor(new GestureDetector(new LevelFlingListener(this)));
		// The gesture detector is added first, so it sees each event before this screen. Its fling
		// handler takes over scrolling by clearing touching.
		multiplexer.addProcessor(this);
		// Catching BACK routes the key to keyUp and goBack.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(multiplexer);
	}

	/**
	 * Maps a camera-space point to a 1-based level number, or -1 outside a level box. With offsetX
	 * 0, the point (100, 600) gives x 100-16-36 = 48 and y (800-600)-142-48 = 10. That is column
	 * 0, row 0, level 1, provided the box is at least 49 by 11 px.
	 */
	private int levelAt(float x, float y) {
		// Camera y grows upward while rows count down from the panel top, so y is flipped first.
		y = screenHeight - y;

		x -= leftMargin + offsetX;// adjust x coordinate relative to panel
									// position
		y -= topMargin;

		// find page of touched level
		int page = (int) (x / screenWidth);
		// don't go further if touching outside a page
		if (page < 0 || page >= pageCount)
			return -1;
		// adjust x relative to grid top-left corner
		x -= gridPadX;
		y -= gridPadY;

		x -= page * screenWidth;
		int col = (int) Math.floor(x / cellWidth);
		int row = (int) Math.floor(y / cellHeight);

		// finger not touching valid column/row
		if (col < 0 || row < 0 || col >= columns || row >= levelsPerPage / columns)
			return -1;

		// find excess touch x,y coordinates
		x -= cellWidth * col;
		y -= cellHeight * row;
		// Each 98 by 110 cell includes padding, and touches in that padding miss.
		if (x >= levelRegion.getRegionWidth() || y >= levelRegion.getRegionHeight())
			return -1;

		return page * levelsPerPage + columns * row + col + 1;
	}

	/**
	 * Past either end, the panel moves only half the overshoot, giving an elastic edge. With five
	 * pages minOffsetX is -1920: a request of 40 gives 20, and -2000 gives -1960.
	 */
	private void setScrollOffset(int newOffset) {
		// elastic scrolling effect
		offsetX = newOffset;
		// for left
		if (offsetX > 0) {
			offsetX = offsetX / 2;
		}// for right
		else if (offsetX < minOffsetX) {
			offsetX = offsetX + (minOffsetX - offsetX) / 2;
		}
	}

	private void drawLevelCell(int x, int y, int level) {
		// draw border
		if (level == hoveredLevel) {
			batch.draw(selectRegion, x - 32, y - 32, levelRegion.getRegionWidth() + 64,
					levelRegion.getRegionHeight() + 64);
		}

		// draw level box for locked/unlocked levels
		AtlasRegion region = level <= maxLevels ? levelRegion : lockedRegion;
		batch.draw(region, x, y);
		if (level <= maxLevels) {
			// draw level numbers, we assume width of one cell is 98 
			int digitWidth = 17;// width of each digit in the font
			// Roughly centers up to three 17 px digits around x + 40.
			if (level > 9)
				digitWidth = 34;
			if (level > 99)
				digitWidth = 51;
			font.drawNumber(batch, level, x + 40 - digitWidth / 2, y + 27,
					17);
			// find number of stars for this level
			int stars = 0;
			if (level - 1 < levelStars.length)
				stars = levelStars[level - 1];
			// draw level stars
			int drawX = x + 7;
			// There are always three star slots, 20 px apart; counts above three fill all of them.
			for (int i = 0; i < 3; i++) {
				batch.draw(i < stars ? starFilled : starEmpty, drawX,
						y + 2);
				drawX += 20;
			}
		}
	}

	/**
	 * The back zone is the 68 by 68 corner at the camera origin. Only touchUp passes goesBack, so
	 * pressing or dragging there only highlights it.
	 */
	private void updateBackZone(boolean goesBack) {
		backHighlighted = false;
		// check if mouse/check is over back button
		if (tmpPoint.x < 68 && tmpPoint.y < 68) {
			backHighlighted = true;
			if (goesBack)
				goBack();
		}
	}

	private void drawPages() {
		int level = 1;
		// Page dots are 30 px apart and centered, at x 180 to 300 with five pages. The current dot
		// draws at full size, the others at 14 px.
		for (int i = 0; i < pageCount; i++) {
			// draw page selection sign
			int signX = (screenWidth - 30 * (pageCount - 1)) / 2
					+ i * 30;
			int signY = topMargin - 36;
			if (i == currentPage)
				batch.draw(signRegion, signX - 12, signY - 12);
			else
				batch.draw(signRegion, signX - 7, signY - 7, 14, 14);

			// Numbering stops after level 72, so the last page is partly empty.
			int px = leftMargin + offsetX + screenWidth * i;
			// The panel is nine pieces: f8 stretched inside a 32 px border, f2/f5/f3 along the
			// bottom, f0/f4/f1 along the top, and f6 and f7 on the sides.
			int py = topMargin;
			// skip pages that are off screen
			if (px > screenWidth || px + panelWidth < 0) {
				// level must still advance past a skipped page so later pages keep their numbers.
				level += levelsPerPage;
				continue;
			}

			// draw panel background
			batch.draw(panelRegions[8], px + 32, py + 32, panelWidth - 64,
					panelHeight - 64);
			// bottom row
			batch.draw(panelRegions[2], px, py);
			batch.draw(panelRegions[5], px + panelRegions[2].getRegionWidth(), py);
			batch.draw(panelRegions[3],
					px + panelRegions[2].getRegionWidth() + panelRegions[5].getRegionWidth(),
					py);
			// top row
			batch.draw(panelRegions[0], px, py + panelHeight - panelRegions[0].getRegionHeight());
			batch.draw(panelRegions[4], px + panelRegions[0].getRegionWidth(),
					py + panelHeight - panelRegions[4].getRegionHeight());
			batch.draw(panelRegions[1],
					px + panelRegions[0].getRegionWidth() + panelRegions[4].getRegionWidth(),
					py + panelHeight - panelRegions[1].getRegionHeight());
			// draw left & right
			batch.draw(panelRegions[6], px, py + panelRegions[2].getRegionHeight());
			batch.draw(panelRegions[7], px + panelWidth - panelRegions[7].getRegionWidth(),
					py + panelRegions[3].getRegionHeight());
			// draw numbered buttons
			for (int l = 0; l < levelsPerPage && level <= 72; l++, level++) {
				// find position on screen
				int x = px + l % columns * cellWidth + gridPadX;
				// This is the top of the row, counting down from the panel top. The box is drawn
				// at y minus its height because the batch places regions by their bottom-left
				// corner.
				int y = screenHeight - topMargin - gridPadY - l / columns * cellHeight;
				// don't draw levels that aren't visible
				if (x >= screenWidth || x + levelRegion.getRegionWidth() <= 0)
					continue;
				drawLevelCell(x, y - levelRegion.getRegionHeight(), level);
			}
		}
	}

	private void loadAssets() {
		selectRegion = Assets.commonAtlas.findRegion("sel");
		signRegion = Assets.getAtlas().findRegion("sign");
		// get background parts
		panelRegions = new AtlasRegion[9];
		for (int i = 0; i < panelRegions.length; i++)
			panelRegions[i] = Assets.getAtlas().findRegion("f" + i);

		// Shift binds looser than minus, so this is (480 - 448) / 2 = 16. topMargin is (800 - 515)
		// / 2 = 142.
		leftMargin = screenWidth - panelWidth >> 1;
		topMargin = screenHeight - panelHeight >> 1;

		// find page count
		pageCount = (72 / levelsPerPage + (72 % levelsPerPage == 0 ? 0 : 1));
		// find current page, we start at 0
		currentPage = targetPage = (SaveData.selectedLevel - 1)
				/ levelsPerPage;
		// pageCount rounds up: 72 levels of 16 make 5 pages, so minOffsetX is -1920. The map opens
		// on the page holding SaveData.selectedLevel, e.g. 20 gives page 1; 0 also gives page 0,
		// since integer division truncates toward zero.
		minOffsetX = -screenWidth * (pageCount - 1);
		offsetX = -currentPage * screenWidth;

		SoundManager.startMusic(2);

		// initialize snow effect
		snow = new SnowEffect(38, screenWidth, screenHeight);
		// initialize best scores
		levelBest = new int[maxLevels];
		// initialize level stars and load save data
		levelStars = new int[levelBest.length];
		// Both arrays are indexed by level - 1 and sized to maxLevels.
		for (int i = 0; i < levelBest.length; i++) {
			levelBest[i] = SaveData.getBest(i + 1);
			levelStars[i] = SaveData.getStars(i + 1);
		}
		// get panel background
		bgRegions = new AtlasRegion[5];
		for (int i = 0; i < bgRegions.length; i++)
			bgRegions[i] = Assets.getAtlas().findRegion("m" + i);
		// get panel parts
		tileRegions = new AtlasRegion[6];
		for (int i = 0; i < tileRegions.length; i++)
			tileRegions[i] = Assets.getAtlas().findRegion("t" + i);
		// get back button (arrow)
		backRegion = Assets.commonAtlas.findRegion("back");
		// get level boxes
		levelRegion = Assets.getAtlas().findRegion("level");
		lockedRegion = Assets.getAtlas().findRegion("level_lock");
		// get level stars
		starFilled = Assets.getAtlas().findRegion("star1");
		starEmpty = Assets.getAtlas().findRegion("star2");
		// load level font
		font = new Font("data/font0.fnt");
	}

	/**
	 * With no sub-screen, returns to the menu. Otherwise the sub-screen kind decides: 2 closes it,
	 * 1 returns to the menu, any other does nothing.
	 */
	public void goBack() {
		if (subScreen == null) {
			SoundManager.playSound(14);
			game.setScreen(new MenuScreen(game));
		} else {
			// tell auxiliary screen we need to go back
			int action = subScreen.getKind();
			if (action == 2)
				subScreen = null;
			else if (action == 1)
				game.setScreen(new MenuScreen(game));
		}
	}

	/**
	 * While no finger holds the panel, moves it by scrollSpeed until it passes the page position,
	 * then snaps exactly onto it. This goes through setScrollOffset, so it is damped past either
	 * end.
	 */
	public void update(float delta) {
		snow.update(delta);
		if (subScreen != null)
			subScreen.update(delta);

		if (touching)
			return;
		// update normal scrolling
		setScrollOffset((int) (offsetX + scrollSpeed * delta));

		if (targetPage != currentPage) {
			// did we scroll enough horizontally to change current page?
			if (currentPage < targetPage) {
				// Moving to a higher page lowers offsetX, so the switch happens once it drops
				// below the target's offset.
				if (offsetX < -targetPage * screenWidth) {
					scrollSpeed = 0;
					currentPage = targetPage;
					offsetX = -currentPage * screenWidth;
				}
			} else if (offsetX > -targetPage * screenWidth) {
				scrollSpeed = 0;
				currentPage = targetPage;
				offsetX = -currentPage * screenWidth;
			}
		} else if (scrollSpeed < 0) {
			// if passed left side
			if (offsetX < -currentPage * screenWidth) {
				scrollSpeed = 0;
				// repostion over current level
				offsetX = -currentPage * screenWidth;
			}
		} else if (scrollSpeed > 0) {
			// if passed right side
			if (offsetX > -currentPage * screenWidth) {
				scrollSpeed = 0;
				// repostion over current level
				offsetX = -currentPage * screenWidth;
			}
		}
	}

	@Override
	public void dispose() {
		// unload all used assets from memory
		Assets.disposeAll();
		batch.dispose();
		font.dispose();
	}

	@Override
	public void hide() {
	}

	/**
	 * BACK is claimed on press but acted on in keyUp, so one press calls goBack once.
	 */
	@Override
	public boolean keyDown(int keycode) {
		// are we exiting level map?
		if (keycode == Keys.BACK)
			return true;
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// are we exiting level map?
		if (keycode == Keys.BACK) {
			// go back to main menu
			goBack();
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public void pause() {
	}

	@Override
	public void render(float delta) {
		update(delta);
		GL20 gl = Gdx.gl;
		gl.glClearColor(1, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// drawBackground begins and ends the batch itself, so it must run before begin(). Blending
		// is off for the opaque background.
		batch.disableBlending();
		MenuScreen.drawBackground(batch, bgRegions);
		batch.enableBlending();
		batch.begin();
		batch.draw(bgRegions[4], 0, 0);
		// bottom row
		batch.draw(tileRegions[3], 0, 0);
		batch.draw(tileRegions[4], tileRegions[3].getRegionWidth(), 0);
		batch.draw(tileRegions[5], tileRegions[3].getRegionWidth() + tileRegions[4].getRegionWidth(), 0);
		// top row
		batch.draw(tileRegions[0], 0, screenHeight - tileRegions[0].getRegionHeight());
		batch.draw(tileRegions[1], tileRegions[0].getRegionWidth(),
				screenHeight - tileRegions[1].getRegionHeight());
		batch.draw(tileRegions[2], tileRegions[0].getRegionWidth() + tileRegions[1].getRegionWidth(),
				screenHeight - tileRegions[2].getRegionHeight());

		// highlight back button
		if (backHighlighted)
			batch.draw(selectRegion, -12, -12, 112, 112);

		// draw falling snow
		snow.draw(batch);

		if (subScreen == null)
			drawPages();
		else {
			subScreen.draw(batch);
		}

		// draw back arrow over all other panels
		batch.draw(backRegion, 4, 0, 64, 69);
		batch.end();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void show() {
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Screen pixels have y down; unproject converts to the 480 by 800 camera space that all
		// hit tests use.
		camera.unproject(tmpPoint.set(screenX, screenY, 0));
		touchStartX = tmpPoint.x;
		// Drags are measured from this offset and x, so the panel follows the finger without
		// jumping.
		dragStartOffset = offsetX;
		touching = true;
		// A fling's release goes to the gesture detector, so touchUp may not have cleared this.
		dragged = false;

		hoveredLevel = pressedLevel = levelAt(tmpPoint.x, tmpPoint.y);
		updateBackZone(false);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		camera.unproject(tmpPoint.set(screenX, screenY, 0));
		// need to scroll panel?
		if (Math.abs(tmpPoint.x - touchStartX) > 8)
			dragged = true;
		// Movement under 8 px counts as a tap. Once past that, dragged stays set until touchUp.
		if (dragged)
			setScrollOffset((int) (dragStartOffset + tmpPoint.x - touchStartX));

		hoveredLevel = levelAt(tmpPoint.x, tmpPoint.y);
		updateBackZone(false);
		return true;// true to indicate the event is handled
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// The target changes only after dragging more than half a screen (240 px) past it, never
		// beyond the first or last page.
		camera.unproject(tmpPoint.set(screenX, screenY, 0));
		// calculate new page target
		if (offsetX < -targetPage * screenWidth) {
			// we are dragging panel left?
			if (targetPage < pageCount - 1 && offsetX < -targetPage * screenWidth
					- screenWidth / 2)
				targetPage++;
		} else {
			// we are draging panel right?
			if (offsetX > -targetPage * screenWidth && targetPage > 0
					&& offsetX > -targetPage * screenWidth + screenWidth / 2)
				targetPage--;
		}

		// snap panel position
		if (offsetX < -targetPage * screenWidth)
			scrollSpeed = Math.max(1792,
					(offsetX + targetPage * screenWidth) / 3);
		else if (offsetX > -targetPage * screenWidth)
			scrollSpeed = Math.min(-1792,
					(offsetX + targetPage * screenWidth) / 3);
		// This hands the offset to update, which snaps toward the target at 1792 px/s or more.
		touching = false;
		hoveredLevel = levelAt(tmpPoint.x, tmpPoint.y);

		// player tapped a (valid) level?
		if (!dragged && hoveredLevel == pressedLevel && hoveredLevel >= 1 && hoveredLevel <= maxLevels
				&& hoveredLevel <= 72) {
			// Reached only when press and release hit the same unlocked level with no drag.
			// selectedLevel is set to the chosen level before startLevel.
			SoundManager.playSound(14);
			// set level and start game
			SaveData.selectedLevel = hoveredLevel;
			game.startLevel();
		} else {
			hoveredLevel = -1;
			// A release outside a level may trigger the back button.
			updateBackZone(true);
		}
		dragged = false;

		pressedLevel = -1;
		return true;
	}

}
