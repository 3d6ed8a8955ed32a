// Stand-in for AppLovin MAX: the ad service can't be had here. An ad is only a handle that the
// listeners receive.
package com.applovin.mediation;

public interface MaxAd {
}
