/*
 * Maps an app package name to the layout resource of the popup dialog shown for it, with a shared
 * default layout for names not in the table.
 */
package com.selbenor.popups.prefs

import com.selbenor.popups.R

object PopupMapper {
    private val popupIdByPackage = mapOf(
        "ru.tapmoney.app" to R.layout.dialog_popup_tapmoney,
        "com.advertap.earnings" to R.layout.dialog_popup_advertap,
        "big.cash.mobile.earn" to R.layout.dialog_popup_cashmobile,
        "ru.appbonus.android" to R.layout.dialog_popup_appbonus,
        "ru.goldcoins.android" to R.layout.dialog_popup_goldcoins,
        "ru.earncash.android" to R.layout.dialog_popup_earncash,
        "pro.uptop" to R.layout.dialog_popup_uptop,
        "" to R.layout.dialog_popup_default
    )

    // Falls back to the default popup when the name is not mapped
    fun getPopupId(packageName: String): Int {
        // Map lookup is an exact, case-sensitive string match; for example, "com.example" is
        // absent, so the null result falls through to dialog_popup_default.
        return popupIdByPackage[packageName] ?: R.layout.dialog_popup_default
    }
}
