// Stand-in for Firebase's Kotlin entry object (not rebuilt).
package com.google.firebase.ktx

object Firebase
