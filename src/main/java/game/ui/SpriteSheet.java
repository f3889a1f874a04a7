/*
 * Loads a packed sprite sheet. A binary index, name.csc, describes textures name0.png, name1.png
 * and so on with their sub-regions, and findRegion looks regions up by numeric id. dispose
 * releases every texture and nulls the array.
 */
package game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.DataInputStream;

public class SpriteSheet {

	private Texture[] textures;
	private int[] regionIds;
	private TextureRegion[] regions;

	
	public SpriteSheet(String name) {
		loadSheet(name);
	}

	private void loadSheet(String name) {
		DataInputStream dis = null;

		try {
			dis = new DataInputStream(GameUtil.openAsset(name + ".csc"));
			
			// The header is an ignored short, then the texture count, then the total region count,
			// read in DataInputStream's big-endian order.
			dis.readShort();
			short textureNum = dis.readShort();
			textures = new Texture[textureNum];
			short regionNum = dis.readShort();
			regions = new TextureRegion[regionNum];
			regionIds = new int[regionNum];
			int sIdx = 0;
			for (int i = 0; i < textureNum; i++) {
				String textName = name + i + ".png";
				textures[i] = new Texture(textName);
				textures[i].setFilter(TextureFilter.Linear, TextureFilter.Linear);
				// For each texture, a region count follows, then id, x, y, width and height for
				// each region. Regions from all textures fill one flat array in file order.
				short textureRegionNum = dis.readShort();
				for (int j = 0; j < textureRegionNum; j++) {
					short id = dis.readShort();
					System.out.println("id:"+id);
					short regionX = dis.readShort();
					short regionY = dis.readShort();
					short regionW = dis.readShort();
					short regionH = dis.readShort();
					System.out.println("\tx:"+regionX+" y:"+regionY+" w:"+regionW+" h:"+regionH);
					regionIds[sIdx] = id;
					regions[sIdx] = new TextureRegion(textures[i], regionX,
							regionY, regionW, regionH);
					sIdx++;
				}
			}
			System.out.println("export sucess");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Linear search: the first matching id wins, and an unknown id gives null.
	 */
	public TextureRegion findRegion(int id){
		for(int i=0;i< regionIds.length;i++){
			if(regionIds[i]==id){
				return regions[i];
			}
		}
		return null;
	}
	
	public void dispose() {
		for(int i=0;i<textures.length;i++){
			textures[i].dispose();
		}
		textures =null;
	}
}
