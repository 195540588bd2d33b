/*
 * Callback for image items: a click carrying a URI string, plus a cell-click flag.
 */
package com.dalsafen.wachatrecovery.Interfaces

interface ImageInterface {
    fun onClick(
        uri : String
    )
    fun onCellClickListener(
        isClick : Boolean
    )
}
