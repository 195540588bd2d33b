/*
 * Builds the tabs of a FragmentPagerAdapter, pairing each position with a title and a fragment.
 * When a page's fragment is created, getItem also writes that page's one-based number into
 * Constants.onClickOnTab, so the value tracks the page created most recently. The page count comes
 * from numCount rather than from the title array, so the count the caller sets must stay within
 * the eight titles.
 */
package com.dalsafen.wachatrecovery.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.fragment.AudioFragment
import com.dalsafen.wachatrecovery.fragment.ChatFragment
import com.dalsafen.wachatrecovery.fragment.DocumentFragment
import com.dalsafen.wachatrecovery.fragment.FavouriteFragment
import com.dalsafen.wachatrecovery.fragment.ImageFragment
import com.dalsafen.wachatrecovery.fragment.StatusFragment
import com.dalsafen.wachatrecovery.fragment.VideoFragment
import com.dalsafen.wachatrecovery.fragment.VoiceFragment
import com.dalsafen.wachatrecovery.utils.Constants

class PageAdapter(fm: FragmentManager, var numCount: Int) : FragmentPagerAdapter(
    fm
) {
    /**
     * With this constructor the count is 0, so no pages exist until numCount is raised.
     */
    constructor(fm: FragmentManager) : this(
        fm, 0
    )

    private val tabTitles = arrayOf("Chat", "Images", "Videos", "Audio", "Status","Favourite", "Document", "Voice")
    /**
     * Every slot gets the same share icon in init.
     */
    private val tabIcon = arrayOfNulls<Int>(8)
    private val tabcount = arrayOf(1, 2, 3, 4, 5, 6, 7, 8)

    init {
        for (i in tabTitles.indices) {
            tabIcon[i] = R.drawable.ic_share
        }
    }

    /**
     * Position must be 0 to 7; any other value makes the array lookup throw.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }

    override fun getItem(position: Int): Fragment {
        try {
            when (position) {
                0 -> {
                    // Each tab number is its position plus one; for example, position 3 stores 4
                    // and returns AudioFragment.
                    Constants.onClickOnTab = 1
                    return ChatFragment()
                }
                1->{
                    Constants.onClickOnTab =2
                    return ImageFragment()
                }
                2->{
                    Constants.onClickOnTab =3
                    return VideoFragment()
                }
                3->{
                    Constants.onClickOnTab =4
                    return AudioFragment()
                }
                4->{
                    Constants.onClickOnTab =5
                    return StatusFragment()
                }
                5 -> {
                    Constants.onClickOnTab = 6
                    return FavouriteFragment()
                }
                6->{
                    Constants.onClickOnTab =7
                    return DocumentFragment()
                }
                7->{
                    Constants.onClickOnTab =8
                    return VoiceFragment()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached for positions outside 0 to 7, or when a fragment constructor threw and its trace
        // was printed above.
        throw NullPointerException()
    }

    override fun getCount(): Int {
        return numCount
    }
}
