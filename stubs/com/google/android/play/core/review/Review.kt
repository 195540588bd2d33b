// Stand-in for Play in-app review (not rebuilt): there is no Play Store here, so every review
// request completes unsuccessfully.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context

class ReviewInfo private constructor()

class Task<T> internal constructor(val result: T?, val exception: Exception?) {
    val isSuccessful get() = exception == null

    /**
     * Runs the listener synchronously before returning, where Play's task runs it on the main
     * thread.
     */
    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> {
        listener(this)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        exception?.let(listener)
        return this
    }
}

class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Task(null, IllegalStateException("Play Store not available"))

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo?): Task<Void?> =
        Task(null, IllegalStateException("Play Store not available"))
}

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context) = ReviewManager()
}
