/*
 * Runnable that, when run, calls back into the scene activity's answer-slot click handler for the
 * slot index of the letter listener it was given.
 */
package com.pelvito.restaurant;

public class DelayedLetterRunnable implements Runnable {
    public final LetterAnimationListener listener;

    public DelayedLetterRunnable(LetterAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.sceneActivity.onAnswerSlotClicked(listener.index);
    }
}
