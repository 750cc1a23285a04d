/*
 * Shows the images of the selected folder as a grid of thumbnails, each labelled with its pick
 * count, and adds an image to the application's shared selection when it is tapped. Items and
 * counts are read from MyApplication on every call, so the grid follows whatever folder id the
 * application holds at bind time. In edit mode it also shows counts from earlier selections, using
 * static state on ImageSelectionActivity, and it passes each accepted tap to the optional
 * listener.
 */
package com.briraren.videomaker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.briraren.videomaker.R;
import com.briraren.videomaker.activity.ImageSelectionActivity;
import com.briraren.videomaker.model.MediaItem;
import com.exampleqwe.foldergallery.MyApplication;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private RequestManager glide;
    private ItemClickListener<Object> listener;
    Context context;
    private ImageSelectionActivity activity;
    private MyApplication app = MyApplication.getInstance();

    /**
     * The context must be an ImageSelectionActivity because it is cast without a check. In edit
     * mode the constructor marks that earlier selections exist and points editImages at the
     * application's selected list.
     */
    public FolderAdapter(Context context) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.glide = Glide.with(context);

        activity = (ImageSelectionActivity) context;
        if (activity.isEditMode == true) {
            ImageSelectionActivity.hasEditImages = true;
            ImageSelectionActivity.editImages = app.getSelectedImages();
        }
    }


    public FolderViewHolder createHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.items_by_folder, parent, false);
        return new FolderViewHolder(rootView);
    }

    /**
     * Fetches the folder's list again on each call, so the position must be below getItemCount for
     * that same folder.
     */
    public MediaItem getItem(int position) {
        final ArrayList<MediaItem> list = app.getImagesByFolder(app.getSelectedFolderId());
        return list.get(position);
    }

    public void bindHolder(final FolderViewHolder holder, final int position) {
        final MediaItem item = getItem(position);

        holder.countLabel.setSelected(true);
        // An unselected image shows an empty label, and otherwise the count is printed: for
        // example, 3 becomes "3".
        holder.countLabel.setText(item.selectedCount == 0 ? "" : String.format("%01d", item.selectedCount));

        glide.load(item.imagePath).into(holder.thumb);
        // Colour 0 is fully transparent, so only images that have been picked get the dark label
        // background.
        holder.countLabel.setBackgroundColor(item.selectedCount == 0 ? 0 : context.getResources().getColor(R.color.transparent_black));


        // Once the edit list is empty, the edit-mode overlay below is no longer applied.
        if (ImageSelectionActivity.editImages.size() == 0) {
            ImageSelectionActivity.hasEditImages = false;
        }
        // Show the selection number of images that are already selected.
        if (activity.isEditMode == true && ImageSelectionActivity.hasEditImages == true) {
            for (int i = 0; i < app.getSelectedImages().size(); i++) {
                MediaItem mItem = app.getSelectedImages().get(i);
                // Images are matched by file path, and the selectedCount of the selected entry
                // replaces the label set above.
                if (mItem.imagePath.equals(item.imagePath)) {
                    holder.countLabel.setText(String.format("%01d", mItem.selectedCount));
                    holder.countLabel.setBackgroundColor(context.getResources().getColor(R.color.transparent_black));


                }
            }

        }
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An image view with no drawable is treated as unusable, and the tap is refused
                // with a message.
                if (holder.thumb.getDrawable() == null) {
                    Toast.makeText(app, "Image currpted or not support.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (activity.isEditMode == true) {
                    for (int i = 0; i < app.getSelectedImages().size(); i++) {
                        MediaItem mItem = app.getSelectedImages().get(i);
                        // In edit mode, an image that is already selected is added again as the
                        // existing entry, and its label shows one higher. The method then returns,
                        // so the folder item is not added as well.
                        if (mItem.imagePath.equals(item.imagePath)) {
                            holder.countLabel.setText(String.format("%01d", mItem.selectedCount + 1));
                            holder.countLabel.setBackgroundColor(context.getResources().getColor(R.color.transparent_black));
                            app.addSelectedImage(mItem);
                            notifyItemChanged(position);

                            if (listener != null) {
                                listener.onItemClicked(view, item);
                            }
                            return;
                        }
                    }
                }

                // Outside edit mode, or for an image that is not yet selected, the folder's own
                // item is appended and the cell rebinds to show its new count.
                app.addSelectedImage(item);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onItemClicked(view, item);
                }
            }
        });

    }


    public void setListener(ItemClickListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // Re-reads the folder on each call, so the count always matches the folder id the
        // application currently holds.
        return app.getImagesByFolder(app.getSelectedFolderId()).size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((FolderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createHolder(parent, viewType);
    }


    /**
     * Holds the thumbnail, count label and tap target of one cell, looked up once when the cell is
     * inflated.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView thumb;
        TextView countLabel;
        View clickableView;

        public FolderViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;

            thumb = (ImageView) rootView.findViewById(R.id.imageView1);
            countLabel = (TextView) rootView.findViewById(R.id.textView1);
            clickableView = rootView.findViewById(R.id.clickableView);
        }
    }
}
