// Stand-in for the device's OpenGL ES renderer, which the host (Robolectric) has not: a GL20 and
// GL10 that accept every call and draw nothing. Shaders compile and programs link, with no active
// attributes or uniforms; glCreate* and glGen* hand out fresh ids; all else answers 0.
package host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class GlStandIn implements InvocationHandler {
    private int nextId = 1;

    public static Object create() {
        return Proxy.newProxyInstance(GlStandIn.class.getClassLoader(),
                new Class<?>[] {GL20.class, GL10.class}, new GlStandIn());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (type == String.class) {
            // Info logs and extension lists get this same text, unlike a real driver.
            return "OpenGL ES 2.0";
        }
        if (name.equals("glGetShaderiv") && (Integer) args[1] == GL20.GL_COMPILE_STATUS
                || name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS) {
            ((IntBuffer) args[2]).put(0, 1);
            return null;
        }
        // Buffer-filling glGen calls return void, fall through and leave the buffer unwritten,
        // unlike real GL.
        if (name.startsWith("glCreate") || name.startsWith("glGen") && type == int.class) {
            return nextId++;
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
