/*
 * Callback reporting which list position was clicked.
 */
package com.dalsafen.wachatrecovery.Interfaces

interface OnItemClickListener {
    fun onItemClick(
        position: Int
    )
}
