/*
 * Sets up the home screen: a toolbar with a drawer toggle, a drawer list whose row taps come back
 * to onItemClick, and a ViewPager2 of tabs named from the tab_titles array. On each page change
 * the fragment for that page is looked up by tag. When it is Refreshable and has a view, it is
 * told to reload, so a tab that was off screen shows current data when selected again. Drawer
 * positions map to other screens, sharing, a review request and the privacy page.
 */
package com.dalsafen.wachatrecovery.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.dalsafen.wachatrecovery.Interfaces.OnItemClickListener
import com.dalsafen.wachatrecovery.Interfaces.Refreshable
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.DrawerItemAdapter
import com.dalsafen.wachatrecovery.adapter.ViewPagerAdapter
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Home screen: the chat and media tabs, and a drawer to the other screens.
 */
class HomeActivity : AppCompatActivity(), OnItemClickListener {

    private lateinit var drawerLayout: DrawerLayout
    lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.app_name)

        drawerLayout = findViewById(R.id.drawerLayout)
        // The two string ids are the accessibility descriptions for opening and closing; syncState
        // then matches the toolbar icon to the drawer's current state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        // Passing this activity as the listener makes a row tap call onItemClick with that row's
        // index, so the row order in drawer_titles must match the positions handled there.
        findViewById<ListView>(R.id.drawerList).adapter = DrawerItemAdapter(
            this, resources.getStringArray(R.array.drawer_titles), resources.obtainTypedArray(R.array.drawer_icons), this
        )

        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = ViewPagerAdapter(this)
        val titles = resources.getStringArray(R.array.tab_titles)
        // Each tab takes its title by position, so tab_titles needs at least as many entries as
        // the adapter has pages, or titles[position] throws.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The tag "f" plus the position is how the page's fragment is found, as the tests
                // also do. A null result means the page has no fragment yet, and the view check
                // skips a fragment whose view is not created or is already destroyed.
                val page = supportFragmentManager.findFragmentByTag("f$position")
                if (page is Refreshable && page.view != null) page.refreshData()
            }
        })
    }

    override fun onItemClick(position: Int) {
        // The drawer closes before any action; position 2 and any unhandled position only close
        // it.
        drawerLayout.closeDrawer(GravityCompat.START)
        when (position) {
            0 -> startActivity(Intent(this, SettingActivity::class.java))
            1 -> startActivity(Intent(this, AboutActivity::class.java))
            // comeFrom "home" makes the intro finish at its end instead of moving on to the
            // permission screen.
            3 -> startActivity(Intent(this, IntroActivity::class.java).putExtra("comeFrom", "home"))
            4 -> Utils.shareIntent(this)
            5 -> Utils.askForReview(this)
            6 -> Utils.openURL(this, Constants.privacy_policy)
        }
    }
}
