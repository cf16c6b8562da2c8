/*
 * Shows the paytable in a RecyclerView, one row per SlotCell. onCreateViewHolder inflates
 * list_item_table, WinRowHolder looks up its three images and three labels once, and
 * onBindViewHolder fills them from the cell at that position. The row count follows the size of
 * the cells list.
 */
package com.garlania.vegasslots.game.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garlania.vegasslots.R
import com.garlania.vegasslots.game.model.SlotCell

class WinTableAdapter(
        private val context: Context,
        private val cells: List<SlotCell>
) : RecyclerView.Adapter<WinTableAdapter.WinRowHolder>() {

    override fun onBindViewHolder(holder: WinRowHolder, position: Int) {
        val cell = cells[position]
        holder.winImage1.setImageResource(cell.imageRes)
        holder.winImage2.setImageResource(cell.imageRes)
        holder.winImage3.setImageResource(cell.imageRes)

        // Payouts are the multiplier times 10, 20 and 30, so multiplier 1.5 shows $15.0, $30.0 and
        // $45.0 because Double.toString keeps the decimal; the first $ is a literal dollar sign.
        holder.winText1.text = "$${(cell.multiplier * 10).toString()}"
        holder.winText2.text = "$${(cell.multiplier * 20).toString()}"
        holder.winText3.text = "$${(cell.multiplier * 30).toString()}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WinRowHolder {
        // Passes attachToRoot as false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_table, parent, false)
        return WinRowHolder(view)
    }

    override fun getItemCount(): Int {
        return cells.size
    }

    inner class WinRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val winImage1 = itemView.findViewById<ImageView>(R.id.win_1_image)
        val winImage2 = itemView.findViewById<ImageView>(R.id.win_2_image)
        val winImage3 = itemView.findViewById<ImageView>(R.id.win_3_image)
        val winText1 = itemView.findViewById<TextView>(R.id.win_1_view)
        val winText2 = itemView.findViewById<TextView>(R.id.win_2_view)
        val winText3 = itemView.findViewById<TextView>(R.id.win_3_view)

    }
}
