/*
 * Binds a list of OnBoardingItem objects to intro page views for a RecyclerView or pager. Each
 * page is inflated once into a holder that caches its four views, and binding copies one item's
 * image and texts into that holder. The adapter keeps the caller's list itself, so later changes
 * to that list show only after the usual RecyclerView notify calls.
 */
package com.dalsafen.wachatrecovery.tutorial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsafen.wachatrecovery.R

/**
 * One intro page per item: picture, title, subtitle and description.
 */
class OnboardingAdapter(private val onBoardingItems: ArrayList<OnBoardingItem>) :
    RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder>() {

    /**
     * attachToRoot is false because the RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OnboardingViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_container_onboarding, parent, false)
    )

    override fun onBindViewHolder(holder: OnboardingViewHolder, position: Int) {
        val item = onBoardingItems[position]
        // An item left at image 0 clears the picture, and a null text shows as empty.
        holder.imageOnboarding.setImageResource(item.image)
        holder.textTitle.text = item.title
        holder.textSubtitle.text = item.subtitle
        holder.textDescription.text = item.description
    }

    override fun getItemCount() = onBoardingItems.size

    class OnboardingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageOnboarding: ImageView = itemView.findViewById(R.id.imageOnboarding)
        val textTitle: TextView = itemView.findViewById(R.id.textTitle)
        val textSubtitle: TextView = itemView.findViewById(R.id.textSubtitle)
        val textDescription: TextView = itemView.findViewById(R.id.textDescription)
    }
}
