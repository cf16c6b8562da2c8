/*
 * Keeps money and bet in a GameStats instance and reports each change to an optional listener. A
 * spin is meant to call canAfford, then deductBet, then applyWin if a cell pays. notifyChanged
 * pushes both values at once.
 */
package com.garlania.vegasslots.game

import com.garlania.vegasslots.game.model.GameStats
import com.garlania.vegasslots.game.model.SlotCell

class GameWallet(
    private val listener: WalletListener? = null
) {
    private val counter = GameStats()

    interface WalletListener {
        fun onBalanceChanged(balance: Int)
        fun onBetChanged(bet: Int)
    }
    
    fun notifyChanged() {
        listener?.onBalanceChanged(counter.money)
        listener?.onBetChanged(counter.bet)
    }
    
    fun canAfford(): Boolean = counter.money >= counter.bet
    
    fun deductBet() {
        counter.money -= counter.bet
        listener?.onBalanceChanged(counter.money)
    }
    
    fun applyWin(slotCell: SlotCell) {
        // The payout is truncated toward zero, so a bet of 15 with multiplier 1.5 adds 22.
        counter.money += (counter.bet * slotCell.multiplier).toInt()
        listener?.onBalanceChanged(counter.money)
    }
    
    fun increaseBet() {
        if (counter.increaseBet()) {
            listener?.onBetChanged(counter.bet)
        }
    }
    
    fun decreaseBet() {
        if (counter.decreaseBet()) {
            listener?.onBetChanged(counter.bet)
        }
    }
}
