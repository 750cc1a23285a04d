package com.briraren.videomaker.activity;

import android.support.v7.app.AppCompatActivity;

// TODO skeleton: issue 3
public class ImageEditActivity extends AppCompatActivity {
}
