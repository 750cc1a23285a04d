package com.briraren.videomaker.service;

import android.app.IntentService;
import android.content.Intent;

// TODO skeleton: issue 4
public class CreateVideoService extends IntentService {
    public CreateVideoService() {
        super("CreateVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
