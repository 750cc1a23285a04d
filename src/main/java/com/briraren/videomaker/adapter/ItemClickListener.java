/*
 * Callback that an adapter fires with the tapped view and its item.
 */
package com.briraren.videomaker.adapter;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClicked(View view, T object);
}
