/*
 * Keeps popup settings in the app's default SharedPreferences: affiliate and sub IDs, campaign,
 * popup and review URLs, a uniqueness flag, and message and review sets. Every public accessor
 * goes through the private get and put. These pick the typed SharedPreferences call from the
 * runtime type of the pair's second value, which get also uses as the default. Each put opens its
 * own editor and commits it synchronously. Messages and reviews are stored as Gson JSON strings,
 * and an empty string marks them as cleared.
 */
package com.selbenor.popups.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.selbenor.popups.prefs.data.model.PopupMessages
import com.selbenor.popups.prefs.data.model.PopupReviews

class PopupPrefs constructor(private val context: Context) {
    companion object {
        val messagesKey = "POPUPS_MESSAGES"
        val reviewsKey = "POPUPS_REVIEWS"
        private val defaultCampaignUrlKey = "DEFAULT_CAMPAIGN_URL"
        private val campaignUrlKey = "CAMPAIGN_URL"
        private val popupUrlKey = "POPUP_URL"
        private val popupReviewUrlKey = "POPUP_REVIEW_URL"
        private val uniqueKey = "UNIQUE"
        private val affIdKey = "AFF_ID"
        private val subIdKey = "SUB_ID"
    }

    fun setAffId(affId: String) {
        put(affIdKey to affId)
    }
    fun getAffId(): String = get(affIdKey to "") as String
    fun setSubId(subId: String) {
        put(subIdKey to subId)
    }
    fun getSubId(): String = get(subIdKey to "") as String
    fun setDefaultCampaignUrl(url: String) {
        put(defaultCampaignUrlKey to url)
    }
    fun getDefaultCampaignUrl() = get(defaultCampaignUrlKey to "") as String
    // Uses the default campaign URL when no campaign URL is stored or it is empty
    fun getCampaignUrl(): String {
        // The default URL serves as the fallback for a key that was never stored, while the
        // emptiness check below covers a key saved as an empty string.
        val set = get(campaignUrlKey to getDefaultCampaignUrl()) as String
        return if (set.isEmpty()) getDefaultCampaignUrl() else set
    }
    fun setCampaignUrl(set: String) {
        put(campaignUrlKey to set)
    }
    fun setPopupUrl(set: String) {
        put(popupUrlKey to set)
    }

    fun getPopupUrl(): String {
        return get(popupUrlKey to "") as String
    }
    fun setPopupReviewUrl(set: String) {
        put(popupReviewUrlKey to set)
    }

    fun getPopupReviewUrl(): String {
        return get(popupReviewUrlKey to "") as String
    }
    fun isUnique(): Boolean {
        // A missing key reads as true, so this stays true until setUnique(false) is stored.
        return get(uniqueKey to true) as Boolean
    }
    fun setUnique(unique: Boolean) {
        put(uniqueKey to unique)
    }
    fun setMessages(set: PopupMessages) {
        val s = Gson().toJson(set)
        put(messagesKey to s)
    }
    fun clearMessages() {
        // Stores an empty string rather than removing the key, which hasMessages and getMessages
        // both treat as no messages.
        put(messagesKey to "")
    }
    fun setReviews(set: PopupReviews) {
        val s = Gson().toJson(set)
        put(reviewsKey to s)
    }
    fun clearReviews() {
        // Like clearMessages, this leaves an empty string under the key.
        put(reviewsKey to "")
    }

    fun hasMessages(): Boolean {
        val str = get(messagesKey to "") as String
        // isNotBlank also counts a whitespace-only string as having no messages.
        return str.isNotBlank()
    }

    fun getMessages(): PopupMessages {
        val str = get(messagesKey to "") as String
        // Gson returns null for empty input, so a cleared or never-set value yields an empty
        // PopupMessages instead of failing.
        return Gson().fromJson(str, PopupMessages::class.java) ?:
        PopupMessages(ArrayList(), ArrayList(), "")
    }
    fun hasReviews(): Boolean {
        val str = get(reviewsKey to "") as String
        return str.isNotBlank()
    }
    fun getReviews(): PopupReviews {
        val str = get(reviewsKey to "") as String
        // As in getMessages, an empty stored string falls through to an empty PopupReviews.
        return Gson().fromJson(str, PopupReviews::class.java) ?:
        PopupReviews(ArrayList(), ArrayList(), ArrayList(), "")
    }
    private fun put(pair: Pair<String, Any>) {
        // Any other value type, such as Double or null-free objects like lists, throws
        // UnsupportedOperationException, so objects must be serialised to a String first.
        when (pair.second) {
            is String -> apply { putString(pair.first, pair.second as String) }
            is Long -> apply { putLong(pair.first, pair.second as Long) }
            is Int -> apply { putInt(pair.first, pair.second as Int) }
            is Float -> apply { putFloat(pair.first, pair.second as Float)  }
            is Boolean -> apply {putBoolean(pair.first, pair.second as Boolean)  }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }
    private fun apply(action: SharedPreferences.Editor.() -> Unit) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            action()
        }.commit()
    }

    private fun get(pair: Pair<String, Any>): Any {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The default's type selects the typed getter, so callers must cast the Any result to that
        // same type. A value stored under the key with another type makes the typed getter throw
        // ClassCastException.
        return when (pair.second) {
            is String -> prefs.getString(pair.first, pair.second as String)
            is Int -> prefs.getInt(pair.first, pair.second as Int)
            is Boolean -> prefs.getBoolean(pair.first, pair.second as Boolean)
            is Float -> prefs.getFloat(pair.first, pair.second as Float)
            is Long -> prefs.getLong(pair.first, pair.second as Long)
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }
}
