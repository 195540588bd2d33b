// Stand-in for Google Mobile Ads' rewarded ads (not rebuilt): every load fails to load.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.noFill
import com.google.android.gms.ads.admanager.AdManagerAdRequest

abstract class RewardedAd {
    abstract fun setFullScreenContentCallback(callback: FullScreenContentCallback?)
    abstract fun show(activity: Activity, listener: OnUserEarnedRewardListener)

    fun interface OnUserEarnedRewardListener {
        // Gets an Int; the library passes a RewardItem.
        fun onUserEarnedReward(reward: Int)
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: RewardedAdLoadCallback) {
            // Fails synchronously, ignoring all arguments; the library loads asynchronously.
            callback.onAdFailedToLoad(noFill())
        }
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
