/*
 * Stand-in for the platform's com.motorola.cmp.mfv.MotoFlowViewTransitionManager: holds the
 * transition a MotoFlowView runs when the tumbler adapter replaces the content or the content comes
 * back. The stand-in's transition is the same fade both ways, so showing and hiding the tumbler
 * switch nothing.
 */
package com.motorola.cmp.mfv;

import com.motorola.android.widget.MotoFlowView;

public class MotoFlowViewTransitionManager {
    private MotoFlowView.Transition mTumblerTransition;

    public void initMotoFlowTumblerTransitions(int durationMs) {
        mTumblerTransition = new MotoFlowView.Transition(durationMs);
    }

    public MotoFlowView.Transition getTumblerTransition() {
        return mTumblerTransition;
    }

    public void showTumblerTransitions() {
    }

    public void hideTumblerTransitions() {
    }
}
