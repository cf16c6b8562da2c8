/*
 * Runs a slot machine screen. buildReels sizes a grid of reel sections of image cells to fit the
 * container, then starts a runnable that reposts itself every 30 ms and, depending on state,
 * scrolls the sections. A spin click charges the bet through the wallet and gives each section a
 * starting speed that grows to spinSpeed. A second click, or the autoplay timer, switches to Stop,
 * where the sections slow and halt one at a time in order, tracked by spinStep. After the last
 * section stops, the middle row is compared section by section, and matching neighbours pay out
 * through the wallet and pulse.
 */
package com.garlania.vegasslots.game

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.garlania.vegasslots.R
import com.garlania.vegasslots.game.model.GameConfig
import com.garlania.vegasslots.game.model.SlotCell
import com.garlania.vegasslots.game.model.SpinState
import com.garlania.vegasslots.game.model.SpinState.Idle
import com.garlania.vegasslots.game.model.SpinState.Start
import com.garlania.vegasslots.game.model.SpinState.Stop
import com.garlania.vegasslots.game.ui.CellAnimations
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

/**
 * Registers itself as the wallet's listener, so balance and bet changes reach onBalanceChanged and
 * onBetChanged.
 */
class GameFragment : Fragment(), GameWallet.WalletListener {

    private var rootView: View? = null
    /**
     * Side of one square cell in pixels. It stays zero until buildReels runs after layout, and
     * every position test scales by it.
     */
    private var cellSize: Int = 0
    /**
     * Index of the section allowed to slow and stop next. It reaches reels.size once every section
     * has stopped, and resetSpinState puts it back to 0.
     */
    private var spinStep: Int = 0
    private val wallet: GameWallet = GameWallet(this)

    /**
     * One list of cell views per section, ordered top to bottom by y. buildReels fills the lists
     * and recycleCell rotates them.
     */
    private val reels: ArrayList<ArrayList<FrameLayout>> = GameConfig.createReelSlots()
    /**
     * Pixels moved per tick by each section, indexed like reels. Zero leaves a section in place.
     */
    private var sectionSpeeds: ArrayList<Float> = GameConfig.createZeroList()

