package com.briraren.videomaker.activity;

import android.support.v7.app.AppCompatActivity;

import com.briraren.videomaker.model.MediaItem;

import java.util.ArrayList;

// TODO skeleton: issue 3
public class ImageSelectionActivity extends AppCompatActivity {
    public static boolean hasEditImages = false;
    public static ArrayList<MediaItem> editImages = new ArrayList<>();
    public boolean isEditMode;
}
