package com.briraren.videomaker.activity;

import android.support.v7.app.AppCompatActivity;

// TODO skeleton: issue 4
public class PreviewActivity extends AppCompatActivity {
    public int getFrame() {
        return 0;
    }

    public void setFrame(int frame) {
    }

    public void reset() {
    }
}
