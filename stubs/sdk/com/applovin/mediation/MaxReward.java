// Stand-in for AppLovin MAX: the ad service can't be had here. The reward carries no amount; the
// app reads its own amount from the server settings.
package com.applovin.mediation;

public interface MaxReward {
}
