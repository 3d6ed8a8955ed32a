/*
 * One static lookup of a system property. It gives null when the property is unset.
 */
package app.server;

/**
 * Where the app's requests go. The address is not part of the app: it comes from the Java system
 * property app.server.url, set by the start command (or a test) to the server in use.
 */
public class RequestCodes {
    public static String getUrl() {
        return System.getProperty("app.server.url");
    }
}
