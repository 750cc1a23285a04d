package com.briraren.videomaker.service;

import android.app.IntentService;
import android.content.Intent;

// TODO skeleton: issue 4
public class ImageCreatorService extends IntentService {
    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
