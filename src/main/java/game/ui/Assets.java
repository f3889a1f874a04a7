/*
 * Static holders that load fills once and every screen then reads. load creates textures, so it
 * has to run while the GL context exists and before any screen uses these fields. disposeAll frees
 * the atlases, the sheet and the fonts.
 */
package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

/**
 * The assets that every screen shares: the main and common atlases, the ui sprite sheet and the
 * fonts. FloatingText picks fonts[type] for a ball type 0 to 4, and fonts[5] for bonus points.
 */
public class Assets {
	private static TextureAtlas atlas;
	public static TextureAtlas commonAtlas;
	public static SpriteSheet ui;
	public static Font[] fonts;
	public static AtlasRegion[] menuSheet;

	public static void load() {
		atlas = new TextureAtlas("data/main.atlas");
		commonAtlas = new TextureAtlas("data/common.atlas");
		ui = new SpriteSheet("data/ta/ui");
		fonts = new Font[6];
		for (int i = 0; i < fonts.length; i++)
			fonts[i] = new Font("data/font" + i + ".fnt");
		// menuSheet holds the main atlas's regions in the atlas's own order. They share the
		// atlas's textures, so disposing atlas covers them and no separate call is needed.
		menuSheet = atlas.getRegions().toArray(AtlasRegion.class);
	}

	public static TextureAtlas getAtlas() {
		return atlas;
	}

	public static Texture loadTexture(String path) {
		return new Texture(Gdx.files.internal(path));
	}

	public static void disposeAll() {
		atlas.dispose();
		commonAtlas.dispose();
		ui.dispose();
		for (int i = 0; i < fonts.length; i++)
			fonts[i].dispose();
	}
}
