package com.dalsafen.wachatrecovery.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalsafen.wachatrecovery.fragment.AudioFragment
import com.dalsafen.wachatrecovery.fragment.ChatFragment
import com.dalsafen.wachatrecovery.fragment.DocumentFragment
import com.dalsafen.wachatrecovery.fragment.FavouriteFragment
import com.dalsafen.wachatrecovery.fragment.StatusFragment
import com.dalsafen.wachatrecovery.fragment.VideoFragment
import com.dalsafen.wachatrecovery.fragment.VoiceFragment
import com.dalsafen.wachatrecovery.fragment.WAImageFragment

/**
 * Tab order follows the list. Position 0 is ChatFragment and position 7 is FavouriteFragment, and
 * getItemCount tracks the list size.
 */
class ViewPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    /**
     * These instances are built once with the adapter and name each tab's class. createFragment
     * hands back a new instance of that class each time, as the pager requires.
     */
    private val fragments = listOf(
        ChatFragment(),
        WAImageFragment(),
        VideoFragment(),
        AudioFragment(),
        StatusFragment(),
        DocumentFragment(),
        VoiceFragment(),
        FavouriteFragment()
    )

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment = (fragments[position] as Fragment).javaClass.getDeclaredConstructor().newInstance()

}
