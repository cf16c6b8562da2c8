/*
 * Runs property animations on views: shaking and pulsing groups of cells, and fading single views
 * in or out. Every animation reports through AnimationCallbacks, which runs a start action when
 * the animation begins and an end action when it ends, while repeat and cancel events do nothing.
 * Callers pass the end action to learn when a group animation has finished. Shake and pulse leave
 * the start action as NoOpAction.
 */
package com.garlania.vegasslots.game.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

class CellAnimations {

    /**
     * A shared callback that does nothing, used as the default start action in createListener.
     */
    object NoOpAction : Function0<Unit> {
        override fun invoke() {}
    }

    /**
     * Adapts two plain functions to Animator.AnimatorListener; because Android calls
     * onAnimationEnd after onAnimationCancel, the end action also runs when an animation is
     * cancelled.
     */
    class AnimationCallbacks(
            private val endAction: Function0<Unit>,
            private val startAction: Function0<Unit>
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator?) {
        }

        override fun onAnimationEnd(animator: Animator?) {
            endAction.invoke()
        }

        override fun onAnimationCancel(animator: Animator?) {
        }

        override fun onAnimationStart(animator: Animator?) {
            startAction.invoke()
        }
    }

    // Bounces each cell vertically with a shrinking amplitude before settling back
    fun shakeCells(distance: Int, animatedCells: List<View>, onAnimationEnd: Function0<Unit>) {
        val animatorList = arrayListOf<Animator>()

        val size = animatedCells.size
        for (i in 0 until size) {
            // Amplitude halves twice before settling back, so distance 40 gives ±40, ±20, ±10.
            // distance / 2 is integer division, so odd values round down.
            animatorList.add(
                    ObjectAnimator.ofFloat(
                            animatedCells[i],
                            "translationY",
                            animatedCells[i].translationY + distance,
                            animatedCells[i].translationY - distance,
                            animatedCells[i].translationY + distance / 2,
                            animatedCells[i].translationY - distance / 2,
                            animatedCells[i].translationY + distance / 4,
                            animatedCells[i].translationY - distance / 4,
                            animatedCells[i].translationY))
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorList)
        // The seven keyframes of each cell share this 400 ms, and all cells move in parallel.
        animatorSet.duration = 400
        animatorSet.addListener(createListener(onAnimationEnd))
        animatorSet.start()
    }

    /**
     * Defaults the start action to NoOpAction, so shake and pulse only need to pass an end action.
     */
    private fun createListener(onAnimationEnd: Function0<Unit>,
                               onAnimationStart: Function0<Unit> = NoOpAction): AnimationCallbacks {
        return AnimationCallbacks(onAnimationEnd, onAnimationStart)
    }

    /**
     * Scales each cell toward half size from its current scale; with repeatCount 5 and REVERSE
     * there are six passes, and the last one runs backward, so cells end at their starting scale.
     */
    fun pulseCells(animatedCells: List<View>, onAnimationEnd: Function0<Unit>) {
        val animatorList = arrayListOf<Animator>()

        val size = animatedCells.size
        for (i in 0 until size) {
            animatorList.add(
                    ObjectAnimator.ofFloat(
                            animatedCells[i],
                            "scaleX",
                            0.5F).apply {
                        repeatCount = 5
                        repeatMode = android.animation.ValueAnimator.REVERSE
                    })
            animatorList.add(
                    ObjectAnimator.ofFloat(
                            animatedCells[i],
                            "scaleY",
                            0.5F).apply {
                        repeatCount = 5
                        repeatMode = android.animation.ValueAnimator.REVERSE
                    })
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorList)
        // The AnimatorSet applies this duration to each child, so each pass is 200 ms and the
        // whole pulse takes 1.2 s.
        animatorSet.duration = 200

        animatorSet.addListener(createListener(onAnimationEnd))
        animatorSet.start()
    }

    /**
     * Always starts from alpha 0, whatever the view's current alpha, so a view that is already
     * visible vanishes before it fades in.
     */
    fun fadeIn(view: View,
               onAnimationEnd: Function0<Unit>,
               onAnimationStart: Function0<Unit>) {
        val fadeInAnimator = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F)
        fadeInAnimator.duration = 200

        fadeInAnimator.addListener(createListener(onAnimationEnd, onAnimationStart))
        fadeInAnimator.start()
    }

    /**
     * Forces alpha to 1 and then animates it to 0 over 200 ms; the view stays in the layout at
     * alpha 0 rather than being hidden.
     */
    fun fadeOut(view: View,
                onAnimationEnd: Function0<Unit>,
                onAnimationStart: Function0<Unit>) {
        val fadeOutAnimator = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F)
        fadeOutAnimator.duration = 200

        fadeOutAnimator.addListener(createListener(onAnimationEnd, onAnimationStart))
        fadeOutAnimator.start()
    }
}
