/*
 * Shows the images in the application's shared selection as a reorderable strip, with a remove
 * button on each. The adapter keeps no list of its own: counts, items and swaps all go straight to
 * MyApplication's selected list. Removing an image also pulls the application's current index back
 * and flags the image set as changed, before the optional listener runs.
 */
package com.briraren.videomaker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.briraren.videomaker.R;
import com.briraren.videomaker.model.MediaItem;
import com.exampleqwe.foldergallery.MyApplication;

import java.util.ArrayList;
import java.util.Collections;

public class SelectedAdapter extends RecyclerView.Adapter {

    final int viewTypeVisible = 0;
    final int viewTypeHidden = 1;
    Context context;
    private LayoutInflater inflater;
    private RequestManager glide;
    private ItemClickListener<Object> listener;

    private MyApplication app;

    public SelectedAdapter(Context context) {

        this.context = context;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.glide = Glide.with(context);
    }


    public SelectedViewHolder createHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.grid_selected_item, parent, false);
        SelectedViewHolder holder = new SelectedViewHolder(rootView);

        // Whatever visibility is set here, bindHolder makes each bound row visible again.
        if (getItemViewType(viewType) == viewTypeHidden) {


            rootView.setVisibility(View.INVISIBLE);
        } else {

            rootView.setVisibility(View.VISIBLE);
        }

        return holder;
    }

    public MediaItem getItem(int position) {

        final ArrayList<MediaItem> list = app.getSelectedImages();
        // A position past the end returns a blank MediaItem instead of throwing.
        if (list.size() <= position) {
            return new MediaItem();
        }

        return list.get(position);
    }

    /**
     * Synchronized on the adapter, so two swaps made through it cannot interleave. The move notice
     * lets the view animate the rows.
     */
    public synchronized void swapItems(int fromPosition, int toPosition) {

        Collections.swap(app.getSelectedImages(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void bindHolder(final SelectedViewHolder holder, final int position) {
        holder.rootView.setVisibility(View.VISIBLE);

        final MediaItem item = getItem(position);
        glide.load(item.imagePath).into(holder.thumb);

        // Remove buttons are hidden at two images or fewer, so removal stops at two. For example,
        // with three images, one removal leaves two and hides every button on rebind.
        if (getItemCount() <= 2) holder.removeButton.setVisibility(View.GONE);
        else holder.removeButton.setVisibility(View.VISIBLE);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeps the current index no later than the slot before the removed one. An index
                // of 5 with position 3 removed becomes min(5, 2) = 2, and removing position 0
                // gives 0.
                app.currentIndex = Math.min(app.currentIndex, Math.max(0, position - 1));
                MyApplication.imagesChanged = true;

                app.removeSelectedImage(position);
                if (listener != null) {
                    listener.onItemClicked(view, item);
                }

                // A full refresh rebinds every row, so each click listener's captured position
                // matches the shortened list.
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return app.getSelectedImages().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((SelectedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createHolder(parent, viewType);
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        private ImageView thumb;
        private ImageView removeButton;
        private ImageView editButton;

        public SelectedViewHolder(View view) {
            super(view);
            rootView = view;
            thumb = (ImageView) view.findViewById(R.id.ivThumb);
            removeButton = (ImageView) view.findViewById(R.id.ivRemove);
            editButton = (ImageView) view.findViewById(R.id.ivEdit);
        }
    }
}
