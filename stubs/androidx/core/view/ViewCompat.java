/*
 * Stand-in for androidx.core's ViewCompat, of which circle-menu 0.3.2 calls setZ: hands on to the
 * support library's ViewCompat.
 */
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static void setZ(View view, float z) {
        android.support.v4.view.ViewCompat.setZ(view, z);
    }
}
