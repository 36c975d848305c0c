/* Stand-in for AdMob's mediation adapter: only the class that keys the network extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
