// Stand-in for Google's AdMob mediation adapter, part of an outside ad service that is not rebuilt
// here: only its class is named, as the key of the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
