/*
 * Picks one stored review at random and shows it in a PopupReviewDialog, using PopupPrefs for the
 * parallel lists and PopupMapper for the package's layout.
 */
package com.selbenor.popups

import android.content.Context
import com.selbenor.popups.prefs.PopupMapper
import com.selbenor.popups.prefs.PopupPrefs
import com.selbenor.popups.review.PopupReviewContent
import com.selbenor.popups.review.PopupReviewDialog

/**
 * Shows one of the reviews stored in PopupPrefs, in the layout mapped to its package.
 */
class PopupController(private val context: Context) {

    fun showPopup() {
        val reviews = PopupPrefs(context).getReviews()
        // One index picks the message, the review and the link. Nothing shows when none is stored.
        val index = reviews.reviews.indices.randomOrNull() ?: return
        PopupReviewDialog(context).apply {
            // Only reviews sets the index range, so messages and links need at least as many
            // entries or these lookups throw.
            content = PopupReviewContent(
                message = reviews.messages[index],
                review = reviews.reviews[index],
                layoutRes = PopupMapper.getPopupId(reviews.packageName),
                packageName = reviews.packageName,
                link = reviews.links[index]
            )
        }.show()
    }
}
