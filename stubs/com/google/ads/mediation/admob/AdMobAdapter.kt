// Stand-in for the AdMob mediation adapter (not rebuilt): only its class names a network-extras
// bundle.
package com.google.ads.mediation.admob

class AdMobAdapter
