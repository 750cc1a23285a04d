/*
 * Lists the videos saved under the app's video folder, newest first, in a one-column grid, with a
 * banner ad and a preloaded interstitial. onCreate first asks the media scanner to rescan that
 * folder, then runs setupAds, initViews, setupToolbar, setupRecyclerView and
 * setupEmptyClickListener in that order. The videoList field ties the steps together: setupToolbar
 * calls loadVideos to fill it from the media store, and setupRecyclerView then hands it to the
 * adapter. The empty-list view starts a new project through image selection. When opened from the
 * player, back restarts the launcher in a cleared task.
 */
package com.briraren.videomaker.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.briraren.videomaker.R;
import com.briraren.videomaker.adapter.VideoAlbumAdapter;
import com.briraren.videomaker.model.VideoItem;
import com.briraren.videomaker.util.ActivityLauncher;
import com.briraren.videomaker.util.FontUtil;
import com.briraren.videomaker.view.EmptyRecyclerView;
import com.briraren.videomaker.view.SpacingItemDecoration;
import com.exampleqwe.foldergallery.MyApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoAlbumActivity extends AppCompatActivity {
	private EmptyRecyclerView recyclerView;
	private VideoAlbumAdapter adapter;
	private ArrayList<VideoItem> videoList;
	private Toolbar toolbar;
	/**
	 * Set in onCreate from whether the launching intent has EXTRA_FROM_VIDEO; only the player
	 * passes it.
	 */
	private boolean fromVideo = false;
	private InterstitialAd interstitialAd;

	/**
	 * Shows the banner and preloads an interstitial; when the interstitial closes, a
	 * fresh interstitial request is made.
	 */
	private void setupAds() {
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAd();
			}
		});


	}

	/**
	 * Uses the interstitialAd created in setupAds, so it must only run after that method.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}


	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		recyclerView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
	}

	private void setupToolbar() {
		// Fills videoList here, so it must stay before setupRecyclerView; otherwise the adapter
		// would get a null list.
		loadVideos();
		// Applies the app font to direct TextView children of the toolbar, such as the title view.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View view = toolbar.getChildAt(i);

			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				Typeface customFont = FontUtil.getTypeface(this);
				tv.setTypeface(customFont);
			}
		}
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar only after setSupportActionBar on the line
		// above.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final int NOTIFICATION_ID = 1001;
		// Clears any notification this app posted under id 1001 once the album opens.
		notificationManager.cancel(NOTIFICATION_ID);
	}

	private void setupRecyclerView() {
		// A span count of 1 gives a single column of items.
		GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
		adapter = new VideoAlbumAdapter(this, videoList);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
		recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
		// The same list_empty view is given a click listener in setupEmptyClickListener.
		recyclerView.setEmptyView(findViewById(R.id.list_empty));
		recyclerView.setAdapter(adapter);
	}

	private void loadVideos() {
		// Each call starts a fresh list, so repeated loads do not duplicate entries.
		videoList = new ArrayList<>();
		String[] columns = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DISPLAY_NAME};
		// Only videos stored in the app's own video directory, newest first
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, "" + MediaStore.Video.Media.DATA + " like '%" + FileUtils.videoDirectory.getAbsolutePath() + "%'", null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
		// An empty result makes moveToFirst false, so the list stays empty and the empty view
		// shows.
		if (cursor.moveToFirst()) {
			int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
			int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
			int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
			int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
			do {
				VideoItem videoItem = new VideoItem();
				videoItem.duration = cursor.getLong(durationColumn);
				videoItem.path = cursor.getString(pathColumn);
				videoItem.title = cursor.getString(titleColumn);
				videoItem.dateTaken = cursor.getLong(dateColumn);
				// The media store can still hold rows for deleted files, so only paths that exist
				// on disk are kept.
				if (new File(videoItem.path).exists()) {
					videoList.add(videoItem);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	private void setupEmptyClickListener() {
		findViewById(R.id.list_empty).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears edit mode and the video selection listener before image selection opens,
				// so it starts a new project.
				MyApplication.isEditMode = false;
				MyApplication.getInstance().setVideoSelectionListener(null);
				ActivityLauncher.launch(v, new Intent(VideoAlbumActivity.this, ImageSelectionActivity.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first; the selected index is then reset to 0
		// in either case.
		super.onBackPressed();
		MyApplication.getInstance().setSelectedIndex(0);
		if (fromVideo) {
			Intent intent = new Intent(this, LauncherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			ActivityLauncher.launch(toolbar, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// The rescan broadcast runs before super.onCreate, and any failure is only logged so the
		// screen still opens.
		try {
			// Let the media store pick up newly saved videos
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(FileUtils.videoDirectory)));
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onCreate(bundle);
		// Only the extra's presence counts, not its value.
		fromVideo = getIntent().hasExtra("EXTRA_FROM_VIDEO");
		setContentView(R.layout.activity_movie_album);
		setupAds();
		initViews();
		setupToolbar();
		setupRecyclerView();
		setupEmptyClickListener();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The toolbar's up arrow follows the same path as the back key.
		if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
