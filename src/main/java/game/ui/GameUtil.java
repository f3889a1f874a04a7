/*
 * Holds game-wide static state (score, level, two grids and per-type counts) and small helpers
 * that share one Random and read assets as libGDX internal files.
 */
package game.ui;

import com.badlogic.gdx.Gdx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameUtil {

	public static int reservedHeight = 50;

	public static int score;

	public static int level;

	public static BallGrid gridA = new BallGrid();

	public static BallGrid gridB = new BallGrid();

	private static Random random = new Random();

	public static int[] counts = new int[5];

	public static float randomFloat() {
		return random.nextFloat();
	}

	public static int randomInt(int i) {
		return random.nextInt(i);
	}

	/**
	 * Inclusive at both ends: (3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5.
	 */
	public static int randomIntInRange(int min, int max) {
		return random.nextInt(max - min + 1) + min;
	}

	public static InputStream openAsset(String filepath) {
		return Gdx.files.internal(filepath).read();
	}

	/**
	 * True when both axis distances are strictly below dis, so it tests a square, not a circle.
	 */
	public static boolean isClose(double x0, double y0, double x1, double y1,
			int dis) {
		double disX = Math.abs(x0 - x1);
		double disY = Math.abs(y0 - y1);
		return disX < dis && disY < dis;
	}

	/**
	 * Greedy word wrap: sWidth is the width of the current line including a trailing space, and a
	 * word that would push it past w starts a new line. Every line keeps at least one word, so a
	 * word wider than w sits alone on its own line.
	 */
	public static String[] wrapText(String text, int w, Font font, int size) {
		float spacew = font.measure(" ", size);
		String[] words = text.split(" ");
		List<String> result = new ArrayList<String>();
		int lineStart = 0;
		int wordWidth = 0;
		int sWidth = 0;
		for (int i = 0; i < words.length; i++) {
			wordWidth = (int) (sWidth + font.measure(words[i], size));
			if (wordWidth > w && i > lineStart) {
				StringBuffer sb = new StringBuffer();
				for (int j = lineStart; j < i; j++) {
					if (j > lineStart) {
						sb.append(' ');
					}
					sb.append(words[j]);
				}
				result.add(sb.toString());
				// the word that did not fit starts the next line
				sWidth = (int) (font.measure(words[i], size) + spacew);
				lineStart = i;
			} else {
				sWidth = (int) (wordWidth + spacew);
			}
		}

		// Emits the words still pending as the final line.
		if (lineStart < words.length) {
			StringBuffer sb = new StringBuffer();
			for (int wIndex = lineStart; wIndex < words.length; wIndex++) {
				if (wIndex > lineStart) {
					sb.append(' ');
				}
				sb.append(words[wIndex]);
			}
			result.add(sb.toString());
		}

		return result.toArray(new String[result.size()]);
	}

	public static int randomIndex(int max) {
		return random.nextInt(max);
	}

}
