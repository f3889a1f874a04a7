/*
 * create starts the app in a fixed order and then uses setScreen to hand control to the menu.
 * Later screens change through setScreen in the same way, and startLevel is the way into play.
 */
package game.ui;

import app.game.GameScreen;
import app.game.SaveData;
import app.game.SoundManager;

/**
 * The application: loads the save data, the assets and the sounds, then shows the main menu.
 */
public class Game extends com.badlogic.gdx.Game {

	@Override
	public void create() {
		// MainActivity has set SaveData.context before the view, and so this game, started.
		SaveData.init();
		// SaveData.init must come first, because every later SaveData read uses the preferences it
		// opens.
		Assets.load();
		SoundManager.loadSounds();
		setScreen(new MenuScreen(this));
	}

	/**
	 * Plays the level chosen on the level map, which it stores in SaveData.selectedLevel.
	 */
	public void startLevel() {
		SaveData.currentLevel = SaveData.selectedLevel;
		// A new GameScreen is built on every start, so a replay begins from fresh state with
		// currentLevel set just before.
		setScreen(new GameScreen(this));
	}
}
