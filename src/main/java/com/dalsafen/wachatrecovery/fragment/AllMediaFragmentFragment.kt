/*
 * Hosts a bottom navigation bar whose tabs swap media-list fragments (images, audio, video, voice,
 * documents) into the activity's fragment_container. Each tab selection builds a new fragment
 * instance and replaces the current one through the activity's fragment manager, and refreshData
 * returns to the images tab.
 */
package com.dalsafen.wachatrecovery.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalsafen.wachatrecovery.Interfaces.Refreshable
import com.dalsafen.wachatrecovery.R

class AllMediaFragmentFragment : Fragment(),Refreshable {
    private var bottomNavigationView: BottomNavigationView? = null
    private lateinit var viewPager: ViewPager2

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView =
            inflater.inflate(R.layout.fragment_all_media_fragment, container, false)

        bottomNavigationView = rootView.findViewById(R.id.bottomNavigationView)

        // Only on first creation, because after recreation the fragment manager restores whichever
        // fragment was last shown.
        if (savedInstanceState == null) {
            loadFragment(WAImageFragment())
        }

        bottomNavigationView!!.setOnNavigationItemSelectedListener { item ->
            val selectedFragment: Fragment? = when (item.itemId) {
                R.id.nav_images -> WAImageFragment()
                R.id.nav_audio -> AudioFragment()
                R.id.nav_video -> VideoFragment()
                R.id.nav_voice -> VoiceFragment()
                R.id.nav_doc -> DocumentFragment()
                else -> null
            }
            // The returned Boolean tells the navigation bar whether to mark the tapped item
            // selected, so an unknown item id yields null and false.
            loadFragment(selectedFragment)
        }

        return rootView
    }

    private fun loadFragment(fragment: Fragment?): Boolean {
        fragment?.let {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, it)
                .commit()
            return true
        }
        return false
    }

    override fun refreshData() {
        // Reset to the images tab if the view has been created
        bottomNavigationView?.let {
            it.selectedItemId = R.id.nav_images
            loadFragment(WAImageFragment())
        }
    }
}
