// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): there is no ad server, so every
// load ends in onAdFailedToLoad with no fill, and no ad is ever shown.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

const val ERROR_CODE_NO_FILL = 3

private fun noFill() = LoadAdError(ERROR_CODE_NO_FILL, "No ad server: no fill.", "com.google.android.gms.ads")

class LoadAdError(val code: Int, val message: String, val domain: String)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class VideoOptions private constructor() {
    class Builder {
        fun setStartMuted(startMuted: Boolean) = this
        fun build() = VideoOptions()
    }
}

class AdLoader private constructor(private val adListener: AdListener?) {
    fun loadAd(request: AdRequest) {
        // The failure is reported at once, inside loadAd on the caller's thread, whereas the SDK
        // reports it later.
        adListener?.onAdFailedToLoad(noFill())
    }

    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null
        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = this
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun build() = AdLoader(adListener)
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) {
        adListener?.onAdFailedToLoad(noFill())
    }

    fun show() {}
}
