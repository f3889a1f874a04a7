/*
 * Returns the whole file at levels/<set>/<level>.lvl from the internal assets; for example, set 0,
 * level 3 reads levels/0/3.lvl.
 */
package app.game;

import com.badlogic.gdx.Gdx;

/**
 * Reads a level file, laid out as GameScreen.loadLevel describes, from the assets.
 */
public class LevelReader {

    public byte[] read(int set, int level) {
        return Gdx.files.internal("levels/" + set + "/" + level + ".lvl").readBytes();
    }
}
