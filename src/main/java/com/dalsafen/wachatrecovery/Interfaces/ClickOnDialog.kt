/*
 * Callback that receives a yes or no answer from a confirmation dialog.
 */
package com.dalsafen.wachatrecovery.Interfaces

interface ClickOnDialog {
    fun onClickYes(
        isYes : Boolean
    )
}
