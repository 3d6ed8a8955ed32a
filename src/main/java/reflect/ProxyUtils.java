package reflect;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

/**
 * Utilities for working with proxies.
 */
public class ProxyUtils {

    /**
     * Builds a proxy implementing {@code implInterface} whose calls go to {@code impl}.
     *
     * @param implInterface The interface class to build.
     * @param impl The handler that receives the calls, or null.
     * @return A proxied instance of the interface, or null if {@code impl} is null.
     */
    public static <T> T newProxy(Class<T> implInterface, InvocationHandler impl) {
        if (impl == null) return null;

        ClassLoader loader = ProxyUtils.class.getClassLoader();
        // The proxy is defined in this class's loader, so implInterface must be visible from that
        // loader or creation fails.
        Object object = Proxy.newProxyInstance(loader, new Class<?>[] {implInterface}, impl);
        return implInterface.cast(object);
    }

    /**
     * Builds a handler that forwards calls to a wrapped object.
     *
     * @param wrapped The object to wrap the proxy around.
     * @return A handler for this object, or null if it is null.
     */
    public static InvocationHandler handlerFor(Object wrapped) {
        if (wrapped == null) return null;

        return new ReflectiveHandler(wrapped);
    }

    /**
     * Returns the concrete method for {@code proxied} from the {@code nextLoader}.
     *
     * @param proxied The method instance passed into the invoke method.
     * @param nextLoader The loader to load the next class from.
     * @return The resolved method from the loader.
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     */
    public static Method resolveMethod(Method proxied, ClassLoader nextLoader)
            throws ClassNotFoundException, NoSuchMethodException {
        // The declaring class is looked up by name in nextLoader and initialized, so a same-named
        // class from another loader can supply the method.
        Class<?> nextClass = Class.forName(proxied.getDeclaringClass().getName(),
                true, nextLoader);
        Class<?>[] params = proxied.getParameterTypes();
        // Only methods declared directly on that class are found; an inherited method throws
        // NoSuchMethodException.
        return nextClass.getDeclaredMethod(proxied.getName(), params);
    }

    /**
     * A proxy handler that uses reflection to invoke methods on a wrapped object.
     */
    private static class ReflectiveHandler implements InvocationHandler {

        /** The wrapped object. */
        private final Object impl;

        public ReflectiveHandler(Object impl) {
            this.impl = impl;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // Calls are resolved against the loader of the wrapped object's own class rather than
            // the interface's loader.
            ClassLoader nextLoader = impl.getClass().getClassLoader();
            try {
                // Resolve the method again through the new loader and pass the method to invoke.
                Method nextMethod = resolveMethod(method, nextLoader);
                return nextMethod.invoke(impl, args);
            } catch (InvocationTargetException ex) {
                // Rethrows the wrapped object's own exception so callers see it as if they had
                // called it directly.
                throw ex.getTargetException();
            } catch (ReflectiveOperationException ex) {
                // Lookup and access failures become unchecked because invoke callers only expect
                // what the interface declares.
                throw new RuntimeException("Reflection failed for method " + method, ex);
            }
        }
    }

    /**
     * Returns true if the collection of in-development flags contains the given flag. Also returns
     * true if the build is a development build and the flags contain the dev suffix.
     *
     * @param flags The collection of all flags.
     * @param flag The flag being queried.
     * @return True if the flag collection contains the given flag.
     */
    public static boolean isFlagEnabled(Collection<String> flags, String flag) {
        // A flag with the ":dev" suffix counts only on eng or userdebug builds; for "x" the entry
        // "x:dev" enables it there.
        return flags.contains(flag) || (isDebugBuild() && flags.contains(flag + ":dev"));
    }

    /**
     * @return True if the build type is eng or userdebug.
     */
    private static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
