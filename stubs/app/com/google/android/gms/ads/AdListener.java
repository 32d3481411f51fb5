// Stand-in for Google Mobile Ads' AdListener: callbacks an app may override; with no ads here none is called.
package com.google.android.gms.ads;

/**
 * Only onAdClosed is here; the library's AdListener has more callbacks.
 */
public class AdListener {
    public void onAdClosed() {
    }
}
