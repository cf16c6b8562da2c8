/*
 * Hands a link to the system as an ACTION_VIEW intent, so whichever app handles its scheme opens
 * it; with no handler, startActivity throws.
 */
package com.selbenor.popups.prefs.market

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a market link in whatever app handles it.
 */
class MarketLauncher(private val context: Context) {

    fun launch(link: String) {
        // The context need not be an activity, so the intent starts a new task.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
