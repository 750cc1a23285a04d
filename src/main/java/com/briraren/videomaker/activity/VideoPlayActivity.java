/*
 * Plays one video whose file path arrives in the intent's EXTRA_TEXT, with a play/pause overlay, a
 * seek bar, time labels and a circular share menu. onCreate inflates the layout, then runs
 * setupAds, initViews, setupVideo and setupListeners in order, since each later step uses views
 * found by initViews. MyVideoView reports play and pause through hidePlayButton and
 * showPlayButton. hidePlayButton starts a handler loop that refreshes the labels and seek bar
 * every 100 ms. Pausing, finishing the video, dragging the seek bar and destroying the activity
 * remove that loop, and the completed flag stops it from posting itself again. Share menu indices
 * 0 to 3 target a single installed app, and any other index opens a general chooser.
 */
package com.briraren.videomaker.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briraren.videomaker.R;
import com.briraren.videomaker.util.ActivityLauncher;
import com.briraren.videomaker.view.MyVideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ramotion.circlemenu.CircleMenuView;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;

public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MyVideoView.OnPlayPauseListener {
	private TextView currentTimeView, durationView;
	/**
	 * Playback position in milliseconds, written by the progress loop and after a seek.
	 */
	private int currentPosition;
	private String videoPath;
	private SeekBar seekBar;
	private MyVideoView videoView;
	private ImageView playPauseButton;
	private Toolbar toolbar;
	private Handler handler = new Handler();
	/**
	 * Increases by 100 on each tick of the progress loop.
	 */
	private Long elapsedTime = 0L;
	/**
	 * Set to true when playback ends and false when play is pressed; while true, progressRunnable
	 * does not post itself again.
	 */
	private boolean completed;
	/**
	 * The file behind videoPath; the share intents build their stream URI from it.
	 */
	private File videoFile;
	CircleMenuView circleMenu;
	private InterstitialAd interstitialAd;

	/**
	 * The uri argument is a package name; getPackageInfo throws NameNotFoundException for packages
	 * that are not installed, which gives false.
	 */
	private boolean isAppInstalled(String uri, Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);

			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return false;
	}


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

	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	private void initViews() {
		circleMenu = (CircleMenuView) findViewById(R.id.circle_menu);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		videoView = (MyVideoView) findViewById(R.id.videoView);
		currentTimeView = (TextView) findViewById(R.id.tvDuration1);
		durationView = (TextView) findViewById(R.id.tvDuration);
		playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
	}

	private void setupVideo() {
		setSupportActionBar(toolbar);
		// The launching intent must carry the path, because new File throws NullPointerException
		// on null.
		videoPath = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		videoFile=new File(videoPath);
		videoView.setVideoPath(videoPath);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void setupListeners() {
		videoView.setOnPlayPauseListner(this);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				try {
					mediaPlayer.seekTo(100);
					// The seek bar's max is the duration in milliseconds, so its progress values
					// are positions in milliseconds.
					seekBar.setMax(mediaPlayer.getDuration());
					calculateSeekPosition(mediaPlayer.getDuration(), mediaPlayer.getDuration());
					currentTimeView.setText(FileUtils.formatTime(mediaPlayer.getCurrentPosition()));
					durationView.setText(FileUtils.formatTime(mediaPlayer.getDuration()));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
		videoView.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Marking completed and removing the pending tick stops the loop, and both labels
				// are set to the full duration.
				completed = true;
				handler.removeCallbacks(progressRunnable);
				currentTimeView.setText(FileUtils.formatTime(mediaPlayer.getDuration()));
				durationView.setText(FileUtils.formatTime(mediaPlayer.getDuration()));
			}
		});
		circleMenu.setEventListener(new CircleMenuView.EventListener() {
			@Override
			public void onMenuOpenAnimationStart(CircleMenuView circleMenuView) {
				Log.d("D", "onMenuOpenAnimationStart");
			}

			@Override
			public void onMenuOpenAnimationEnd(CircleMenuView circleMenuView) {
				Log.d("D", "onMenuOpenAnimationEnd");
			}

			@Override
			public void onMenuCloseAnimationStart(CircleMenuView circleMenuView) {

			}

			@Override
			public void onMenuCloseAnimationEnd(CircleMenuView circleMenuView) {

			}

			@Override
			public void onButtonClickAnimationStart(CircleMenuView circleMenuView, int i) {

			}

			@Override
			public void onButtonClickAnimationEnd(CircleMenuView circleMenuView, int i) {
				Log.d("D", "onButtonClickAnimationEnd| index: " + i);
				// Indices 0 to 3 share to one fixed package through shareToApp; any other index
				// sends the same intent with no package, so every matching app appears.
				if (i == 0) {
					shareToApp("com.whatsapp", "Whatsapp");
				} else if (i == 1) {
					shareToApp("com.facebook.katana", "Facebook");
				} else if (i == 2) {
					shareToApp("com.instagram.android", "Instagram");
				} else if (i == 3) {
					shareToApp("com.twitter.android", "Twitter");
				} else {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("video/mp4");
					// API 19 and below accept a file URI; newer versions use FileProvider with
					// authority packageName + ".provider", which must match a provider declared in
					// the manifest.
					share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT <= 19 ? Uri.fromFile(videoFile) : FileProvider.getUriForFile(VideoPlayActivity.this, getPackageName() + ".provider", videoFile));
					share.putExtra(Intent.EXTRA_TEXT, "Get Free Video Maker to Make Stylish Videos" + getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
					startActivity(Intent.createChooser(share, "Share Video"));
				}
			}

		});
	}

	// Scales the progress percentage by the duration in whole seconds, back to milliseconds
	public int calculateSeekPosition(int progress, int duration) {
		// Integer division drops the fractional seconds. For example, progress 50 and duration
		// 8500 give 8 seconds, then 50 / 100 * 8 = 4.0, which returns 4000.
		int seconds = duration / 1000;
		return (int) (((double) progress) / 100.0 * ((double) seconds)) * 1000;
	}

	@Override
	public void showPlayButton() {
		// Stops the progress loop while playback is paused.
		if (!(handler == null || progressRunnable == null)) {
			handler.removeCallbacks(progressRunnable);
		}
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(500);
		// setFillAfter keeps the end alpha once the fade finishes.
		fadeInAnimation.setFillAfter(true);
		playPauseButton.startAnimation(fadeInAnimation);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The button is made visible again, because hidePlayButton leaves it INVISIBLE.
				playPauseButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Builds the same share intent as the menu's general branch, but first checks that packagename
	 * is installed; otherwise it shows a toast naming nameapp and starts nothing.
	 */
	public void shareToApp(String packagename, String nameapp) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/mp4");
		share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT <= 19 ? Uri.fromFile(videoFile) : FileProvider.getUriForFile(VideoPlayActivity.this, getPackageName() + ".provider", videoFile));
		share.putExtra(Intent.EXTRA_TEXT, "Get Free Video Maker to Make Stylish Videos" + getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + getPackageName());
		boolean isAppInstalled = isAppInstalled(packagename, this);
		if (isAppInstalled) {
			// setPackage limits the chooser to activities of that one app.
			share.setPackage(packagename);
			startActivity(Intent.createChooser(share, "Share Video"));
		} else {
			Toast.makeText(getApplicationContext(), "Please Install " + nameapp, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void hidePlayButton() {
		// Restarts the progress loop while the button fades out.
		scheduleProgressUpdate();
		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setFillAfter(true);
		playPauseButton.startAnimation(fadeOutAnimation);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				playPauseButton.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				playPauseButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	private Runnable progressRunnable = new Runnable() {
		@Override
		@TargetApi(11)
		public void run() {
			// Each tick reads the position, updates both labels, moves the seek bar, and posts
			// itself again 100 ms later, until completed is set or the callback is removed.
			if (!completed) {
				currentPosition = videoView.getCurrentPosition();
				elapsedTime = elapsedTime + 100;
				currentTimeView.setText(FileUtils.formatTime(videoView.getCurrentPosition()));
				durationView.setText(FileUtils.formatTime(videoView.getDuration()));
				seekBar.setProgress(currentPosition);
				handler.postDelayed(this, 100);
			}
		}
	};

	public void scheduleProgressUpdate() {
		try {
			// Removing before posting keeps a single chain running; two chains would refresh twice
			// as often.
			handler.removeCallbacks(progressRunnable);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		handler.postDelayed(progressRunnable, 100);
	}

	@Override
	public void onBackPressed() {
		// After finishing, reopens the album with CLEAR_TOP and EXTRA_FROM_VIDEO, so back there
		// returns to the launcher.
		super.onBackPressed();
		Intent intent = new Intent(this, VideoAlbumActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_FROM_VIDEO", true);
		ActivityLauncher.launch(toolbar, intent);
	}

	@Override
	public void onClick(View view) {
		// The button, the overlay clicker and the video surface all toggle play and pause;
		// starting also clears completed so the loop can run again after the end.
		switch (view.getId()) {
			case R.id.ivPlayPause:
			case R.id.list_item_video_clicker:
			case R.id.videoView:
				if (videoView.isPlaying()) {
					videoView.pause();
					return;
				}
				videoView.start();
				completed = false;
				return;
			default:
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_video_play);
		setupAds();
		initViews();
		setupVideo();
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		// Playback stops and the pending tick is removed before the views go away.
		videoView.stopPlayback();
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here stops playback whenever the activity leaves the foreground.
		videoView.pause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the loop during a drag so it does not move the thumb away from the finger.
		handler.removeCallbacks(progressRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressRunnable);
		// seekTo gets the raw progress, which is already in milliseconds; currentPosition is
		// worked out separately through calculateSeekPosition.
		currentPosition = calculateSeekPosition(seekBar.getProgress(), videoView.getDuration());
		videoView.seekTo(seekBar.getProgress());
		// The loop restarts only while playing; when paused, the labels update once play resumes.
		if (videoView.isPlaying()) {
			scheduleProgressUpdate();
		}
	}
}
