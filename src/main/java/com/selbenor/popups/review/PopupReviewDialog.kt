/*
 * Builds and shows a new dialog from the current content each time show is called, inflating
 * content.layoutRes and filling in its message and review texts. Tapping the review copies it to
 * the clipboard and shows a toast. The button opens content.link through MarketLauncher and
 * dismisses the dialog, but does nothing while the link is blank.
 */
package com.selbenor.popups.review

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.selbenor.popups.R
import com.selbenor.popups.prefs.market.MarketLauncher

class PopupReviewDialog(private val context: Context) {

    /**
     * Replaced on every show call, so the button listener dismisses whichever dialog is current.
     */
    private var dialog: Dialog? = null

    /**
     * The listeners read content only when tapped, so assigning it after show changes what an open
     * dialog copies and launches.
     */
    var content: PopupReviewContent = PopupReviewContent(
        message = "",
        review = "",
        layoutRes = R.layout.dialog_popup_default,
        packageName = "",
        link = ""
    )

    fun show() {
        dialog = Dialog(context, R.style.DialogNoTitle)
        val inflater = LayoutInflater.from(context)
        // The layout must contain every view id looked up below, or the non-null TextView and
        // Button assignments throw.
        val dialogView = inflater.inflate(content.layoutRes, null)

        val messageView: TextView = dialogView.findViewById(R.id.market_popup_message_view)
        messageView.text = content.message

        // Lets a long message scroll inside its TextView.
        messageView.movementMethod = ScrollingMovementMethod()

        val reviewLayout: ConstraintLayout = dialogView.findViewById(R.id.popup_review_layout)
        // The review section is made visible whatever its visibility in the layout.
        reviewLayout.visibility = View.VISIBLE

        val reviewView: TextView = dialogView.findViewById(R.id.review_text_view)
        reviewView.text = content.review

        reviewView.setOnClickListener {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("review", content.review)
            clipboard.primaryClip = clip
            Toast.makeText(context, R.string.review_copied_to_bufer, Toast.LENGTH_SHORT).show()
        }

        val targetButton: Button = dialogView.findViewById(R.id.market_popup_button)

        targetButton.setOnClickListener {
            if(content.link.isNotBlank()){
                MarketLauncher(context).launch(content.link)
                dialog?.dismiss()
            }
        }

        // The transparent window background lets the layout's own shape show, and the title
        // feature is requested before setContentView, as Android requires.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(dialogView)
        dialog?.show()
    }
}
