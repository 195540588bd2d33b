/*
 * Callback reporting whether every item is now selected or not.
 */
package com.dalsafen.wachatrecovery.Interfaces

interface AllSelectListener {
    fun IsAllSelect(isAllSelect: Boolean)
}
