/*
 * Runs a four-page onboarding carousel in a ViewPager2, with a row of dot indicators and a single
 * action button. onCreate builds the page list and adapter first, because the indicator row and
 * the button text both read the adapter's item count. The page-change callback then keeps the dots
 * and the button label in step with the visible page. The button steps forward one page at a time;
 * on the last page it closes the screen if the caller passed comeFrom as home, and otherwise opens
 * PermissionActivity and then closes.
 */
package com.dalsafen.wachatrecovery.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.dalsafen.wachatrecovery.R
import com.dalsafen.wachatrecovery.tutorial.OnBoardingItem
import com.dalsafen.wachatrecovery.tutorial.OnboardingAdapter

class IntroActivity : AppCompatActivity() {


    /**
     * Lateinit: assigned only by setOnboardingItem, which must run before anything reads
     * itemCount.
     */
    private lateinit var onboardingAdapter: OnboardingAdapter
    private lateinit var layoutOnboardingIndicator: LinearLayout
    private lateinit var buttonOnboardingAction: Button
    /**
     * Holds the comeFrom intent extra; stays null when the launching intent has none.
     */
    private  var comeFrom : String?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)


        comeFrom = intent.getStringExtra("comeFrom")
        layoutOnboardingIndicator = findViewById(R.id.layoutOnboardingIndicators);
        buttonOnboardingAction = findViewById(R.id.buttonOnBoardingAction)

        setOnboardingItem()

        val onboardingViewPager= findViewById<ViewPager2>(R.id.onboardingViewPager)
        onboardingViewPager.adapter = onboardingAdapter
        setOnboadingIndicator()
        // Marks page 0 by hand, so the first dot is active and the button label is set before any
        // page change is reported.
        setCurrentOnboardingIndicators(0)
        onboardingViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentOnboardingIndicators(position)
            }


        })
        buttonOnboardingAction.setOnClickListener {
            // With 4 pages, pages 0 to 2 advance by one; on page 3 the else branch leaves the
            // screen.
            if (onboardingViewPager.currentItem + 1< onboardingAdapter.itemCount){

                onboardingViewPager.currentItem = onboardingViewPager.currentItem+1

            }
            else{
                    // equals on a nullable String is null-safe in Kotlin, so a missing extra
                    // counts as not home and leads to PermissionActivity.
                    if (comeFrom.equals("home")){
                        finish()
                    }
                    else{
                        startActivity(Intent(applicationContext,PermissionActivity::class.java))
                        finish()
                    }

            }
        }


    }



    private fun setOnboadingIndicator(){
        val indicator = arrayOfNulls<ImageView>(onboardingAdapter.itemCount)
        val layoutParams  : LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // setMargins takes raw pixels, and this one params object is shared by every indicator
        // view.
        layoutParams.setMargins(8,0,8,0)
        for (i in indicator .indices){
            indicator[i] =   ImageView(applicationContext)
            indicator[i]!!.setImageDrawable(ContextCompat.getDrawable(applicationContext,R.drawable.onboarding_indicator_inactive))
            indicator[i]!!.layoutParams = layoutParams
            layoutOnboardingIndicator.addView(indicator[i])

        }

    }

    private fun setCurrentOnboardingIndicators(index : Int){
        val childCount = layoutOnboardingIndicator.childCount
        for (i in 0 until childCount){
            // Casts every child to ImageView, so the indicator layout must hold only the views
            // added by setOnboadingIndicator.
            val imageView = layoutOnboardingIndicator.getChildAt(i) as ImageView
            if (i==index){
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.onboarding_indicator_active
                    )
                )

            }
            else{
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.onboarding_indicator_inactive
                    )
                )

            }
        }

        // Only the last index, which is 3 with four pages, switches the label to Get Started; any
        // other index gets Continue.
        if (index == onboardingAdapter.itemCount-1){
            buttonOnboardingAction.text="Get Started"
        }
        else{
            buttonOnboardingAction.text="Continue"
        }


    }


    /**
     * Builds the pages in display order. The first and last pages take their title and description
     * from string resources, while the middle two use fixed English text. Only the last page has a
     * subtitle, the app name.
     */
    private fun setOnboardingItem(){
        val onboardingItems = ArrayList<OnBoardingItem>()
        val item = OnBoardingItem()

        item.subtitle = ""
        item.title = getString(R.string.st_tutorial_heading)
        item.description = getString(R.string.st_tutorial_message)
        item.image = R.drawable.tut_img_01


        val item1 = OnBoardingItem()
        item1.subtitle = ""
        item1.title = "Status Recovery"
        item1.description = "Access every shared status! View, save, and share statuses—even expired ones after 24 hours, without the sender knowing. Never miss a moment."
        item1.image = R.drawable.tut_img_02

        val item2 = OnBoardingItem()
        item2.subtitle = ""
        item2.title = "Media Recovery"
        item2.description = "Restore media from your chats with ease! Recover photos, videos, and audio shared in conversations in just a few taps."
        item2.image = R.drawable.tut_img_03

        val item3 = OnBoardingItem()
        item3.subtitle = getString(R.string.app_name)
        item3.title = getString(R.string.st_tutorial_heading_gif)
        item3.description = getString(R.string.st_tutorial_message_gif)
        item3.image = R.drawable.tut_img_04

        onboardingItems.add(item)
        onboardingItems.add(item1)
        onboardingItems.add(item2)
        onboardingItems.add(item3)

        onboardingAdapter = OnboardingAdapter(onboardingItems)



    }
}
