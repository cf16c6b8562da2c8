/*
 * Tracks the bet and money balance, and changes the bet in betIncreaseValue steps within bounds.
 */
package com.garlania.vegasslots.game.model

data class GameStats(
        var bet: Int = 5,
        var betIncreaseValue: Int = 5,
        var winMultiplier: Int = 2,
        var money: Int = 100) {

    /**
     * Raises the bet only if it stays within money; with the defaults, the bet stops at 100.
     */
    fun increaseBet(): Boolean {
        if (bet + betIncreaseValue <= money) {
            bet += betIncreaseValue
            return true
        }
        return false
    }

    /**
     * Keeps the bet above zero: from 5 with step 5 it returns false and the bet stays 5.
     */
    fun decreaseBet(): Boolean {
        if (bet - betIncreaseValue > 0) {
            bet -= betIncreaseValue
            return true
        }
        return false
    }
}
