// Stand-in for Google Mobile Ads (not rebuilt): the members the app calls, no network. Every
// load ends in onAdFailedToLoad with "failed to load", so no ad is ever shown.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "code: $code, message: $message, domain: $domain"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

fun noFill() = LoadAdError(3, "failed to load", "stand-in")

fun later(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
    open fun onAdOpened() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

open class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

open class AdRequest protected constructor(val networkExtras: Map<Class<*>, Bundle>) {
    open class Builder {
        protected val extras = HashMap<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle): Builder {
            extras[adapter] = bundle
            return this
        }
        open fun build() = AdRequest(extras)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * The height is fixed at 50 here, whereas Google Mobile Ads works out the adaptive height
         * from the device for the given width.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

object MobileAds {
    @JvmStatic
    @JvmOverloads
    fun initialize(context: Context, listener: ((Any?) -> Unit)? = null) {
        // The listener is called at once with null, whereas the real MobileAds.initialize hands
        // its completion listener an InitializationStatus.
        listener?.invoke(null)
    }
}

class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var muted = true
        fun setStartMuted(muted: Boolean): Builder {
            this.muted = muted
            return this
        }
        fun build() = VideoOptions(muted)
    }
}

class VideoController {
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    open class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }
}

class AdLoader private constructor(private val listener: AdListener?) {
    fun loadAd(request: AdRequest) {
        later { listener?.onAdFailedToLoad(noFill()) }
    }

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null
        fun forNativeAd(onLoaded: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener) = this
        fun withNativeAdOptions(options: com.google.android.gms.ads.nativead.NativeAdOptions) = this
        fun withAdListener(listener: AdListener): Builder {
            this.listener = listener
            return this
        }
        fun build() = AdLoader(listener)
    }
}
