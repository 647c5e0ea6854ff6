// Stand-in for Google Mobile Ads' native ad formats (an ad service, not rebuilt here): no native ad
// ever loads, so nothing creates a UnifiedNativeAd.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.VideoOptions

abstract class UnifiedNativeAd {
    abstract val headline: String?
    abstract fun destroy()

    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun setVideoOptions(videoOptions: VideoOptions) = this
        fun build() = NativeAdOptions()
    }
}

class UnifiedNativeAdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var headlineView: View? = null

    /**
     * Does nothing here, whereas the SDK's view registers the ad with its asset views.
     */
    fun setNativeAd(ad: UnifiedNativeAd) {}
}
