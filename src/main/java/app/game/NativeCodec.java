/*
 * Loads a native library when the class initializes and declares one native method that returns
 * bytes.
 */
package app.game;

import android.content.Context;

public class NativeCodec {
	static {
		System.loadLibrary("hello-jni");
	}

	public final native byte[] d(Context context, int resId);
}
