package com.garlania.vegasslots

/**
 * The view ids that the game's screens look up.
 */
object AppResources {
    object ViewIds {
        val rootView = R.id.rootView
        val toolbarMenuButton = R.id.toolbarMenuButton
        val cells_background_layout = R.id.cells_background_layout
        val cells_layout = R.id.cells_layout
        val gameButton = R.id.gameButton
        val increase_bet_button = R.id.increase_bet_button
        val decrease_bet_button = R.id.decrease_bet_button
        val money_view = R.id.money_view
        val bet_view = R.id.bet_view
        val autoPlayButton = R.id.autoPlayButton
        val wins_table_recycler_view = R.id.wins_table_recycler_view
    }
}
