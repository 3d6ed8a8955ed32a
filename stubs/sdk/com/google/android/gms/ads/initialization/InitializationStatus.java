// Stand-in for Google Mobile Ads: the ad service can't be had here. The status carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
