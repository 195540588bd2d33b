/*
 * Lets a screen be asked to reload its data on demand.
 */
package com.dalsafen.wachatrecovery.Interfaces

interface Refreshable {
    fun refreshData()
}
