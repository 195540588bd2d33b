/*
 * A second yes or no dialog callback, shaped like ClickOnDialog.
 */
package com.dalsafen.wachatrecovery.Interfaces

interface ClickOnDialogFav {
    fun onClickYes(
        isYes : Boolean
    )
}
