package com.selbenor.popups

/**
 * The popup library's layouts, style, views and strings.
 */
object PopupResources {
    object layout {
        val dialog_popup_tapmoney = R.layout.dialog_popup_tapmoney
        val dialog_popup_advertap = R.layout.dialog_popup_advertap
        val dialog_popup_cashmobile = R.layout.dialog_popup_cashmobile
        val dialog_popup_appbonus = R.layout.dialog_popup_appbonus
        val dialog_popup_goldcoins = R.layout.dialog_popup_goldcoins
        val dialog_popup_earncash = R.layout.dialog_popup_earncash
        val dialog_popup_uptop = R.layout.dialog_popup_uptop
        val dialog_popup_default = R.layout.dialog_popup_default
    }

    object Styles {
        val DialogNoTitle = R.style.DialogNoTitle
    }

    object Views {
        val market_popup_message_view = R.id.market_popup_message_view
        val popup_review_layout = R.id.popup_review_layout
        val review_text_view = R.id.review_text_view
        val market_popup_button = R.id.market_popup_button
    }

    object Strings {
        val review_copied_to_bufer = R.string.review_copied_to_bufer
    }
}
