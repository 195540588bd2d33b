/*
 * Callback for cell clicks; AudioAdapter calls it with true after each selection toggle.
 */
package com.dalsafen.wachatrecovery.Interfaces

interface CellClickListener {

    fun onCellClickListener(isClick : Boolean
    )
}
