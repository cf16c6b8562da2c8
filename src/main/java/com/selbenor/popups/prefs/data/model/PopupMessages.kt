package com.selbenor.popups.prefs.data.model

/**
 * Popup messages with their links, stored by PopupPrefs as JSON.
 */
data class PopupMessages(
    val messages: ArrayList<String>,
    val links: ArrayList<String>,
    val packageName: String
)
