// Stand-in for Google Mobile Ads' InitializationStatus (no member read).
package com.google.android.gms.ads.initialization;

/**
 * Declares no getAdapterStatusMap(), unlike Google's InitializationStatus.
 */
public interface InitializationStatus {
}
