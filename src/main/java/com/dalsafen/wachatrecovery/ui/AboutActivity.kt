package com.dalsafen.wachatrecovery.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.ads.AdView
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.utils.Constants
import com.dalsafen.wachatrecovery.utils.Utils

import java.util.Calendar

class AboutActivity : AppCompatActivity() {
    var copyright: TextView? = null
    var url: TextView? = null
    var app_version: TextView? = null
    private var mToolbar: Toolbar? = null
    private var banner_bottom: AdView? = null
    private var bottom_banner_lay: RelativeLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about)

        banner_bottom = findViewById(R.id.banner_bottom)
        bottom_banner_lay = findViewById(R.id.bottom_banner_lay)
        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        copyright = findViewById(R.id.copyright)
        url = findViewById(R.id.url)
         // The toolbar must be installed as the action bar before the two calls below, which
         // dereference supportActionBar with !! and would throw if it were null.
         setSupportActionBar(mToolbar)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "About Us"
        try {

             app_version = findViewById(R.id.app_version)
            // Looks up this app's own package with no extra flags; if the lookup throws
            // NameNotFoundException, the version text keeps whatever the layout set.
            app_version!!.setText(" : " + packageManager.getPackageInfo(packageName, 0).versionName
            )

        } catch (e: PackageManager.NameNotFoundException) {
            Constants.Systeam_out_println(javaClass.simpleName + "  Exception " + e.message)

            e.printStackTrace()
        }
        try {
            val get = Calendar.getInstance().get(Calendar.YEAR)
            copyright!!.text =
                resources.getString(R.string.copyright)+" "+get
        } catch (e: Exception) {
            Constants.Systeam_out_println(javaClass.simpleName + "  Exception getCurrentYear" + e.message)
            e.printStackTrace()
        }
        url!!.setOnClickListener(View.OnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dalsafen.com/"))) })

       }
    override fun onResume() {
        super.onResume()
        Utils.loadAd(banner_bottom, applicationContext)
    }
    fun getCurrentYear(): String { return Calendar.getInstance().get(Calendar.YEAR).toString() }
       override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate; any other item is passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
