// Stand-in for the device's EGL, which the host (Robolectric) has not: a shadow of libGDX's
// AndroidGraphics whose check for OpenGL ES 2.0 answers yes, so that the activity starts.
package host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        // The real method asks EGL for an ES 2.0 config instead.
        return true;
    }
}
