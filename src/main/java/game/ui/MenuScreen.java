/*
 * Shows the main menu, drawing a shared background, falling snow, rotating sparkle rays, the
 * title, four buttons and a sound toggle through one SpriteBatch each frame. Touch down and drag
 * record the rectangle under the finger as hoveredButton, and touch up acts only if the release is
 * still inside that same rectangle. The first three buttons pick save slot 0, 1 or 2 and open a
 * new LevelMapScreen, the fourth exits, and the sound rectangle toggles sound. The constructor
 * makes this screen the input processor, so creating it takes input over from the previous screen.
 */
package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import app.game.SaveData;
import app.game.SoundManager;

public class MenuScreen implements InputProcessor, Screen {
	private Game game;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private AtlasRegion[] menuRegions;
	private SpriteSheet uiSheet;
	private TextureRegion uiRegionLeft;
	private TextureRegion uiRegionRight;
	/**
	 * Fixed virtual size in world units; the camera and the snow use it, so every position below
	 * is in this 480 by 800 space whatever the display size.
	 */
	private final int viewWidth;
	private final int viewHeight;
	private int resizeHeight;
	private Vector3 touchPoint = new Vector3();
	private SnowEffect snow;
	private List<Sprite> sparkles = new ArrayList<>();
	private AtlasRegion titleRegion;
	private AtlasRegion[] buttonRegions;
	private AtlasRegion selectRegion;
	private AtlasRegion musicRegion;
	private AtlasRegion offRegion;
	
	
	/**
	 * Index i matches buttonRegions[i] and case i in touchUp, so reordering the regions changes
	 * which action a button fires.
	 */
	private Rectangle[] buttonRects;// contains clickable button areas
	private Rectangle soundRect;
	/**
	 * Holds one of the rectangles above, not a copy; touchUp compares it by reference with
	 * soundRect and each buttonRects entry.
	 */
	private Rectangle hoveredButton;

	public MenuScreen(Game game) {
		this.viewWidth = 480;
		this.viewHeight = 800;
		snow = new SnowEffect(80, viewWidth, viewHeight);
		this.game = game;
		camera = new OrthographicCamera(viewWidth, viewHeight);
		// Centring the camera on half the view maps world (0,0) to the bottom-left corner, so
		// unprojected touches have y growing upward.
		camera.position.set(viewWidth / 2f, viewHeight / 2f, 0);
		batch = new SpriteBatch();
		// read main menu assets
		TextureAtlas ta = Assets.getAtlas();
		// get background parts
		menuRegions = new AtlasRegion[5];
		for (int i = 0; i < menuRegions.length; i++)
			menuRegions[i] = ta.findRegion("m" + i);
		// load ui sprite sheet
		uiSheet = new SpriteSheet("data/ta/ui");
		uiRegionLeft = uiSheet.findRegion(0);
		uiRegionRight = uiSheet.findRegion(1);
		titleRegion = ta.findRegion("menu");
		// get menu items
		buttonRegions = new AtlasRegion[4];
		for (int i = 0; i < buttonRegions.length; i++)
			buttonRegions[i] = ta.findRegion("menu" + (i + 1));
		// get selection region
		selectRegion = Assets.commonAtlas.findRegion("sel");
		musicRegion = ta.findRegion("music");
		offRegion = ta.findRegion("off");
		// set clickable areas
		soundRect = new Rectangle(0, 0, 64, 64);
		buttonRects = new Rectangle[buttonRegions.length];
		for (int i = 0; i < buttonRegions.length; i++) {
			int width = buttonRegions[i].getRegionWidth() + 60;
			int height = buttonRegions[i].getRegionHeight() + 26;
			// Each hit area is the button image plus 60 wide and 26 tall, centred across the view
			// then shifted 9 right, with rows stepping 80 down from y 376. E.g. a 200-wide image
			// gives width 260 and x (480 - 260 >> 1) + 9 = 119; the subtraction binds before the
			// shift.
			buttonRects[i] = new Rectangle((viewWidth - width >> 1) + 9, 376 - i * 80, width, height);
		}
		createSparkles();
		
		Gdx.input.setCatchBackKey(true);
		// Setting the processor replaces any earlier one, such as the level map's multiplexer.
		Gdx.input.setInputProcessor(this);
	}

	private void createSparkles() {
		// create lines coming out from center
		sparkles.clear();
		for (int i = 0; i < 20; i++) {
			Sprite sprite = new Sprite(Assets.ui.findRegion(10));
			// Origin at the left middle makes each ray pivot about its inner end at (240, 533);
			// the 20 rays start 18 degrees apart.
			sprite.setOrigin(0, sprite.getHeight() / 2);
			sprite.rotate(i * 360 / 20);
			sprite.setPosition(240, 533);
			sprite.setScale(1.5f, 0.9f);
			sparkles.add(sprite);
		}
	}

