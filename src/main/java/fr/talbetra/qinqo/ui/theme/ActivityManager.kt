/*
 * Extension functions that set an Activity's requested orientation to portrait or landscape, or
 * release it. setOrientationAll is a plain-parameter wrapper around the release function.
 */
package fr.talbetra.qinqo.ui.theme

import android.app.Activity
import android.content.pm.ActivityInfo

fun Activity.setOrientationPortrait() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

fun Activity.setOrientationPaysage() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
}

fun Activity.setOrientationLibre() {
    // UNSPECIFIED hands the choice back to the system, so the screen can follow the device again.
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

// Rend la rotation libre (toutes orientations), comme setOrientationLibre
fun setOrientationAll(activity: Activity) {
    activity.setOrientationLibre()
}
