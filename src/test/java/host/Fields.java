/*
 * Reflection helpers for tests. get and set reach a private field by name on an object or, when
 * given a Class, a static field; they look only at fields declared on that exact class, not its
 * superclasses. exitStatus runs an action under a temporary security manager that turns
 * System.exit into an exception, so the test JVM keeps running.
 */
package host;

import java.lang.reflect.Field;

/** Reads and writes the game's private state, and catches its exits. */
public final class Fields {

    public static Object get(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    public interface Action {
        void run() throws Exception;
    }

    /** The status the action exits with; the test JVM goes on. */
    public static int exitStatus(Action action) throws Exception {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the action, and the restore in
            // finally, from being blocked.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status travels in the message and is parsed back below.
                throw new SecurityException(Integer.toString(status));
            }
        });
        try {
            action.run();
        } catch (SecurityException exit) {
            return Integer.parseInt(exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Reached only when the action returned without calling exit.
        throw new AssertionError("the game did not exit");
    }
}
