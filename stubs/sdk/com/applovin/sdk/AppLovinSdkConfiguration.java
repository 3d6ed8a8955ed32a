// Stand-in for the AppLovin SDK: the ad service can't be had here. The configuration holds
// nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
