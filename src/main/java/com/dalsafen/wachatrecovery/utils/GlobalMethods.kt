/*
 * Prints the given string to standard output only when Constants.isDebug is true.
 */
package com.dalsafen.wachatrecovery.utils

class GlobalMethods {
    companion object {
        fun System_out_Println(args: String) {
            if (Constants.isDebug) {
                println(args)
            }
        }
    }
}
