/*
 * Shows the win table as a vertical list whose rows come from GameConfig.cellValues through
 * WinTableAdapter. GameActivity adds it over the game and uses the tag both as the fragment tag
 * and as the back-stack name.
 */
package com.garlania.vegasslots.game

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlania.vegasslots.R
import com.garlania.vegasslots.game.model.GameConfig
import com.garlania.vegasslots.game.ui.WinTableAdapter

class TableFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_table, container, false)
        view.findViewById<RecyclerView>(R.id.wins_table_recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            // The cast fails if the fragment is detached, but onCreateView runs while it is
            // attached to its activity.
            adapter = WinTableAdapter(activity as Context, GameConfig.cellValues)
        }
        return view
    }

    companion object {
        private val TAG = "d"

        /**
         * Exposes the private TAG string as read-only.
         */
        val tag get() = TAG

        fun newInstance(): TableFragment = TableFragment()
    }
}
