/*
 * Supplies the fragments for a ViewPager2, where positions 0 to 3 map to the chat, all-media,
 * favourite and status screens.
 */
package com.dalsafen.wachatrecovery.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dalsafen.wachatrecovery.fragment.AllMediaFragmentFragment
import com.dalsafen.wachatrecovery.fragment.ChatFragment
import com.dalsafen.wachatrecovery.fragment.FavouriteFragment
import com.dalsafen.wachatrecovery.fragment.StatusFragment

class MyPagerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    /**
     * Reports every id as not held.
     */
    override fun containsItem(itemId: Long): Boolean {
        return false
    }

    /**
     * Any other position falls back to a new ChatFragment.
     */
    override fun createFragment(position: Int): Fragment {
        when (position) {
            0 -> return ChatFragment()
            1 -> return AllMediaFragmentFragment()
            2 -> return FavouriteFragment()
            3 -> return StatusFragment()
        }
        return ChatFragment()
    }

    /**
     * With eight pages, positions 4 to 7 take the fallback and all show chat screens.
     */
    override fun getItemCount(): Int {
        return 8
    }
}
