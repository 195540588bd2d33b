package com.dalsafen.wachatrecovery.ui

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.adapter.FAQAdpater
import com.dalsafen.wachatrecovery.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView

class FAQActivity : AppCompatActivity(), View.OnClickListener {
    private var faqList : ExpandableListView? = null
    private var faqAdapter : FAQAdpater? = null
    private var group : MutableList<String> = arrayListOf()
    var child : ArrayList<String> = arrayListOf()
    private val childItems : ArrayList<Any> = arrayListOf()
    var imgProfile: CircleImageView? = null
    var txtUserNAme: TextView? = null
    var imgBack: ImageView? = null


    private var adContainerView: FrameLayout? = null
    private var adView: AdView? = null
    private val AD_UNIT_ID = "ca-app-pub-3940256099942544/9214589741"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        faqList = findViewById(R.id.expand_list)
        imgProfile = findViewById(R.id.imgProfile)
        txtUserNAme = findViewById(R.id.txtUserNAme)
        adContainerView = findViewById(R.id.ad_view_container)
        imgBack = findViewById(R.id.imgBack)
        // The shared header shows a title instead of a profile picture on this screen.
        imgProfile?.visibility=View.GONE
        txtUserNAme?.text = "FAQs"
        imgBack?.setOnClickListener(this)

        group = resources.getStringArray(R.array.group).toMutableList()

        var context = this

        MobileAds.initialize(context) {}

        // The adContainerView!! call throws if the layout has no ad_view_container.
        Utils.manageBannerAd(adContainerView!!,context,0)


        // Each answer is wrapped in its own single-item list. child is reassigned rather than
        // cleared, so lists already stored in childItems keep their contents.
        child = arrayListOf()
        child.add(resources.getString(R.string.phone_boost_first_faq))
        childItems.add(child)
        child = arrayListOf()
        child.add(resources.getString(R.string.answer_2))
        childItems.add(child)

        child = arrayListOf()
        child.add(resources.getString(R.string.answer_3))
        childItems.add(child)

        child = arrayListOf()
        child.add(resources.getString(R.string.answer_4))
        childItems.add(child)

        child = arrayListOf()
        child.add(resources.getString(R.string.answer_5))
        childItems.add(child)
        // Each entry of childItems holds the answer list for the matching group question.
        val parentItems: MutableList<String> = ArrayList()
        parentItems.addAll(group)

        val display: Display = windowManager.getDefaultDisplay()
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        // The adapter receives a copy of group, so later changes to group do not affect it.
        faqAdapter= FAQAdpater(ArrayList(parentItems), childItems!!, context)
        val layoutInflater: LayoutInflater
        layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
        (faqAdapter as FAQAdpater).setInflater(layoutInflater, this)
        faqList!!.setAdapter(faqAdapter)
    }


    override fun onClick(v: View?) {
        // A null view matches no branch and is ignored.
        when (v?.id) {
             R.id.imgBack ->{
                 finish()
             }
        }
    }


    /** Load a banner ad into the ad container.   */
    private fun loadBanner() {
        // Create an ad request. The ad unit ID used here is a test ad unit provided by Google.
        adView = AdView(this)
        adView?.setAdUnitId(AD_UNIT_ID)
        // Clearing first keeps at most one AdView in the container when a banner is loaded again.
        adContainerView!!.removeAllViews()
        adContainerView!!.addView(adView)
        val adSize = adSize
        // Set the adaptive ad size on the ad view.
        adView?.setAdSize(adSize)

        // Start loading the ad in the background.
        val adRequest: AdRequest = AdRequest.Builder().build()

        adView?.loadAd(adRequest)
    }

    // Determine the screen width (less decorations) to use for the ad width.
    // If the ad hasn't been laid out, default to the full screen width.
    private val adSize: AdSize
        private get() {

            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            // The width is 0 until the container has been measured, as happens when this runs from
            // onCreate.
            var adWidthPixels = adContainerView!!.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            // Converts pixels to dp, which the adaptive size call expects; for example, 1080 px at
            // density 2.75 gives 392 dp, with the fraction dropped by toInt.
            val adWidth = (adWidthPixels / density).toInt()

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth
            )


        }

}
