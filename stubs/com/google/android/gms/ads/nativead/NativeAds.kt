// Stand-in for Google Mobile Ads' native ads (not rebuilt): no ad ever loads, so these only give
// the app's native-ad code and its layout something to compile and inflate against.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

class MediaContent(val videoController: VideoController) {
    fun hasVideoContent() = false
}

abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: Image?
    abstract val price: String?
    abstract val store: String?
    abstract val starRating: Double?
    abstract val advertiser: String?
    abstract val mediaContent: MediaContent?
    abstract fun destroy()

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class NativeAdOptions private constructor(val videoOptions: VideoOptions?) {
    class Builder {
        private var videoOptions: VideoOptions? = null
        fun setVideoOptions(options: VideoOptions): Builder {
            videoOptions = options
            return this
        }
        fun build() = NativeAdOptions(videoOptions)
    }
}
