/*
 * Holds fixed slot-machine settings and a paytable of symbol images with multipliers, plus helpers
 * that build per-reel containers sized by reelCount.
 */
package com.garlania.vegasslots.game.model

import android.widget.FrameLayout
import com.garlania.vegasslots.R

object GameConfig {

    val reelCount: Int = 4

    val rowCount: Int = 3

    val symbolCount: Int = 8

    val spinSpeed: Float = 100f

    val stopSpeed: Float = 20f

    val accelerationFactor: Float = 1.5f

    val decayFactor: Float = 0.7f

    val shakeDistance: Int = 8

    /**
     * Entries run from the highest multiplier, 100.0, down to 0.5; there are eight, matching
     * symbolCount.
     */
    val cellValues: List<SlotCell> = mutableListOf(
            SlotCell(R.drawable.slot1, 100.0),
            SlotCell(R.drawable.slot0, 50.0),
            SlotCell(R.drawable.slot7, 20.0),
            SlotCell(R.drawable.slot2, 10.0),
            SlotCell(R.drawable.slot3, 2.0),
            SlotCell(R.drawable.slot4, 1.5),
            SlotCell(R.drawable.slot6, 1.0),
            SlotCell(R.drawable.slot5, 0.5)
    )

    /**
     * Returns a fresh list with one 0F per reel, so with reelCount 4 it is [0, 0, 0, 0].
     */
    fun createZeroList(): ArrayList<Float> {
        val zeroList = arrayListOf<Float>()
        for (i in 0 until reelCount) {
            zeroList.add(0F)
        }
        return zeroList
    }

    /**
     * Returns one empty FrameLayout list per reel; each call builds new lists, so results never
     * share state.
     */
    fun createReelSlots(): ArrayList<ArrayList<FrameLayout>> {
        val reelSlots = arrayListOf<ArrayList<FrameLayout>>()
        for (i in 0 until reelCount) {
            reelSlots.add(arrayListOf())
        }
        return reelSlots
    }

}
