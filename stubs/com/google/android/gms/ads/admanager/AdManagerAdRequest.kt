// Stand-in for Google Mobile Ads' Ad Manager request (not rebuilt).
package com.google.android.gms.ads.admanager

import android.os.Bundle
import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest private constructor(extras: Map<Class<*>, Bundle>) : AdRequest(extras) {
    class Builder : AdRequest.Builder() {
        override fun build() = AdManagerAdRequest(extras)
    }
}