	/**
	 * Opens and closes the batch itself, so callers must call it outside begin and end; both
	 * screens here disable blending first, so the tiles overwrite rather than blend. Lays regs[2]
	 * and regs[3] side by side at y 216, with regs[0] and regs[1] above them.
	 */
	public static void drawBackground(SpriteBatch batch, AtlasRegion[] regs) {
		
		batch.begin();
		batch.draw(regs[2], 0,216);
		batch.draw(regs[3], regs[2].getRegionWidth(),216);
		batch.draw(regs[0], 0, 216 + regs[2].getRegionHeight());
		batch.draw(regs[1], regs[2].getRegionWidth(), 216 + regs[3].getRegionHeight());
		batch.end();
	}
	
	/**
	 * The sound rect is tested first, so it wins where it overlaps a button. hoveredButton ends
	 * null when nothing is hit.
	 */
	private void updateHover() {
		// check if mouse/check is over buttons/items
		float x = touchPoint.x;
		float y = touchPoint.y;
		if (soundRect.contains(x, y)) {
			hoveredButton = soundRect;
			return;
		}
		for (int i = 0; i < buttonRects.length; i++)
			if (buttonRects[i].contains(x, y)) {
				hoveredButton = buttonRects[i];
				return;
			}
		hoveredButton = null;
	}

	/**
	 * The sprite sheet and the batch are released before System.exit ends the process.
	 */
	private void exitGame() {
		dispose();
		System.exit(0);
	}

	public void drawScene(float delta) {
		GL20 gl = Gdx.gl;
		gl.glClearColor(1, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.disableBlending();
		drawBackground(batch, menuRegions);
		batch.enableBlending();
		batch.begin();
		// draw snow flakes
		snow.draw(batch);
		// draw bottom left part
		batch.draw(menuRegions[4], 0, 0);
		
		// draw sparkles
		for (int i = 0; i < sparkles.size(); i++) {
			// Rotation accumulates on the sprite at 6 degrees per second, and each ray is drawn at
			// 0.6 alpha.
			sparkles.get(i).rotate(delta * 6);
			sparkles.get(i).draw(batch, 0.6f);
		}
		
		// draw title
		batch.draw(titleRegion, 0, 0);
		// The highlight is drawn before the buttons so it sits behind them, 16 units larger on
		// every side.
		if (hoveredButton != null)
			batch.draw(selectRegion, hoveredButton.x - 16, hoveredButton.y - 16,
					hoveredButton.width + 32, hoveredButton.height + 32);
		// draw menu items
		for (int i = 0; i < buttonRegions.length; i++) {
			// find button position
			int w = buttonRegions[i].getRegionWidth();
			int h = buttonRegions[i].getRegionHeight();
			// Centres the image in its hit area; with the margins set in the constructor that is
			// 30 across and 13 up.
			float x = buttonRects[i].x + (buttonRects[i].getWidth() - w) / 2;
			float y = buttonRects[i].y + (buttonRects[i].getHeight() - h) / 2;
			batch.draw(buttonRegions[i], x, y);
		}
		// draw sound control
		batch.draw(musicRegion, 9, 6);
		// The off mark overlays the music icon only while sound is disabled.
		if (!SoundManager.soundEnabled)
			batch.draw(offRegion, 2, 2);

		batch.end();
	}

	public void updateSnow(float delta) {
		snow.update(delta);
	}
	
	/**
	 * The ui sprite sheet and the batch are released here.
	 */
	@Override
	public void dispose() {
		// unload the ui sprite sheet
		uiSheet.dispose();
		uiSheet = null;
		batch.dispose();
	}

	@Override
	public void hide() {
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// are we exiting game?
		if (keycode == Keys.BACK) {
			exitGame();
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
		updateSnow(delta);
		drawScene(delta);
	}

	@Override
	public void resize(int width, int height) {
		resizeHeight = height;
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
		// Converts screen pixels, with y downward, into the 480 by 800 world so they can be tested
		// against the rectangles.
		camera.unproject(touchPoint.set(screenX, screenY, 0));
		updateHover();
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		camera.unproject(touchPoint.set(screenX, screenY, 0));
		updateHover();
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		camera.unproject(touchPoint.set(screenX, screenY, 0));
		// select menu item?
		if (hoveredButton != null && hoveredButton.contains(touchPoint.x, touchPoint.y)) {
			// soundRect is the sound icon corner: releasing on it toggles sound instead.
			if (hoveredButton != soundRect) {
				// Finds the index of the hovered rectangle by reference to choose its action; the
				// break after the switch ends the search.
				for (int i = 0; i < buttonRects.length; i++)
					if (buttonRects[i] == hoveredButton) {
						switch (i) {
						case 0:
							// select save slot and open level map
							SaveData.setSlot(0);
							game.setScreen(new LevelMapScreen(game));
							break;
						case 1:
							SaveData.setSlot(1);
							game.setScreen(new LevelMapScreen(game));
							break;
						case 2:
							SaveData.setSlot(2);
							game.setScreen(new LevelMapScreen(game));
							break;
						case 3:
							// quit game
							exitGame();
							break;
						default:
							break;
						}
						break;
					}
			} else {
				// set sound on/off
				SoundManager.toggleSound();
			}
		}

		// Cleared on every release, so the highlight disappears even when the release missed the
		// button.
		hoveredButton = null;
		return true;
	}

}
