package com.selbenor.popups.review

/**
 * Immutable data for PopupReviewDialog: its texts, the layout to inflate and the link its button
 * opens.
 */
data class PopupReviewContent(
    val message: String,
    val review: String,
    val layoutRes: Int,
    val packageName: String,
    val link: String
)
