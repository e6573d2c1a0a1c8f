/*
 * Runs the start-up sequence behind a one-second splash animation. onCreate records the start
 * time, subscribes to push messages, reads two Remote Config values asynchronously and starts the
 * animation. The data path runs isInitialDataFromRemote, then initLogicForStream, then the stream
 * logic fetch, and, when the remote data version differs from the stored one, the initial data
 * download. Otherwise it falls back to the local database. Every branch that does not stop at the
 * offline dialog ends in initApp. initApp waits out the rest of the animation. letsStart then
 * checks, in order, for a store redirect, a forced update and finally the main screen.
 */
package com.dradara.televizyonrehberi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.ConnectionDetector;
import com.dradara.televizyonrehberi.utils.InitialDataFetcher;
import com.dradara.televizyonrehberi.utils.LogicForStreamFetcher;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.SharedPreferencesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashActivity extends Activity {
	
	private static final String TAG = "SplashActivity";
    /**
     * Used as the length of every splash animation and as the minimum time before leaving the
     * splash.
     */
    private static final long ANIMATION_DURATION = 1000L;
    /**
     * Remote value meaning "do not redirect"; letsStart treats an empty navigationUrl the same
     * way.
     */
    private static final String NO_NAVIGATION = "NO_NAVIGATION";
	/**
	 * Wall-clock milliseconds at onCreate, used by initApp to measure how long the animation has
	 * run.
	 */
	private long animationTimeCounter = 0;
	/**
	 * Set only by controlNavigationUrl's listener; if letsStart runs before that fetch succeeds,
	 * it still sees "" and does not redirect.
	 */
	private String navigationUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		animationTimeCounter = System.currentTimeMillis();
		// The result is discarded; the call is made for its effect before start-up reads
		// preferences.
		SharedPreferencesUtil.getSharedPreferences(SplashActivity.this);
		initFirebase();
		controlNavigationUrl();
		isInitialDataFromRemote();
		startSplashAnimation();
	}

	/**
	 * navigationUrl changes only when a Firebase app exists, the defaults load and the fetch
	 * succeeds; in any other case it stays "".
	 */
	private void controlNavigationUrl() {
		if (!FirebaseApp.getApps(SplashActivity.this).isEmpty()) {
			final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnSuccessListener(aVoid -> {
				firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
					if(task.isSuccessful()) {
						navigationUrl = firebaseRemoteConfig.getString(getString(R.string.navigation_url));
					}
				});
			});
		}
	}

	/**
	 * A successful fetch stores the remote flag on MyApplication and passes it on. A failed fetch,
	 * a missing Firebase app or an IllegalStateException all pass true, choosing the remote path.
	 */
	private void isInitialDataFromRemote() {
		try {
			if (!FirebaseApp.getApps(this).isEmpty()) {
				final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
				// The fetch runs even when the defaults fail to load, so one branch always follows.
				firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
						.addOnCompleteListener(aVoid -> firebaseRemoteConfig.fetchAndActivate()
								.addOnCompleteListener(task -> {
									if(task.isSuccessful()) {
										((MyApplication)getApplication()).isInitialDataFromRemote = firebaseRemoteConfig.getBoolean(getString(R.string.initial_data_from_remote));
										initLogicForStream(((MyApplication)getApplication()).isInitialDataFromRemote);
									}
									else {
										initLogicForStream(true);
									}
								}));
			}
			else {
				// Without Firebase the start goes on as after a failed fetch.
				initLogicForStream(true);
			}
		} catch (IllegalStateException exc){
			initLogicForStream(true);
		}
	}

	/**
	 * true needs a connection: online it fetches the stream logic URL, and offline it shows a
	 * dialog that closes the app. false goes straight to the local database.
	 */
	private void initLogicForStream(boolean isInitialDataFromRemote) {
		if(isInitialDataFromRemote) {
			ConnectionDetector connectionDetector = new ConnectionDetector(this);
			if(connectionDetector.isConnectingToInternet()) {
				fetchLogicForStreamURLFromFirebase();
			}
			else {
				showConnectionRequiredDialog();
			}
		}
		else {
			initDatabaseFromLocalAndInitApp();
		}
	}

	/**
	 * Uses the remote logic_url only when both the defaults and the fetch succeed; each of the
	 * three failure paths uses the built-in default URL.
	 */
	private void fetchLogicForStreamURLFromFirebase() {
		if (!FirebaseApp.getApps(SplashActivity.this).isEmpty()) {
			final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
				.addOnCompleteListener(task-> {
					if(task.isSuccessful()) {
						firebaseRemoteConfig.fetchAndActivate()
								.addOnCompleteListener(_task-> {
									String url;
									if(_task.isSuccessful()){
										url = firebaseRemoteConfig.getString(getString(R.string.logic_url));
									} else {
										url = getDefaultLogicForStreamURL();
									}
									executeLogicForStreamFetcher(url);
								});
					}
					else {
						executeLogicForStreamFetcher(getDefaultLogicForStreamURL());
					}
				});
		}
		else {
			executeLogicForStreamFetcher(getDefaultLogicForStreamURL());
		}
	}

	private void executeLogicForStreamFetcher(String url) {
		LogicForStreamFetcher logicForStreamFetcher = getLogicForStreamFetcher(url);
		// The thread pool executor lets this task run beside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		logicForStreamFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private LogicForStreamFetcher getLogicForStreamFetcher(String url) {
		return new LogicForStreamFetcher(url, logicForStream -> {
			// Stored in the singleton even when null, so later readers see the outcome of this
			// start.
			LogicForStreamObject.INSTANCE.setLogicForStream(logicForStream);
			if(logicForStream != null) {
				String localDataVersion = SharedPreferencesUtil.getDataVersion(SplashActivity.this);
				// A null flag counts as false and sends start-up to the local database.
				boolean remoteHasData = logicForStream.getInitialDataFromRemote() != null ? logicForStream.getInitialDataFromRemote() : false;
				if(remoteHasData){
					String remoteDataVersion = logicForStream.getDataVersion();
					boolean isUpdateData = false;
					// Worked cases: stored "" gives an update; stored "3" and remote "3" give
					// none; stored "3" and remote "4" give an update. A null remote version never
					// equals a non-empty stored one, so it also gives an update.
					if(localDataVersion.isEmpty() || !localDataVersion.equals(remoteDataVersion)){
						isUpdateData = true;
					}
					initDatabaseFromRemoteAndInitApp(isUpdateData);
					// Saved as soon as the update starts; the empty-result branch of the initial
					// data callback sets it back to null.
					SharedPreferencesUtil.setDataVersion(SplashActivity.this, remoteDataVersion);
				}
				else {
					initDatabaseFromLocalAndInitApp();
				}
			}
			else {
				initDatabaseFromLocalAndInitApp();
			}
		});
	}

	/**
	 * false means the local data already matches the remote version, so the app opens without
	 * downloading.
	 */
	private void initDatabaseFromRemoteAndInitApp(boolean isUpdateData) {
		if(isUpdateData){
			fetchInitialDataURLFromFirebase();
		}
		else {
			initApp();
		}
	}

	/**
	 * Same URL choice as fetchLogicForStreamURLFromFirebase, but it reads the initial_data_url key
	 * and falls back to the default initial data URL.
	 */
	private void fetchInitialDataURLFromFirebase() {
		if (!FirebaseApp.getApps(SplashActivity.this).isEmpty()) {
			final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
					.addOnCompleteListener(task-> {
						if(task.isSuccessful()) {
							firebaseRemoteConfig.fetchAndActivate()
									.addOnCompleteListener(_task-> {
										String url;
										if(_task.isSuccessful()){
											url = firebaseRemoteConfig.getString(getString(R.string.initial_data_url));
										} else {
											url = getDefaultInitialDataURL();
										}
										executeInitialDataFetcher(url);
									});
						}
						else {
							executeInitialDataFetcher(getDefaultInitialDataURL());
						}
					});
		}
		else {
			executeInitialDataFetcher(getDefaultInitialDataURL());
		}
	}

	private void executeInitialDataFetcher(String url) {
		InitialDataFetcher initialDataFetcher = getInitialDataFetcher(url);
		// Runs on the thread pool for the same reason as the stream logic fetcher.
		initialDataFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private InitialDataFetcher getInitialDataFetcher(String url) {
		return new InitialDataFetcher(url, (jsonArray) -> {
			// Only a non-empty array replaces the data. The existing database is reinstalled only
			// if checkDataBase finds one already present. A null or empty result keeps the local
			// database and clears the stored version, so the next start fetches the list again.
			if(jsonArray != null && !jsonArray.isEmpty()){
				DbHelper.initDatabaseWithRemoteData(getApplicationContext(), jsonArray);
				if(DbHelper.checkDataBase(SplashActivity.this)){
					DbHelper.getInstance(getApplicationContext()).reinstallDatabase();
				}

			}
			else {
				SharedPreferencesUtil.setDataVersion(SplashActivity.this, null);
				// The returned helper is not used; getInstance is called before initApp just as on
				// the local path.
				DbHelper.getInstance(getApplicationContext());
			}
			initApp();
		});
	}

	/**
	 * Clears the stored data version, as the empty-result branch does, so the local data carries
	 * no remote version.
	 */
	private void initDatabaseFromLocalAndInitApp() {
		SharedPreferencesUtil.setDataVersion(SplashActivity.this, null);
		DbHelper.getInstance(getApplicationContext());
		initApp();
	}

	private void initFirebase() {
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful()) {
					return;
				}

				String token = task.getResult();
			}
		});

		// The topic subscription is requested whatever the outcome of the token request.
		FirebaseMessaging.getInstance().subscribeToTopic("all");
	}

	private void initApp() {
		long currentTime = System.currentTimeMillis();
		// Worked case: started at t=0 and called at t=1200, so it starts now. Called at t=400, it
		// waits 1000−400=600 ms. A difference of zero or less, for example after a clock change,
		// waits the full 1000 ms.
		if(currentTime - animationTimeCounter > ANIMATION_DURATION) {
			letsStart();
		}
		else {
			// Wait until the splash animation has run for its full duration
			long controlledTime = currentTime - animationTimeCounter > 0 ? ANIMATION_DURATION - (currentTime - animationTimeCounter) : ANIMATION_DURATION;
			Handler handler = new Handler();
			handler.postDelayed(() -> letsStart(), controlledTime);
		}
	}

	private void startSplashAnimation() {

		//Splash icon animation 
		AnimationSet splashIconAnimation = null;

		//Animate icon zoom-out animation 
		findViewById(R.id.imgIcon).clearAnimation();
		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f); //show in
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setDuration(ANIMATION_DURATION);

		// Set Scale Animation from localScale (1.2) to original Scale(1.0) value 
		float localScale = 1.2f;

		Animation scaleAnimation = new ScaleAnimation(
				localScale,  //Start X
				1f,  //End X
				localScale,  //Start Y
				1f,  //End Y
				Animation.RELATIVE_TO_SELF,
				.5f,  //0.5 Pivot point of X scaling
				Animation.RELATIVE_TO_SELF,
				.5f); //0.5 Pivot point of Y scaling
		scaleAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
		scaleAnimation.setDuration(ANIMATION_DURATION);

		// false lets each child keep its own interpolator instead of sharing the set's.
		splashIconAnimation = new AnimationSet(false);
		splashIconAnimation.addAnimation(alphaAnimation);
		splashIconAnimation.addAnimation(scaleAnimation);

		//Start icon zoom-out animation
		findViewById(R.id.imgIcon).setAnimation(splashIconAnimation);

		//Splash Text animation 
		AnimationSet splashTextAnimation = null;

		//Animate text moving up animation 
		findViewById(R.id.imgTelevisionGuide).clearAnimation();
		// The text starts 20% of its own height below its place and slides up to it.
		TranslateAnimation transAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f
		);

		transAnimation.setStartOffset(0);
		transAnimation.setDuration(ANIMATION_DURATION);
		transAnimation.setFillAfter(true); //keeps the moved position 
		transAnimation.setInterpolator(new DecelerateInterpolator(2.0f));

		Animation textAlphaAnimation = new AlphaAnimation(0.0f, 1.0f); //show in
		textAlphaAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
		textAlphaAnimation.setDuration(ANIMATION_DURATION);

		splashTextAnimation = new AnimationSet(false);
		splashTextAnimation.addAnimation(textAlphaAnimation);
		splashTextAnimation.addAnimation(transAnimation);

		//Start text upwards animation 
		findViewById(R.id.imgTelevisionGuide).setAnimation(splashTextAnimation);

	}

	/**
	 * Order matters: a redirect closes the app before any update check, and the update check runs
	 * before the main screen opens.
	 */
	private void letsStart()
	{
		try {
			if(!TextUtils.isEmpty(navigationUrl) && !NO_NAVIGATION.equals(navigationUrl)){
				// navigationUrl is used as a package name for the store page.
				toPlayStore(navigationUrl);
				finish();
				return;
			}
			if (!FirebaseApp.getApps(SplashActivity.this).isEmpty()) {
				final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
				// With a one-hour minimum fetch interval, a fetch within that hour may be served
				// from cached values.
				FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
						.setMinimumFetchIntervalInSeconds(3600)
						.build();
				firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
				firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
				// Passing the activity scopes the listener to it, so it is removed when the
				// activity stops.
				firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(SplashActivity.this, new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(Task<Boolean> task) {
						if(task.isSuccessful()) {
							String lastAppVersionName = firebaseRemoteConfig.getString(getString(R.string.last_app_version));
							boolean forceUpdate = firebaseRemoteConfig.getBoolean(getString(R.string.force_update));
							if(forceUpdate) {
								// The dialog shows only when the remote last version differs from
								// this build's version. A matching version goes on to the main screen.
								if (!BuildConfig.VERSION_NAME.equals(lastAppVersionName)) {
									new AlertDialog.Builder(SplashActivity.this)
											.setIcon(android.R.drawable.ic_dialog_info)
											.setTitle(getString(R.string.force_update_title))
											.setMessage(getString(R.string.force_update_message))
											.setPositiveButton(getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Opens this app's own store page; the dialog cannot
															// be cancelled and the button does not finish, so
															// the splash stays underneath.
															toPlayStore(getPackageName());
														}
													})
											.setCancelable(false)
											.show();
								}
								else {
									toMain();
								}
							}
							else {
								toMain();
							}
						}
						else {
							toMain();
						}
					}
				});
			}
			else {
				toMain();
			}
		} catch (IllegalStateException e){
			toMain();
		}
	}

	private void toMain() {

		Intent intent = new Intent(SplashActivity.this, ScreenSlideChannelsActivity.class);
		// -1 means the intent carries no channel; any other id is looked up and passed on as
		// "channel".
		int programChannelID = getIntent().getIntExtra("programChannelID", -1);
		if(programChannelID != -1) {
			Channel channel = DbHelper.getInstance(getApplicationContext()).findChannelByID(programChannelID);
			intent.putExtra("channel", channel);
		}

		startActivity(intent);
		finish();
	}

	/**
	 * The market: scheme opens the store app; if no activity handles it, the same page opens
	 * through the web URL.
	 */
	private void toPlayStore(String packageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Offline end of the remote path: OK closes the activity and start-up does not continue.
	 */
	private void showConnectionRequiredDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getString(R.string.alert_noconnection_message))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.show();
	}

	/**
	 * Fallback used whenever Remote Config is unavailable or a fetch fails on the initial data
	 * path.
	 */
	private String getDefaultInitialDataURL () {
		return "https://data.example/guide/initial-data";
	}

	/**
	 * Fallback used whenever Remote Config is unavailable or a fetch fails on the stream logic
	 * path.
	 */
	private String getDefaultLogicForStreamURL () {
		return "https://data.example/guide/stream-logic";

	}
}
