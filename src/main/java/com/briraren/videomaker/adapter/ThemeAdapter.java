/*
 * Shows one thumbnail per ThemeType and switches the application's video theme when a different
 * one is tapped. Each theme's thumbnail is taken from themeThumbs at the same index as its enum
 * constant, so the two orders must line up and the enum may not have more values than the array. A
 * switch deletes the old theme's folder on a background thread, clears the prepared video images,
 * resets the preview, and starts ImageCreatorService to build images for the new theme.
 */
package com.briraren.videomaker.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briraren.videomaker.R;
import com.briraren.videomaker.activity.PreviewActivity;
import com.briraren.videomaker.service.ImageCreatorService;
import com.exampleqwe.foldergallery.MyApplication;
import com.slideshow.theme.model.ThemeType;
import com.videolib.libffmpeg.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeAdapter extends RecyclerView.Adapter {

    private ArrayList<ThemeType> themes;
    /**
     * Index i holds the preview for the i-th ThemeType value.
     */
    private int[] themeThumbs = new int[]{
            R.drawable.t1,
            R.drawable.t2,
            R.drawable.t3,
            R.drawable.t4,
            R.drawable.t5,
            R.drawable.t6,
            R.drawable.t7,
            R.drawable.t8,
            R.drawable.t9,
            R.drawable.t10,
            R.drawable.t11,
            R.drawable.t12,
            R.drawable.t13,
            R.drawable.t14,
            R.drawable.t15,
            R.drawable.t16,
            R.drawable.t17,
            R.drawable.t18,
            R.drawable.t19

    };

    private LayoutInflater inflater;
    private PreviewActivity activity;


    private MyApplication app = MyApplication.getInstance();

    public ThemeAdapter(PreviewActivity activity) {
        this.activity = activity;
        themes = new ArrayList<>(Arrays.asList(ThemeType.values()));
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Runs the folder deletion on a new thread so the tap returns at once. Nothing waits for the
     * thread to finish.
     */
    private void processInBackground(final String name) {
        new Thread() {
            @Override
            public void run() {
                FileUtils.deleteThemeDir(name);
            }
        }.start();
    }

    public ThemeViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.movie_theme_items, parent, false);
        ThemeViewHolder holder = new ThemeViewHolder(v);
        return holder;
    }


    public void bindHolder(final ThemeViewHolder holder, final int position) {
        ThemeType theme = themes.get(position);
        int thumbResId = themeThumbs[position];


        Glide.with(app).load(thumbResId).into(holder.thumb);

        // The theme held by the application gets a selection box, and every other cell has its
        // background cleared, which matters when cells are reused.
        if (theme == app.selectedTheme) {
            holder.thumb.setBackgroundResource(R.drawable.selectimages_box);
        } else {
            holder.thumb.setBackgroundResource(0);
        }

        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Tapping the current theme again is ignored, so its images are not rebuilt.
                if (themes.get(position) == app.selectedTheme) {
                    return;
                }
                // This must run before selectedTheme is reassigned, because it takes the name of
                // the theme being left.
                processInBackground(app.selectedTheme.toString());

                // Switch the theme and regenerate the video images for it.
                app.videoImages.clear();
                app.selectedTheme = themes.get(position);
                app.setCurrentTheme(app.selectedTheme.toString());

                activity.reset();
                Intent service = new Intent(app, ImageCreatorService.class);
                // The service receives the theme name under "selected_theme", read back from the
                // application after setCurrentTheme.
                service.putExtra("selected_theme", app.getCurrentTheme());
                app.startService(service);


                // Redraws all cells so the highlight moves from the old theme to the new one.
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createHolder(parent, viewType);
    }


    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private View clickableView;

        public ThemeViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.ivThumb);
            clickableView = view.findViewById(R.id.clickableView);
        }
    }
}
