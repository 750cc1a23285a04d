/*
 * Shows the images of one folder at a time in a three-column grid, and the shared selection in a
 * horizontal strip, both built over MyApplication's data. Each adapter's click listener refreshes
 * the other view and the count label, so a tap in either view keeps both in step. The folder
 * spinner writes the chosen folder into the app and redraws the grid. onResume redraws everything,
 * since another screen may have changed the selection meanwhile. Done requires two images, then
 * either returns to the arrange screen below in edit mode or opens a new one.
 */
package com.briraren.videomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.briraren.videomaker.R;
import com.briraren.videomaker.adapter.FolderAdapter;
import com.briraren.videomaker.adapter.ItemClickListener;
import com.briraren.videomaker.adapter.SelectedAdapter;
import com.briraren.videomaker.model.MediaItem;
import com.briraren.videomaker.util.PreferenceHelper;
import com.exampleqwe.foldergallery.MyApplication;

import java.util.ArrayList;

/**
 * Picks images folder by folder: a tap in the grid adds the image to the selection, the strip below
 * shows the selection with its remove buttons. Done goes on to arranging, or back to it in edit mode.
 */
public class ImageSelectionActivity extends AppCompatActivity {
    public static boolean hasEditImages = false;
    public static ArrayList<MediaItem> editImages = new ArrayList<>();
    public boolean isEditMode;

    private MyApplication app;
    private FolderAdapter folderAdapter;
    private SelectedAdapter selectedAdapter;
    private RecyclerView selectedList;
    private TextView countLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        app = MyApplication.getInstance();
        // Read by FolderAdapter's constructor, so it is set first.
        isEditMode = MyApplication.isEditMode;

        setupToolbar();
        setupFolders();

        RecyclerView folderGrid = (RecyclerView) findViewById(R.id.rvFolderImages);
        folderGrid.setLayoutManager(new GridLayoutManager(this, 3));
        folderAdapter = new FolderAdapter(this);
        folderAdapter.setListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClicked(View view, Object object) {
                // A grid tap changed the selection, so the strip redraws and scrolls to its last
                // cell, bringing the end of the selection into view.
                selectedAdapter.notifyDataSetChanged();
                selectedList.scrollToPosition(selectedAdapter.getItemCount() - 1);
                updateCount();
            }
        });
        folderGrid.setAdapter(folderAdapter);

        selectedList = (RecyclerView) findViewById(R.id.rvSelectedImages);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedAdapter(this);
        selectedAdapter.setListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClicked(View view, Object object) {
                // The grid shows selection state from the same shared data, so it redraws after a
                // removal in the strip.
                folderAdapter.notifyDataSetChanged();
                updateCount();
            }
        });
        selectedList.setAdapter(selectedAdapter);

        countLabel = (TextView) findViewById(R.id.tvSelectedCount);
        // Set once here so the label is correct before any tap.
        updateCount();

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slideshow needs at least two images, as the strip's remove buttons keep.
                if (app.getSelectedImages().size() < 2) {
                    Toast.makeText(ImageSelectionActivity.this, R.string.select_at_least_two, Toast.LENGTH_SHORT).show();
                    return;
                }
                // In edit mode the arrange screen is still open below this one.
                if (isEditMode) {
                    finish();
                } else {
                    startActivity(new Intent(ImageSelectionActivity.this, ImageEditActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removals on the arrange screen show when coming back.
        folderAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        updateCount();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** The folder chooser; after a camera session the camera watch asks for the "Camera" folder first. */
    private void setupFolders() {
        // Folder names are the keys of getAllImages in that map's own iteration order; the spinner
        // rows use this same list, so a spinner position maps straight to a key.
        final ArrayList<String> folders = new ArrayList<>(app.getAllImages().keySet());
        int first = 0;
        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        // The preference must hold exactly "YES" and a Camera folder must exist; otherwise the
        // first folder stays at index 0.
        if ("YES".equals(prefs.getString("OPEN_CAMERA_BUCKET", "")) && folders.contains("Camera")) {
            first = folders.indexOf("Camera");
        }
        // With no folders, no folder id is set at all and the spinner stays empty.
        if (folders.size() > 0) {
            app.setSelectedFolderId(folders.get(first));
        }

        Spinner folderSpinner = (Spinner) findViewById(R.id.spFolders);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, folders);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        folderSpinner.setAdapter(adapter);
        // Showing the same index that was stored above keeps the spinner and the app's selected
        // folder in agreement.
        folderSpinner.setSelection(first);
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The grid redraws only after the app's folder id changes, so it binds against the
                // new folder.
                app.setSelectedFolderId(folders.get(position));
                folderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void updateCount() {
        // Formats the selected_count string resource with the size of the shared selection list.
        countLabel.setText(getString(R.string.selected_count, app.getSelectedImages().size()));
    }
}
