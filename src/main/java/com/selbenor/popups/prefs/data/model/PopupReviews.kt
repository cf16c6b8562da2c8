package com.selbenor.popups.prefs.data.model

/**
 * Review popups: entry i of messages, reviews and links belong together. Stored by PopupPrefs as
 * JSON.
 */
data class PopupReviews(
    val messages: ArrayList<String>,
    val reviews: ArrayList<String>,
    val links: ArrayList<String>,
    val packageName: String
)
