/*
 * Lists the overlay frames of the active category and lets the user pick one for the preview
 * video. getItemCount picks the frame array from the AppState category flags, and bindHolder reads
 * from whichever array that call last installed. A tap records the frame id on PreviewActivity,
 * redraws the old and new cells, and writes the frame, scaled to the video size, as a PNG to the
 * shared frame file.
 */
package com.briraren.videomaker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briraren.videomaker.R;
import com.briraren.videomaker.activity.PreviewActivity;
import com.briraren.videomaker.util.AppState;
import com.exampleqwe.foldergallery.MyApplication;
import com.videolib.libffmpeg.FileUtils;

import java.io.FileOutputStream;

public class FrameAdapter extends RecyclerView.Adapter {

    PreviewActivity activity;
    /**
     * Position of the last tapped cell, used to redraw its highlight when another frame is chosen.
     * It starts at the no-frame cell.
     */
    int selectedPosition = 0;
    SharedPreferences prefs;
    private LayoutInflater inflater;
    /** Only ic_frame_none while no category flag is set. */
    private int[] frameIds = new int[]{R.drawable.ic_frame_none};
    private MyApplication app;

    public FrameAdapter(PreviewActivity activity) {
        this.activity = activity;
        app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(activity);
        // Opens the private "themepreference" store and logs its saved "name", or "" when there is
        // none.
        prefs = activity.getSharedPreferences("themepreference", Context.MODE_PRIVATE);
        Log.d("Pref", "=>" + prefs.getString("name", ""));
    }

    /**
     * There is no bounds check, so the position must be below the length of the array installed by
     * the latest getItemCount.
     */
    public int getFrameId(int position) {
        return frameIds[position];
    }

    public FrameViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.movie_theme_items, parent, false);
        FrameViewHolder holder = new FrameViewHolder(v);
        return holder;
    }


    public void bindHolder(final FrameViewHolder holder, final int position) {

        final int thumbResId;
        // The first cell stands for no frame. It displays ic_frame_none but reports ic_trans as
        // its frame id.
        if (position == 0) {
            thumbResId = R.drawable.ic_trans;
        } else {
            thumbResId = getFrameId(position);
        }

        holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(app).load(frameIds[position]).into(holder.thumb);

        // The first cell is also highlighted while the activity's frame is still 0, so it shows as
        // chosen before any tap.
        if ((activity.getFrame() == 0 && position == 0) || thumbResId == activity.getFrame()) {
            holder.thumb.setBackgroundResource(R.drawable.selectimages_box);
        } else {
            holder.thumb.setBackgroundResource(0);
        }

        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the frame that is already chosen does nothing, so the same file is not
                // rewritten.
                if (thumbResId == activity.getFrame()) {
                    return;
                }
                activity.setFrame(thumbResId);

                // An id of -1 is recorded on the activity, but the redraw and file write are
                // skipped.
                if (thumbResId == -1) {
                    return;
                }

                notifyItemChanged(selectedPosition);
                notifyItemChanged(position);
                selectedPosition = position;

                // Write the chosen frame, scaled to the video size, to the frame file.
                FileUtils.deleteFile(FileUtils.frameFile);
                try {
                    Bitmap overlay = BitmapFactory.decodeResource(activity.getResources(), thumbResId);
                    // Stretched to exactly videoWidth by videoHeight without filtering, so the
                    // overlay has the output frame's size.
                    Bitmap bitmap = Bitmap.createScaledBitmap(overlay, MyApplication.videoWidth, MyApplication.videoHeight, false);
                    FileOutputStream out = new FileOutputStream(FileUtils.frameFile);
                    // PNG keeps the frame's transparency, and the quality value of 100 has no
                    // effect on this lossless format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                    System.gc();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The frame set depends on which category flag is active.
        if (AppState.birthdayTheme == 1) {
            frameIds = new int[]{R.drawable.ic_frame_none, R.drawable.birthday_03, R.drawable.birthday_04, R.drawable.birthday_07, R.drawable.birthday_08, R.drawable.birthday_09};
        } else if (AppState.christmasTheme == 1) {
            frameIds = new int[]{R.drawable.ic_frame_none, R.drawable.chirtmas_01, R.drawable.chirtmas_02, R.drawable.chirtmas_03, R.drawable.chirtmas_04, R.drawable.chirtmas_05, R.drawable.chirtmas_06, R.drawable.chirtmas_07, R.drawable.chirtmas_08, R.drawable.chirtmas_09, R.drawable.chirtmas_10};
        } else if (AppState.loveTheme == 1) {
            frameIds = new int[]{R.drawable.ic_frame_none, R.drawable.love_01, R.drawable.love_06, R.drawable.love_07, R.drawable.love_08, R.drawable.love_10, R.drawable.love_11};
        } else if (AppState.romanticTheme == 1) {
            frameIds = new int[]{R.drawable.ic_frame_none, R.drawable.romantic_1, R.drawable.romantic_2, R.drawable.romantic_6, R.drawable.romantic_4, R.drawable.romantic_5, R.drawable.romantic_7};
        }
        return frameIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((FrameViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createHolder(parent, viewType);
    }


    public class FrameViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private View clickableView;
        private View rootView;

        public FrameViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.ivThumb);
            clickableView = view.findViewById(R.id.clickableView);
            rootView = view;
        }
    }
}
