package ixnovex;

import cz.msebera.android.httpclient.util.Args;
import java.util.concurrent.ConcurrentHashMap;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;

/**
 * Per-route connection limits with a default for routes that have no limit of their own.
 */
@Deprecated
public final class DefaultConnPerRouteLimit implements ConnPerRouteLimit{

    /**
     * Keys are looked up with HttpRoute equality, so a route equal to a stored one gets its limit
     * even if it is a different instance.
     */
    private final ConcurrentHashMap<HttpRoute, Integer> maxPerRoute;
    private volatile int defaultMaxPerRoute;

    /**
     * Creates the limits with the given default.
     *
     * @param defaultMaxPerRoute the default {@link HttpRoute} limit.
     */
    public DefaultConnPerRouteLimit(final int defaultMaxPerRoute) {
        super();
        this.maxPerRoute = new ConcurrentHashMap<>();
        setDefaultMaxPerRoute(defaultMaxPerRoute);
    }

    /**
     * Creates the limits with a default of 2.
     */
    public DefaultConnPerRouteLimit() {
        this(2);
    }

    @Override
    public int getMaxPerRoute(final HttpRoute route) {
        Args.notNull(route, "HTTP route");
        // A route with no entry falls back to the default; a stored value always wins over it.
        final Integer maxCount = this.maxPerRoute.get(route);
        if (maxCount != null) {
            return maxCount;
        }
        return this.defaultMaxPerRoute;
    }

    /**
     * Sets the default connection limit for any connection route.
     *
     * @param defaultMax the limit.
     */
    public void setDefaultMaxPerRoute(final int defaultMax) {
        // The default is checked through Args before it is stored, so a rejected value leaves the
        // old default in place.
        Args.positive(defaultMax, "Default max per route");
        this.defaultMaxPerRoute = defaultMax;
    }

    @Override
    public String toString() {
        return this.maxPerRoute.toString();
    }

}
