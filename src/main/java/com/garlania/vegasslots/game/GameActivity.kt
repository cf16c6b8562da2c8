/*
 * Hosts the slots screen in full-screen immersive mode and places the game fragment in a shared
 * container. A win-table fragment is toggled over it through the back stack. The toolbar button
 * and the back key both go through the same toggle, so the button icon stays in step with whether
 * the table is open. A looping music track plays from assets: it starts muted and onResume raises
 * its volume. A popup is posted two seconds after creation, and onDestroy clears that pending post
 * and releases the player.
 */
package com.garlania.vegasslots.game

import android.annotation.TargetApi
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.selbenor.popups.PopupController
import com.garlania.vegasslots.R

class GameActivity : AppCompatActivity() {
    private val musicPlayer = MediaPlayer()
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Immersive flags are cleared when the system bars reappear, so they are applied again on
        // every visibility change.
        findViewById<ConstraintLayout>(R.id.rootView).setOnSystemUiVisibilityChangeListener {
            hideSystemUi()
        }

        startMusic()

        // The delay is in milliseconds; onDestroy removes the post if the activity closes first.
        handler.postDelayed({
            PopupController(this).showPopup()
        }, 2000)

        showGameFragment(savedInstanceState)

        findViewById<ImageView>(R.id.toolbarMenuButton).setOnClickListener {
            toggleTableFragment()
        }
    }

    private fun toggleTableFragment() {
        // Only the table transaction is added to the back stack, so a non-zero count means the
        // table is showing.
        val table = supportFragmentManager.backStackEntryCount > 0
        if (table) {
            supportFragmentManager.popBackStack()
            findViewById<ImageView>(R.id.toolbarMenuButton).setImageResource(R.drawable.table)
        } else {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, TableFragment.newInstance(), TableFragment.tag)
                .addToBackStack(TableFragment.tag)
                .commit()
            findViewById<ImageView>(R.id.toolbarMenuButton).setImageResource(R.drawable.close)
        }
    }

    private fun showGameFragment(savedInstanceState: Bundle?) {
        // On recreation the fragment manager restores the game fragment itself, and replacing it
        // again would create a second instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, GameFragment.newInstance(), GameFragment.tag)
                .commit()
        }
    }

    private fun startMusic() {
        try {
            // Any failure here, such as a missing asset or a prepare error, is swallowed and the
            // game stays silent.
            val afd = assets.openFd("music.mp3")
            musicPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            musicPlayer.isLooping = true
            // Playback starts muted, and onResume then sets the audible level of 0.2.
            musicPlayer.setVolume(0f, 0f)
            musicPlayer.prepare()
            musicPlayer.start()
            afd.close()
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        musicPlayer.setVolume(0f, 0f)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        musicPlayer.setVolume(0.2f, 0.2f)
    }

    override fun onDestroy() {
        // A null token removes every pending callback, including the delayed popup, so it cannot
        // run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        musicPlayer.release()
        super.onDestroy()
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun hideSystemUi() {
        // The immersive flags need API 19, so older versions keep only the window fullscreen flag
        // set in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Focus comes back after dialogs and app switches, when the system bars may be showing again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }

    override fun onBackPressed() {
        // With the table open, back closes it through the toggle so the button icon is reset too;
        // otherwise the activity finishes normally.
        if (supportFragmentManager.backStackEntryCount > 0) {
            toggleTableFragment()
        } else {
            super.onBackPressed()
        }
    }
}
