/*
 * Draws the in-between frames of nineteen transitions from one photo to the next. drawFrame turns
 * frame k of n into a progress p from 0 to 1 and paints the canvas black. Each case then places,
 * scales, clips or fades the two photos according to p. A caller draws frames k = 0 to n for each
 * pair of photos in turn, and circle supplies the clip shape for the two circle cases.
 */
package com.slideshow.theme.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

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
    FADE_THROUGH_WHITE;

    /**
     * Draws frame k of n of the change from photo a to photo b; both are the canvas's size.
     * Frame 0 shows a, frame n shows b.
     */
    public void drawFrame(Canvas canvas, Bitmap a, Bitmap b, int k, int n) {
        // k is cast to float first, so this is real division: k = 3 and n = 12 give p = 0.25. n
        // must be above 0.
        float p = (float) k / n;
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Black shows wherever neither photo covers the canvas, such as at the sides during FLIP.
        canvas.drawColor(Color.BLACK);
        // The clips, scales and rotations set below are undone by restore at the end, so the same
        // canvas can be used for the next frame.
        canvas.save();
        switch (this) {
            case FADE:
                canvas.drawBitmap(a, 0, 0, paint);
                // Only the second photo fades: at k = 5 of n = 10, the alpha is (int) (255 × 0.5)
                // = 127.
                paint.setAlpha((int) (255 * p));
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case SLIDE_LEFT:
                canvas.drawBitmap(a, -w * p, 0, paint);
                // The two photos move left together: with w = 480 and p = 0.25, a sits at x = -120
                // and b at x = 360, so they always meet edge to edge.
                canvas.drawBitmap(b, w - w * p, 0, paint);
                break;
            case SLIDE_RIGHT:
                canvas.drawBitmap(a, w * p, 0, paint);
                canvas.drawBitmap(b, w * p - w, 0, paint);
                break;
            case SLIDE_UP:
                canvas.drawBitmap(a, 0, -h * p, paint);
                canvas.drawBitmap(b, 0, h - h * p, paint);
                break;
            case SLIDE_DOWN:
                canvas.drawBitmap(a, 0, h * p, paint);
                canvas.drawBitmap(b, 0, h * p - h, paint);
                break;
            case ZOOM_IN:
                canvas.drawBitmap(a, 0, 0, paint);
                // Scaling about the centre grows b from nothing at p = 0 to full size at p = 1,
                // drawn over the unscaled a.
                canvas.scale(p, p, w / 2, h / 2);
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case ZOOM_OUT:
                canvas.drawBitmap(b, 0, 0, paint);
                canvas.scale(1 - p, 1 - p, w / 2, h / 2);
                canvas.drawBitmap(a, 0, 0, paint);
                break;
            case WIPE_LEFT:
                canvas.drawBitmap(a, 0, 0, paint);
                // Only the strip from w - w × p to the right edge shows b; with p = 0.25 and w =
                // 480, that strip runs from x 360 to 480.
                canvas.clipRect(w - w * p, 0, w, h);
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case WIPE_RIGHT:
                canvas.drawBitmap(a, 0, 0, paint);
                canvas.clipRect(0, 0, w * p, h);
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case WIPE_UP:
                canvas.drawBitmap(a, 0, 0, paint);
                canvas.clipRect(0, h - h * p, w, h);
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case WIPE_DOWN:
                canvas.drawBitmap(a, 0, 0, paint);
                canvas.clipRect(0, 0, w, h * p);
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case CIRCLE_OPEN:
                canvas.drawBitmap(a, 0, 0, paint);
                canvas.clipPath(circle(w, h, p));
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case CIRCLE_CLOSE:
                canvas.drawBitmap(b, 0, 0, paint);
                canvas.clipPath(circle(w, h, 1 - p));
                canvas.drawBitmap(a, 0, 0, paint);
                break;
            case SPLIT_HORIZONTAL:
                canvas.drawBitmap(a, 0, 0, paint);
                // The band is centred on the middle: with h = 480 and p = 0.5 it runs from y = 120
                // to y = 360, and at p = 1 it covers the whole height.
                canvas.clipRect(0, h / 2 * (1 - p), w, h / 2 * (1 + p));
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case SPLIT_VERTICAL:
                canvas.drawBitmap(a, 0, 0, paint);
                canvas.clipRect(w / 2 * (1 - p), 0, w / 2 * (1 + p), h);
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case ROTATE:
                canvas.drawBitmap(a, 0, 0, paint);
                // The rotation starts at -90 degrees and reaches 0 at p = 1, while the scale grows
                // from 0, both about the centre, so b turns in as it grows.
                canvas.rotate(-90 * (1 - p), w / 2, h / 2);
                canvas.scale(p, p, w / 2, h / 2);
                canvas.drawBitmap(b, 0, 0, paint);
                break;
            case FLIP:
                // The first photo narrows to a line, then the second widens from it.
                canvas.scale(Math.abs(1 - 2 * p), 1, w / 2, h / 2);
                // The width factor |1 - 2p| is 1, 0.5, 0, 0.5 and 1 at p = 0, 0.25, 0.5, 0.75 and
                // 1; the photo switches at p = 0.5, where the width is zero.
                canvas.drawBitmap(p < 0.5f ? a : b, 0, 0, paint);
                break;
            case FADE_THROUGH_BLACK:
            case FADE_THROUGH_WHITE:
                canvas.drawColor(this == FADE_THROUGH_BLACK ? Color.BLACK : Color.WHITE);
                // The alpha is 255 at p = 0, 127 at p = 0.25 and 0 at p = 0.5, where only the
                // plain colour shows; it then rises again with b.
                paint.setAlpha((int) (255 * Math.abs(1 - 2 * p)));
                canvas.drawBitmap(p < 0.5f ? a : b, 0, 0, paint);
                break;
        }
        canvas.restore();
    }

    /** A circle in the middle whose radius grows with p until it covers the corners. */
    private static Path circle(float w, float h, float p) {
        Path path = new Path();
        // The radius is p times half the diagonal, so at p = 1 the circle just reaches the
        // corners; w = h = 480 gives a radius of about 339.
        path.addCircle(w / 2, h / 2, p * (float) Math.hypot(w, h) / 2, Path.Direction.CW);
        return path;
    }
}
