/*
 * One intro page's texts and drawable resource id; an image of 0 shows no picture.
 */
package com.dalsafen.wachatrecovery.tutorial

class OnBoardingItem {
    var title: String? = null
    var subtitle: String? = null
    var description: String? = null
    var image: Int = 0
}
