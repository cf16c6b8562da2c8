/*
 * Enumerates the spin states Idle, Start and Stop.
 */
package com.garlania.vegasslots.game.model

enum class SpinState {
    Idle,
    Start,
    Stop
}
