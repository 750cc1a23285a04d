/*
 * Runs a looping preview on the main thread. A Runnable posted to a Handler shows one decoded
 * frame from app.videoImages per tick, while ImageCreatorService fills that list in the
 * background. onCreate clears the old frames and the overlay file, stores the chosen theme as
 * current and queues the drawing service; onResume and onPause start and stop the loop. setFrame
 * and reset are public so code holding this activity can change the overlay or rewind. Done hands
 * the work to CreateVideoService and shows progress.
 */
package com.briraren.videomaker.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.briraren.videomaker.R;
import com.briraren.videomaker.adapter.FrameAdapter;
import com.briraren.videomaker.adapter.ThemeAdapter;
import com.briraren.videomaker.service.CreateVideoService;
import com.briraren.videomaker.service.ImageCreatorService;
import com.exampleqwe.foldergallery.MyApplication;
import com.videolib.libffmpeg.FileUtils;

/**
 * Plays the slideshow frames as ImageCreatorService draws them, with the chosen overlay frame on
 * top; lists the transition themes and the category's frames, and goes on to video creation.
 */
public class PreviewActivity extends AppCompatActivity {

    private MyApplication app;
    private ImageView previewView;
    private ImageView frameView;
    /** Drawable id of the chosen overlay frame, 0 until one is chosen. */
    private int frame = 0;
    private int imageIndex = 0;
    private final Handler handler = new Handler();

    /** Shows the next frame drawn so far; after the last frame the slideshow starts again. */
    private final Runnable player = new Runnable() {
        @Override
        public void run() {
            // The end is the full frame count for the selection size, not the number drawn so far;
            // with 3 images that is 3*8 + 2*6 = 36, so frame 35 is followed by frame 0.
            if (imageIndex >= ImageCreatorService.getFrameCount(app.getSelectedImages().size())) {
                imageIndex = 0;
            }
            // When the next frame is not drawn yet, the index stays put and a later tick retries
            // it, so the preview waits at the drawing edge.
            if (imageIndex < app.videoImages.size()) {
                previewView.setImageBitmap(BitmapFactory.decodeFile(app.videoImages.get(imageIndex)));
                imageIndex++;
            }
            // Each tick waits 1000/6 = 166 ms in integer arithmetic, close to the video's frame
            // rate.
            handler.postDelayed(this, 1000 / ImageCreatorService.FPS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        app = MyApplication.getInstance();
        previewView = (ImageView) findViewById(R.id.ivPreview);
        frameView = (ImageView) findViewById(R.id.ivFrame);

        RecyclerView themes = (RecyclerView) findViewById(R.id.rvThemes);
        themes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themes.setAdapter(new ThemeAdapter(this));
        RecyclerView frames = (RecyclerView) findViewById(R.id.rvFrames);
        frames.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frames.setAdapter(new FrameAdapter(this));

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startService(new Intent(PreviewActivity.this, CreateVideoService.class));
                startActivity(new Intent(PreviewActivity.this, ProgressActivity.class));
                finish();
            }
        });

        // A new preview starts with no overlay frame and draws the frames of the selected theme.
        FileUtils.deleteFile(FileUtils.frameFile);
        // Cleared here and again by the service, so the player never shows a frame path left from
        // an earlier preview.
        app.videoImages.clear();
        // Setting the current theme first makes a running drawing pass of a different theme stop
        // at its next frame check.
        app.setCurrentTheme(app.selectedTheme.toString());
        Intent service = new Intent(this, ImageCreatorService.class);
        service.putExtra("selected_theme", app.getCurrentTheme());
        startService(service);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(player);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the runnable keeps reposting itself after the screen is hidden.
        handler.removeCallbacks(player);
    }

    public int getFrame() {
        return frame;
    }

    /** Shows the chosen frame over the slideshow; FrameAdapter writes it to the frame file. */
    public void setFrame(int frame) {
        this.frame = frame;
        frameView.setImageResource(frame);
    }

    /** Plays the slideshow from its first frame again. */
    public void reset() {
        imageIndex = 0;
    }
}
