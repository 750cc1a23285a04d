package com.briraren.videomaker.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.briraren.videomaker.model.VideoItem;

import java.util.ArrayList;

// TODO skeleton: issue 5
public class VideoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static ArrayList<VideoItem> videoList = new ArrayList<>();

    public VideoAlbumAdapter(Activity activity, ArrayList<VideoItem> list) {
        videoList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }
}
