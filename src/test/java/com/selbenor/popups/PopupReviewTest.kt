/*
 * Robolectric tests for the review popup that GameActivity shows. startGame builds the activity,
 * advances the main looper 2000 ms and returns the latest dialog or null. Each test first stores a
 * single review, then checks the dialog: its texts, copying the review to the clipboard, the
 * button opening the link and closing, a blank link doing nothing, and no dialog when nothing is
 * stored.
 */
package com.selbenor.popups

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.garlania.vegasslots.game.GameActivity
import com.selbenor.popups.prefs.PopupPrefs
import com.selbenor.popups.prefs.data.model.PopupReviews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PopupReviewTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun startGame(): Dialog? {
        Robolectric.buildActivity(GameActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return ShadowDialog.getLatestDialog()
    }

    private fun storeReview(link: String) = PopupPrefs(app).setReviews(
        PopupReviews(arrayListOf("Earn with this app"), arrayListOf("Five stars, it pays"), arrayListOf(link), "pro.uptop"))

    @Test
    fun storedReviewShowsTwoSecondsAfterStartAndItsButtonOpensTheLink() {
        storeReview("market://details?id=pro.uptop")
        val dialog = startGame()!!
        assertTrue(dialog.isShowing)
        assertEquals("Earn with this app", dialog.findViewById<TextView>(R.id.market_popup_message_view).text.toString())
        val review = dialog.findViewById<TextView>(R.id.review_text_view)
        assertEquals("Five stars, it pays", review.text.toString())

        // Tapping the review copies it to the clipboard and shows a toast.
        review.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Five stars, it pays", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.review_copied_to_bufer), ShadowToast.getTextOfLatestToast())

        dialog.findViewById<TextView>(R.id.market_popup_button).performClick()
        // Takes the next intent recorded on the application, the one the market button started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("market://details?id=pro.uptop"), started.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun blankLinkButtonDoesNothing() {
        // A single space counts as blank: the button starts nothing and the dialog stays open.
        storeReview(" ")
        val dialog = startGame()!!
        dialog.findViewById<TextView>(R.id.market_popup_button).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun noStoredReviewsShowNoPopup() {
        assertNull(startGame())
    }
}
