/*
 * Stand-in for Fenster's controller visibility listener (the Fenster player library is not
 * served here): told true when the controls show and false when they hide.
 */
package com.malmstein.fenster.controller;

public interface FensterPlayerControllerVisibilityListener {
    void onControlsVisibilityChange(boolean visible);
}
