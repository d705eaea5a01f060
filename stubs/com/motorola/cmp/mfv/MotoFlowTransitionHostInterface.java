/*
 * Stand-in for the platform's com.motorola.cmp.mfv.MotoFlowTransitionHostInterface: a screen that
 * hides its other elements while its MotoFlowView runs a transition.
 */
package com.motorola.cmp.mfv;

public interface MotoFlowTransitionHostInterface {
    void setVisibleNonMotoFlowViewElements(boolean visible);
}
