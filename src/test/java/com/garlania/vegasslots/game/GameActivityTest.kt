/*
 * Drives GameActivity under Robolectric through its views, checking money, bet, reels, music, auto
 * play and the win table. start builds the activity and waits for the full reel grid; tests then
 * click views and advance the main looper by hand, either task by task with idleUntil or over a
 * clock span with idleFor. tagReels fixes each reel's symbol so payouts do not depend on the
 * shuffle.
 */
package com.garlania.vegasslots.game

import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.garlania.vegasslots.R
import com.garlania.vegasslots.game.model.GameConfig
import com.selbenor.popups.prefs.PopupPrefs
import com.selbenor.popups.prefs.data.model.PopupReviews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// A phone-sized screen: the reels move 100 px a tick, so a cell must be larger than that.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class GameActivityTest {
    private lateinit var controller: ActivityController<GameActivity>
    private val activity get() = controller.get()
    private val button get() = activity.findViewById<Button>(R.id.gameButton)
    private val cells get() = activity.findViewById<FrameLayout>(R.id.cells_layout)
    /**
     * Reads GameActivity's declared musicPlayer field by reflection, looked up again on each
     * access, so tests can inspect its shadow state and volume.
     */
    private val player get() = GameActivity::class.java.getDeclaredField("musicPlayer").apply { isAccessible = true }.get(activity) as MediaPlayer

    @Before
    fun start() {
        // Without media info for a source, ShadowMediaPlayer rejects it as a data source, so every
        // source gets an empty MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        // Tests tag and read cells by index, so they must not start before all reelCount *
        // symbolCount children exist.
        idleUntil { cells.childCount == GameConfig.reelCount * GameConfig.symbolCount }
    }

    private fun idleUntil(done: () -> Boolean) {
        // One task at a time, so that states in between, such as a pulse, can be seen.
        for (task in 0..10000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        throw AssertionError("timed out")
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int, times: Int = 1) = repeat(times) { activity.findViewById<View>(id).performClick() }

    // Tags every cell of reel i with cellValues[symbols[i]], so the middle row is known whatever
    // the shuffle.
    private fun tagReels(vararg symbols: Int) {
        for (i in 0 until cells.childCount) {
            // i / symbolCount gives the child's reel: with symbolCount 4, children 4 to 7 all get
            // cellValues[symbols[1]]. symbols needs one entry per reel.
            cells.getChildAt(i).setTag(R.id.tag_slot_number, GameConfig.cellValues[symbols[i / GameConfig.symbolCount]])
        }
    }

    private fun reel(i: Int) = (0 until GameConfig.symbolCount).map { cells.getChildAt(i * GameConfig.symbolCount + it) as FrameLayout }

    @Test
    fun startShowsTheGameWithReelsMoneyBetAndMusic() {
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is GameFragment)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals("$100", text(R.id.money_view))
        assertEquals("$5", text(R.id.bet_view))
        val image = reel(0)[0].getChildAt(0) as ImageView
        // The symbol image appears only after real time passes, so the loop sleeps 10 ms between
        // idles, for up to 501 tries.
        for (i in 0..500) {
            if (image.drawable != null) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(image.drawable != null)

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        assertTrue(player.isLooping)
        assertEquals(0.2f, shadowOf(player).leftVolume, 0f)
        controller.pause()
        assertEquals(0f, shadowOf(player).leftVolume, 0f)
    }

    @Test
    fun leavingDuringAnAutoPlaySpinReleasesTheMusicAndLeavesNothingToRunLater() {
        // A stored review would bring up the popup about two seconds in; finding no dialog 3000 ms
        // after destroy shows nothing was left to run.
        PopupPrefs(activity).setReviews(PopupReviews(arrayListOf("Earn"), arrayListOf("Five stars"), arrayListOf("market://details?id=pro.uptop"), "pro.uptop"))
        activity.findViewById<CheckBox>(R.id.autoPlayButton).isChecked = true
        click(R.id.gameButton)
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun betStepsByFiveWithinTheBalanceAndNeverToZero() {
        // The bet starts at 5 and stays there on decrease; from 5, nineteen increases reach the
        // balance of 100 and the twentieth is refused.
        click(R.id.decrease_bet_button)
        assertEquals("$5", text(R.id.bet_view))
        click(R.id.increase_bet_button, 20)
        assertEquals("$100", text(R.id.bet_view))
        click(R.id.decrease_bet_button)
        assertEquals("$95", text(R.id.bet_view))
    }

    @Test
    fun manualSpinStopsOnTheGridAndPaysAdjacentPairs() {
        // Reels 0 and 1 share a symbol while 2 and 3 differ, so exactly one adjacent pair matches.
        tagReels(5, 5, 0, 1)
        click(R.id.gameButton)
        // The bet is taken at the start: 100 - 5 = 95.
        assertEquals("$95", text(R.id.money_view))
        assertEquals(View.INVISIBLE, button.visibility)
        idleUntil { button.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.stop_game), button.text.toString())
        // Child 1 is the blurred image; wait until the last reel shows it before pressing Stop.
        idleUntil { reel(3)[0].getChildAt(1).visibility == View.VISIBLE }

        click(R.id.gameButton)
        // Records whether any reel-0 cell was ever scaled below 1, which only task-by-task idling
        // can catch.
        var pulsed = false
        idleUntil {
            pulsed = pulsed || reel(0).any { it.scaleX < 1f }
            button.visibility == View.VISIBLE
        }
        assertTrue(pulsed)
        assertEquals(activity.getString(R.string.start_game), button.text.toString())
        // One pair, reels 0 and 1, pays bet 5 x 1.5, truncated to 7.
        assertEquals("$102", text(R.id.money_view))
        // Each reel must rest on the grid: its cell between half and one and a half cell heights
        // sits at exactly one height, showing child 0.
        for (i in 0 until GameConfig.reelCount) {
            val size = reel(i)[0].layoutParams.height
            val middle = reel(i).filter { it.y > size * 0.5f && it.y < size * 1.5f }
            assertEquals(listOf(size.toFloat()), middle.map { it.y })
            assertEquals(View.VISIBLE, middle[0].getChildAt(0).visibility)
        }
    }

    @Test
    fun autoPlayStopsTheReelsByItself() {
        // Four different symbols, so nothing pays and the balance ends at 95.
        tagReels(0, 1, 2, 3)
        activity.findViewById<CheckBox>(R.id.autoPlayButton).isChecked = true
        click(R.id.gameButton)
        val started = SystemClock.uptimeMillis()
        // 1900 ms is short of the 2000 ms the spin takes, checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        // Still spinning, blurred, and no Stop button is offered.
        assertEquals(View.VISIBLE, reel(0)[0].getChildAt(1).visibility)
        assertEquals(View.INVISIBLE, button.visibility)
        idleUntil { button.visibility == View.VISIBLE }
        assertTrue(SystemClock.uptimeMillis() - started >= 2000)
        assertEquals(View.VISIBLE, reel(0)[0].getChildAt(0).visibility)
        assertEquals(activity.getString(R.string.start_game), button.text.toString())
        assertEquals("$95", text(R.id.money_view))
    }

    @Test
    fun startWithABetAboveTheBalanceOnlyShowsTheError() {
        tagReels(0, 1, 2, 3)
        // Nineteen increases raise the bet from 5 to 100, the whole balance; the losing auto-play
        // spin then leaves 0.
        click(R.id.increase_bet_button, 19)
        activity.findViewById<CheckBox>(R.id.autoPlayButton).isChecked = true
        click(R.id.gameButton)
        idleUntil { button.visibility == View.VISIBLE }
        assertEquals("$0", text(R.id.money_view))

        // With bet 100 and balance 0 the start is refused with a toast, and neither money nor the
        // button changes.
        click(R.id.gameButton)
        assertEquals(activity.getString(R.string.error_not_enough_cash), ShadowToast.getTextOfLatestToast())
        assertEquals("$0", text(R.id.money_view))
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun winTableOpensOverTheGameAndBackClosesIt() {
        val menu = activity.findViewById<ImageView>(R.id.toolbarMenuButton)
        menu.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag(TableFragment.tag) is TableFragment)
        assertEquals(R.drawable.close, shadowOf(menu.drawable).createdFromResId)
        val table = activity.findViewById<RecyclerView>(R.id.wins_table_recycler_view)
        assertEquals(8, table.adapter!!.itemCount)
        val row = table.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(
            listOf("$1000.0", "$2000.0", "$3000.0"),
            listOf(R.id.win_1_view, R.id.win_2_view, R.id.win_3_view).map { row.findViewById<TextView>(it).text.toString() })

        // The first back press removes the table and restores the table icon; the second, with no
        // table open, finishes the activity.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(TableFragment.tag))
        assertEquals(R.drawable.table, shadowOf(menu.drawable).createdFromResId)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
