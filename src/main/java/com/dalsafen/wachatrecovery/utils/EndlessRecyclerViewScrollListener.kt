package com.dalsafen.wachatrecovery.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Calls onLoadMore when a downward scroll brings the last item into view. Only a
 * LinearLayoutManager (or a subclass such as GridLayoutManager) can be passed in.
 */
abstract class EndlessRecyclerViewScrollListener : RecyclerView.OnScrollListener {
    var mLayoutManager: RecyclerView.LayoutManager
    private var currentPage = 0
    private var previousTotalItemCount = 0
    /**
     * Starts true, so no page is requested until the item count first rises above zero.
     */
    private var loading = true
    private val startingPageIndex = 0

    constructor(layoutManager: LinearLayoutManager) {
        mLayoutManager = layoutManager
    }

    /**
     * Returns the largest of the per-span positions, e.g. [4, 7, 5] gives 7; an empty array gives
     * 0.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        try {
            var lastVisibleItemPosition = 0
            val totalItemCount = mLayoutManager.itemCount

            // Upward and horizontal-only scrolls never trigger a load.
            if (dy > 0) {
                if (mLayoutManager is StaggeredGridLayoutManager) {
                    val lastVisibleItemPositions =
                        (mLayoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(
                            null
                        )
                    // get maximum element within the list
                    lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
                } else if (mLayoutManager is GridLayoutManager) {
                    // GridLayoutManager is a LinearLayoutManager, so it must be tested before the
                    // plain linear branch.
                    lastVisibleItemPosition =
                        (mLayoutManager as GridLayoutManager).findLastVisibleItemPosition()

                } else if (mLayoutManager is LinearLayoutManager) {
                    lastVisibleItemPosition =
                        (mLayoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                }

                // If the total item count has dropped below the previous one, assume the
                // list is invalidated and should be reset back to initial state
                if (totalItemCount < previousTotalItemCount) {
                    this.currentPage = startingPageIndex
                    this.previousTotalItemCount = totalItemCount
                    // An emptied list waits for new items before it can ask for another page.
                    if (totalItemCount == 0) {
                        this.loading = true
                    }
                }
                // If it’s still loading, we check to see if the dataset count has
                // changed, if so we conclude it has finished loading and update the current page
                // number and total item count.
                if (loading && totalItemCount > previousTotalItemCount) {
                    loading = false
                    previousTotalItemCount = totalItemCount
                }

                // If it isn’t currently loading, we check to see if we have reached the last page.
                // If we have then we increment the page number and fetch the next page of data.
                if (!loading) {
                    // Fires only once the final item is visible: with 20 items, position 18 gives
                    // 20 > 20 (no load) and position 19 gives 21 > 20 (load).
                    if (lastVisibleItemPosition + 2 > totalItemCount) {
                        currentPage++
                        onLoadMore(currentPage, totalItemCount, view)
                        // Blocks further requests until the item count grows past
                        // previousTotalItemCount.
                        loading = true
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure here is printed and the scroll event is otherwise ignored.
            e.printStackTrace()
        }
    }

    // Resets paging back to the initial state
    fun resetState() {
        this.currentPage = this.startingPageIndex
        this.previousTotalItemCount = 0
        this.loading = true
    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
