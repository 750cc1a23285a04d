package com.slideshow.theme.model;

/**
 * The transitions between two photos of a slideshow, one per theme thumbnail t1 ... t19.
 */
public enum ThemeType {
    FADE,
    SLIDE_LEFT,
    SLIDE_RIGHT,
    SLIDE_UP,
    SLIDE_DOWN,
    ZOOM_IN,
    ZOOM_OUT,
    WIPE_LEFT,
    WIPE_RIGHT,
    WIPE_UP,
    WIPE_DOWN,
    CIRCLE_OPEN,
    CIRCLE_CLOSE,
    SPLIT_HORIZONTAL,
    SPLIT_VERTICAL,
    ROTATE,
    FLIP,
    FADE_THROUGH_BLACK,
    FADE_THROUGH_WHITE
}
