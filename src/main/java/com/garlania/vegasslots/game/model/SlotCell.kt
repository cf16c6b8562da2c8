/*
 * Pairs a drawable resource id with its payout multiplier.
 */
package com.garlania.vegasslots.game.model

data class SlotCell(
        val imageRes: Int,
        val multiplier: Double
)