    private var state: SpinState = Idle
    val handler: Handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, inState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_game, container, false)
        // Stays hidden until buildReels has sized it and filled the cells.
        rootView?.findViewById<FrameLayout>(R.id.cells_background_layout)?.visibility = View.INVISIBLE
        wallet.notifyChanged()
        rootView?.findViewById<Button>(R.id.gameButton)?.setOnClickListener({ onSpinClick() })
        rootView?.findViewById<ImageView>(R.id.increase_bet_button)?.setOnClickListener({ wallet.increaseBet() })
        rootView?.findViewById<ImageView>(R.id.decrease_bet_button)?.setOnClickListener({ wallet.decreaseBet() })
        return rootView
    }

    override fun onViewCreated(view: View, inState: Bundle?) {
        super.onViewCreated(view, inState)
        // Posted so it runs after layout, when cells_background_layout has a measured width to
        // size the cells from.
        rootView?.post({ buildReels() })
    }

    companion object {
        val TAG = "b"
        val tag get() = TAG
        fun newInstance(): GameFragment = GameFragment()
    }

    override fun onBalanceChanged(balance: Int) {
        rootView?.findViewById<TextView>(R.id.money_view)?.text = "$" + balance
    }

    override fun onBetChanged(bet: Int) {
        rootView?.findViewById<TextView>(R.id.bet_view)?.text = "$" + bet
    }

    // The support Fragment has no requireView of its own.
    private fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    private fun isAutoPlayChecked(): Boolean {
        return requireView().findViewById<CheckBox>(R.id.autoPlayButton).isChecked
    }

    /**
     * Each run does one tick for the current state and then reposts itself. In Idle it only keeps
     * polling. onDestroy clears the handler, which ends the loop.
     */
    private var spinRunnable: Runnable = object : Runnable {
        override fun run() {

            when (state) {
                Start -> advanceAllSections()
                Stop -> beginStopping()
                Idle -> {}
            }

            handler.postDelayed(this, 30)
        }
    }

    private fun advanceAllSections() {
        var allSpinning = true
        for (sectionPos in 0..(reels.size - 1)) {
            var cellPos = findCellToRecycle(sectionPos)
            recycleCell(sectionPos, cellPos)
            if (accelerateSection(sectionPos)) {
                allSpinning = false
            }
        }
        // allSpinning stays true only when no section raised its speed this tick. At that point
        // the stop button reappears, unless autoplay will stop the spin on its own.
        if (allSpinning && !isAutoPlayChecked()) {
            rootView?.findViewById<Button>(R.id.gameButton)?.visibility = View.VISIBLE
        }
    }

    private fun accelerateSection(sectionPos: Int): Boolean {
        // Speed grows by multiplication, so it must start above zero, which initSectionSpeeds
        // ensures. Returns true while the speed still differs from spinSpeed.
        if (sectionSpeeds[sectionPos] != GameConfig.spinSpeed) {
            sectionSpeeds[sectionPos] = min(sectionSpeeds[sectionPos] * GameConfig.accelerationFactor, GameConfig.spinSpeed)
            return true
        }
        return false
    }

    // Moves every cell of the section down by its speed and returns the last cell that left the visible area, or -1.
    private fun findCellToRecycle(sectionPos: Int): Int {
        var result: Int = -1
        for (cellPos in 0..(GameConfig.symbolCount - 1)) {
            reels[sectionPos][cellPos].y = reels[sectionPos][cellPos].y + sectionSpeeds[sectionPos]
            // A cell counts as gone once its top reaches the bottom edge, cellSize * rowCount.
            // With the list ordered top to bottom, the last such index is the lowest cell.
            if (reels[sectionPos][cellPos].y >= cellSize * GameConfig.rowCount) {
                result = cellPos
            }
        }
        return result
    }

    private fun recycleCell(sectionNum: Int, cellNum: Int, callback: () -> Unit = {}) {
        if (cellNum != -1) {
            // Moves the cell one cellSize above the current top cell, puts it at the front and
            // drops the last entry. This keeps the order only when cellNum is the last index, as
            // findCellToRecycle gives for an ordered list.
            reels[sectionNum][cellNum].y = reels[sectionNum][0].y - cellSize
            reels[sectionNum].add(0, reels[sectionNum][cellNum])
            reels[sectionNum].removeAt(reels[sectionNum].size - 1)
            // Runs only when a cell actually wrapped this tick.
            callback()
        }
    }

    private fun beginStopping() {
        for (sectionPos in 0..(reels.size - 1)) {
            val cellPos = findCellToRecycle(sectionPos)
            // Because stopSection is the wrap callback, a section can only halt on a tick in which
            // one of its cells wraps.
            recycleCell(sectionPos, cellPos, { stopSection(sectionPos) })
            decelerateSection(sectionPos)
        }
    }

    private fun decelerateSection(sectionPos: Int) {
        // Only the section at spinStep slows, so sections stop one after another from index 0
        // while the rest keep their speed. max holds the speed at stopSpeed, where stopSection can
        // catch it.
        if (spinStep == sectionPos && sectionSpeeds[sectionPos] >= GameConfig.stopSpeed) {
            sectionSpeeds[sectionPos] = max(sectionSpeeds[sectionPos] * GameConfig.decayFactor, GameConfig.stopSpeed)
        }
    }

    private fun stopSection(sectionPos: Int) {
        // This runs only as a recycle callback, so a section stops right after a cell wraps, once
        // its speed has fallen to stopSpeed.
        if (spinStep == sectionPos && sectionSpeeds[sectionPos] <= GameConfig.stopSpeed) {
            for (i in reels[sectionPos]) {
                // Child 1 is the blurred image and child 0 the sharp one, in the order buildReels
                // adds them. Fading out the blur leaves the sharp symbol showing.
                CellAnimations().fadeOut(i.getChildAt(1), { i.getChildAt(1).visibility = View.INVISIBLE }, { i.getChildAt(0).visibility = View.VISIBLE })
            }
            // With zero speed, later ticks leave this section still. spinStep++ hands deceleration
            // to the next section.
            sectionSpeeds[sectionPos] = 0f
            spinStep++
            // Snap the cells of the stopped section to the cell grid
            for (cellPos in 0..(GameConfig.symbolCount - 1)) {
                // This rounds down, so a cell at y 137.5 with cellSize 100 lands on 100.
                reels[sectionPos][cellPos].y = (Math.floor(reels[sectionPos][cellPos].y.toDouble() / cellSize) * cellSize).toFloat()
            }
            // shakeDistance is scaled by screen density to get pixels.
            CellAnimations().shakeCells((GameConfig.shakeDistance * resources.displayMetrics.density).toInt(), reels[sectionPos], { })
            checkAllStopped()
        }
    }

    private fun checkAllStopped() {
        // Reached only once per stop. After this every speed is zero, so further Stop ticks move
        // nothing.
        if (spinStep == reels.size) {
            state = Stop
            evaluateWins()
        }
    }

    private fun evaluateWins() {
        val winningCells = collectWinningCells()
        val matched = collectMatchingCells(winningCells)
        // With no match the start button shows at once. Otherwise it shows after the pulse ends.
        if (matched.isEmpty()) {
            setStartButton(true)
        } else {
            CellAnimations().pulseCells(matched, {
                setStartButton(true)
            })
        }
    }

    // Collects the cells that stand in the middle row of each section.
    private fun collectWinningCells(): ArrayList<FrameLayout> {
        val winningCells = ArrayList<FrameLayout>()
        for (sectionPos in 0..(reels.size - 1)) {
            val symbolPositions = ArrayList<Int>()
            for (symbolPos in 0..(GameConfig.symbolCount - 1)) {
                // The band between 0.5 and 1.5 cellSize holds the row whose snapped top is at y =
                // cellSize. Cells are added in section order, which collectMatchingCells relies
                // on.
                if (reels[sectionPos][symbolPos].y > cellSize * 0.5f &&
                        reels[sectionPos][symbolPos].y < cellSize * 1.5f) {
                    symbolPositions.add(symbolPos)
                }
            }
            for (pos in symbolPositions) {
                winningCells.add(reels[sectionPos][pos])
            }
        }
        return winningCells
    }

    private fun collectMatchingCells(winningCells: List<View>): ArrayList<View> {
        val matched = ArrayList<View>()
        // Compares each cell with the next section's cell. With fewer than two cells the range is
        // empty. Tags are compared by reference, so the same symbol matches only as the same
        // cellValues object. Each matching pair pays once: equal symbols in sections 0 to 2 give
        // two pairs, two applyWin calls and three pulsed cells.
        for (i in 0..(winningCells.size - 2)) {
            if (winningCells[i].getTag(R.id.tag_slot_number) === winningCells[i + 1].getTag(R.id.tag_slot_number)) {
                val winningSymbol = winningCells[i].getTag(R.id.tag_slot_number) as SlotCell
                wallet.applyWin(winningSymbol)
                if (!matched.contains(winningCells[i])) {
                    matched.add(winningCells[i])
                }
                if (!matched.contains(winningCells[i + 1])) {
                    matched.add(winningCells[i + 1])
                }
            }
        }
        return matched
    }

    private fun onSpinClick() {
        when (state) {
            // A click starts a new spin when idle or stopped. During Start it switches to stopping
            // instead.
            Idle, Stop -> startSpin()
            Start -> resetSpinState()
        }
    }


    private fun startSpin() {
        // Without enough funds nothing changes except the toast.
        if (wallet.canAfford()) {
            updateSpinButton(false)
            state = Start
            wallet.deductBet()
            initSectionSpeeds()
            // After 200 ms every cell fades its blurred child in and hides the sharp one.
            android.os.Handler().postDelayed({
                for (i in reels) {
                    for (j in i) {
                        CellAnimations().fadeIn(j.getChildAt(1), {
                            j.getChildAt(0).visibility = View.INVISIBLE
                            j.getChildAt(1).visibility = View.VISIBLE
                        }, { })
                    }
                }
            }, 200)
        } else {
            Toast.makeText(activity, getString(R.string.error_not_enough_cash), Toast.LENGTH_SHORT).show()
        }
    }

    private fun initSectionSpeeds() {
        for (i in 0..(sectionSpeeds.size - 1)) {
            // Section i starts at size minus i pixels per tick. With 5 sections that gives 5, 4,
            // 3, 2 and 1, so the first section starts fastest.
            sectionSpeeds[i] = (sectionSpeeds.size - i) * 1.0f
        }
    }

    private fun updateSpinButton(visible: Boolean) {
        // With autoplay on, stopping is scheduled 2000 ms later instead of offering a stop button.
        if (isAutoPlayChecked()) {
            handler.postDelayed({ resetSpinState() }, 2000)
        } else {
            rootView?.findViewById<Button>(R.id.gameButton)?.text = getString(R.string.stop_game)
            rootView?.findViewById<Button>(R.id.gameButton)?.setBackgroundResource(R.drawable.selector_button_stop_game)
        }
        // Hiding the button here keeps it away until advanceAllSections shows it once every
        // section is at full speed.
        rootView?.findViewById<Button>(R.id.gameButton)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun resetSpinState() {
        requireView().findViewById<CheckBox>(R.id.autoPlayButton).isEnabled = true
        setStartButton(false)
        // With spinStep at 0 and state Stop, the next tick calls beginStopping and section 0
        // begins slowing.
        spinStep = 0
        state = Stop
    }

    private fun setStartButton(visible: Boolean) {
        rootView?.findViewById<Button>(R.id.gameButton)?.text = getString(R.string.start_game)
        rootView?.findViewById<Button>(R.id.gameButton)?.setBackgroundResource(R.drawable.selector_button_start_game)
        rootView?.findViewById<Button>(R.id.gameButton)?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun buildReels() {
        val padding = resources.getDimensionPixelSize(R.dimen.slots_padding)
        val containerSize = (rootView?.findViewById<FrameLayout>(R.id.cells_background_layout)?.width ?: 0) - padding * 2
        // The integer division rounds down. For example, a 500 px container with reelCount
        // 5 gives 100.
        cellSize = containerSize / GameConfig.reelCount
        val slotsContainerHeight = cellSize * GameConfig.rowCount
        rootView?.findViewById<FrameLayout>(R.id.cells_background_layout)?.layoutParams?.height = slotsContainerHeight + padding * 2
        rootView?.findViewById<FrameLayout>(R.id.cells_layout)?.layoutParams?.width = containerSize
        rootView?.findViewById<FrameLayout>(R.id.cells_layout)?.layoutParams?.height = slotsContainerHeight
        rootView?.findViewById<FrameLayout>(R.id.cells_layout)?.x = padding.toFloat()
        rootView?.findViewById<FrameLayout>(R.id.cells_layout)?.y = padding.toFloat()
        val dimension = resources.getDimensionPixelSize(R.dimen.cell_margin)
        val possibleSymbols = (0..(GameConfig.symbolCount - 1)).toMutableList()

        for (i in 0..(reels.size - 1)) {
            // Each section gets its own shuffle of all symbol indices, so every symbol appears
            // exactly once per section, in random order.
            Collections.shuffle(possibleSymbols)
            for (j in 0..(GameConfig.symbolCount - 1)) {
                val view = FrameLayout(activity)
                rootView?.findViewById<FrameLayout>(R.id.cells_layout)?.addView(view)
                view.layoutParams.height = cellSize
                view.layoutParams.width = cellSize
                // Places the cell at column i, row j. Rows at index rowCount and beyond start
                // below the visible height.
                view.x = i.toFloat() * cellSize
                view.y = j.toFloat() * cellSize
                // collectMatchingCells later compares this shared SlotCell object by reference.
                view.setTag(R.id.tag_slot_number, GameConfig.cellValues[possibleSymbols[j]])
                val img = ImageView(activity)
                view.addView(img)
                Glide.with(this).load(Uri.parse("file:///android_asset/slot${possibleSymbols[j]}.png")).into(img)
                img.layoutParams.height = cellSize
                img.layoutParams.width = cellSize
                img.setPadding(dimension, dimension, dimension, dimension)
                img.x = 0f
                img.y = 0f
                // Added second, so it becomes child 1 and stays hidden until a spin starts.
                val blurImg = ImageView(activity)
                view.addView(blurImg)
                Glide.with(this).load(Uri.parse("file:///android_asset/blur_slot${possibleSymbols[j]}.png")).into(blurImg)
                blurImg.layoutParams.height = cellSize
                blurImg.layoutParams.width = cellSize
                blurImg.setPadding(dimension, dimension, dimension, dimension)
                blurImg.x = 0f
                blurImg.y = 0f
                blurImg.visibility = View.INVISIBLE

                reels[i].add(view)
            }
        }
        rootView?.findViewById<FrameLayout>(R.id.cells_background_layout)?.visibility = View.VISIBLE
        // Runs the first tick directly. After that the runnable keeps reposting itself on handler.
        spinRunnable.run()
    }
}
