/*
 * Lets the user reorder the shared selection held by MyApplication by dragging cells in a
 * three-column grid. Every later screen reads that selection. When opened from the camera
 * notification, it first replaces the selection with the frames in AppState.frameFiles. Add more
 * opens ImageSelectionActivity with the global edit flag set, and onResume refreshes the grid on
 * return so changes made there show. Done moves on to PreviewActivity, which renders the selection
 * in its current order.
 */
package com.briraren.videomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.briraren.videomaker.R;
import com.briraren.videomaker.adapter.SelectedAdapter;
import com.briraren.videomaker.model.MediaItem;
import com.briraren.videomaker.util.AppState;
import com.exampleqwe.foldergallery.MyApplication;

/**
 * Arranges the selected images: drag a cell to reorder, add more images in edit mode, then go on to
 * the preview.
 */
public class ImageEditActivity extends AppCompatActivity {

    private MyApplication app;
    private SelectedAdapter selectedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        app = MyApplication.getInstance();

        // From the camera watch's notification the exported camera frames become the selection.
        if (getIntent().getBooleanExtra("isFromCameraNotification", false)) {
            // Each removal goes through app.removeSelectedImage at index 0, because the list
            // shrinks by one per call; the loop stops once the list is empty.
            while (!app.getSelectedImages().isEmpty()) {
                app.removeSelectedImage(0);
            }
            for (String path : AppState.frameFiles) {
                MediaItem item = new MediaItem();
                item.imagePath = path;
                // Every exported frame is filed under the Camera bucket.
                item.bucket = "Camera";
                app.addSelectedImage(item);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView selectedGrid = (RecyclerView) findViewById(R.id.rvSelectedImages);
        selectedGrid.setLayoutManager(new GridLayoutManager(this, 3));
        selectedAdapter = new SelectedAdapter(this);
        selectedGrid.setAdapter(selectedAdapter);
        // Drag flags cover all four directions so a cell can move across both rows and columns of
        // the grid; swipe flags are 0, so swiping never removes a cell.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Called each time the dragged cell passes another, so a long drag becomes a chain
                // of adjacent swaps; returning true tells the helper the move happened.
                selectedAdapter.swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(selectedGrid);

        findViewById(R.id.btnAddMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before starting the picker, which copies it on creation and then finishes on
                // Done instead of opening a second arrange screen.
                MyApplication.isEditMode = true;
                startActivity(new Intent(ImageEditActivity.this, ImageSelectionActivity.class));
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ImageEditActivity.this, PreviewActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Images added in edit mode show when coming back.
        selectedAdapter.notifyDataSetChanged();
    }
}
