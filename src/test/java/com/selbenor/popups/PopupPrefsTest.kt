/*
 * Robolectric tests for PopupPrefs and PopupMapper on the test application's preferences: the
 * campaign URL falls back to the default, stored messages and reviews read back equal and clear to
 * empty objects, the unique flag starts true, and package names map to layouts.
 */
package com.selbenor.popups

import com.selbenor.popups.prefs.PopupMapper
import com.selbenor.popups.prefs.PopupPrefs
import com.selbenor.popups.prefs.data.model.PopupMessages
import com.selbenor.popups.prefs.data.model.PopupReviews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PopupPrefsTest {
    /**
     * Robolectric gives each test a fresh application, so stored values do not carry over between
     * tests.
     */
    private val prefs = PopupPrefs(RuntimeEnvironment.getApplication())

    @Test
    fun campaignUrlFallsBackToTheDefault() {
        prefs.setDefaultCampaignUrl("https://default.example")
        assertEquals("https://default.example", prefs.getCampaignUrl())
        // An empty campaign URL counts as unset, so the default comes back.
        prefs.setCampaignUrl("")
        assertEquals("https://default.example", prefs.getCampaignUrl())
        prefs.setCampaignUrl("https://campaign.example")
        assertEquals("https://campaign.example", prefs.getCampaignUrl())
    }

    @Test
    fun messagesAndReviewsReadBackAndClear() {
        val messages = PopupMessages(arrayListOf("hello"), arrayListOf("market://a"), "pro.uptop")
        val reviews = PopupReviews(arrayListOf("hi"), arrayListOf("great"), arrayListOf("market://b"), "ru.earncash.android")
        prefs.setMessages(messages)
        prefs.setReviews(reviews)
        assertEquals(messages, prefs.getMessages())
        assertEquals(reviews, prefs.getReviews())

        prefs.clearMessages()
        prefs.clearReviews()
        assertFalse(prefs.hasMessages() || prefs.hasReviews())
        // Cleared values read back as objects with empty lists and an empty package name, not
        // null.
        assertEquals(PopupMessages(ArrayList(), ArrayList(), ""), prefs.getMessages())
        assertEquals(PopupReviews(ArrayList(), ArrayList(), ArrayList(), ""), prefs.getReviews())
    }

    @Test
    fun uniqueStaysTrueUntilSetFalse() {
        assertTrue(prefs.isUnique())
        prefs.setUnique(false)
        assertFalse(prefs.isUnique())
    }

    @Test
    fun mapperGivesThePackagesLayoutOrTheDefault() {
        assertEquals(R.layout.dialog_popup_uptop, PopupMapper.getPopupId("pro.uptop"))
        assertEquals(R.layout.dialog_popup_default, PopupMapper.getPopupId("com.unknown"))
        // Matching is exact and case-sensitive: the upper-case name gets the default layout.
        assertEquals(R.layout.dialog_popup_default, PopupMapper.getPopupId("PRO.UPTOP"))
    }
}
