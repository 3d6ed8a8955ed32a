// Stand-in for AppLovin MAX: the ad service can't be had here. No error is ever reported.
package com.applovin.mediation;

public interface MaxError {
}
