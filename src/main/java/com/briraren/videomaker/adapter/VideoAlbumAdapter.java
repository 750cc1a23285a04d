/*
 * Binds a list of VideoItem rows, each with a play tap and a share control. Both handlers only
 * build an intent and start it through ActivityLauncher from the tapped view. The list lives in a
 * static field, so each constructor replaces whatever an earlier adapter stored, and the player
 * always sees the latest album.
 */
package com.briraren.videomaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briraren.videomaker.R;
import com.briraren.videomaker.activity.SimpleMediaPlayerActivity;
import com.briraren.videomaker.activity.VideoPlayActivity;
import com.briraren.videomaker.model.VideoItem;
import com.briraren.videomaker.util.ActivityLauncher;
import com.videolib.libffmpeg.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One row per saved video: title, duration and date. A tap plays it in the player, which steps
 * through videoList; the share control opens it in VideoPlayActivity.
 */
public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.VideoViewHolder> {
    /** The album's list, read by SimpleMediaPlayerActivity for next and previous. */
    public static ArrayList<VideoItem> videoList = new ArrayList<>();

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Month names follow the device locale; one instance is reused for every bind.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());

    public VideoAlbumAdapter(Activity activity, ArrayList<VideoItem> list) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The reference itself is stored, not a copy, so later changes to the caller's list show
        // here after a notify.
        videoList = list;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.video_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        // The listeners capture position as the index at bind time; the player uses it to find
        // this video in the static videoList.
        final VideoItem item = videoList.get(position);
        holder.title.setText(item.title);
        holder.duration.setText(FileUtils.formatTime(item.duration));
        // dateTaken is read as milliseconds since the epoch, as new Date(long) expects.
        holder.date.setText(dateFormat.format(new Date(item.dateTaken)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player reads KEY without a null check; any other value keeps next/previous.
                Intent intent = new Intent(activity, SimpleMediaPlayerActivity.class);
                // The position travels under the key held in the video_position_key string
                // resource, and the file path travels as EXTRA_TEXT.
                intent.putExtra(activity.getString(R.string.video_position_key), position);
                intent.putExtra(Intent.EXTRA_TEXT, item.path);
                intent.putExtra("KEY", "FromAlbum");
                ActivityLauncher.launch(view, intent);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share path passes only the file path, with no position or KEY extra.
                Intent intent = new Intent(activity, VideoPlayActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, item.path);
                ActivityLauncher.launch(view, intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView duration;
        private TextView date;
        private View share;

        public VideoViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvTitle);
            duration = (TextView) view.findViewById(R.id.tvDuration);
            date = (TextView) view.findViewById(R.id.tvDate);
            share = view.findViewById(R.id.btnShare);
        }
    }
}
