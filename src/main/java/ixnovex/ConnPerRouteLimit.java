package ixnovex;

import cz.msebera.android.httpclient.conn.routing.HttpRoute;

/**
 * Callback that gives the connection limit for a route.
 */
@Deprecated
public interface ConnPerRouteLimit {

    /**
     * Gets the max number of allowed connections for the specified {@link HttpRoute}.
     *
     * @param route The connection route.
     * @return The connection limit value.
     */
    int getMaxPerRoute(HttpRoute route);

}
