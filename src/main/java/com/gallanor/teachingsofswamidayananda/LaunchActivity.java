/*
 * Runs the launch screen: it creates the app's internal folders, loads the local SQLite data into
 * ModuleClass, saves the FCM token, and then, when online, pulls category changes and then book
 * and media changes from the server before opening MainActivity. Control moves from onCreate
 * through the phone-state permission to loadData, then to getCategoryData, then to
 * getBooksAndMediaData, and each network callback finishes by starting MainActivity. When offline,
 * when a request fails, when the skip button is pressed, or when the background sound ends,
 * MainActivity opens at once. State is shared through static ModuleClass fields (folder paths,
 * flags, dates) and through runningLog, a text trail handed to MainActivity as the "RUNNING_LOG"
 * extra. ProgressTask holds a second startup path that compares server dates, fetches files over
 * FTP and hands off to DownloadFileFTP.
 */
package com.gallanor.teachingsofswamidayananda;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gallanor.pushnotification.ShareExternalServer;
import com.gallanor.utils.ConnectionDetector;
import com.gallanor.utils.DataBaseCategoryUpdation;
import com.gallanor.utils.DownloadFileFTP;
import com.gallanor.utils.ImageManager;
import com.gallanor.utils.LocationRequestListener;
import com.gallanor.utils.ModuleClass;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * Today's date as "yyyy-MM-dd". It is recomputed just before a last-update date is stored, and
	 * ProgressTask passes it to DownloadFileFTP.
	 */
	private String currentDate;
	/**
	 * FTP download task that ProgressTask's onPostExecute starts with the server result when no
	 * earlier step has failed.
	 */
	private DownloadFileFTP dwnld;
	/**
	 * Set to true when a date fails to parse, a ProgressTask step throws, or the server result is
	 * empty; ProgressTask's onPostExecute then goes straight to MainActivity.
	 */
	private boolean exit = false;
	private ImageView imageViewLaunch;
	/**
	 * Static so other classes can reach the launch sound. onCompletion releases it and sets it to
	 * null, which also stops onCompletion from acting twice.
	 */
	public static MediaPlayer backPlayer;
	private static final int splash_Time = 5000;
	private Timer animationTimer;
	public boolean isPanningOver = false;
	private ConnectionDetector cd;
	public static ImageButton skipButton;
	/**
	 * Loading dialog created in loadData; every path that leaves for MainActivity dismisses it
	 * first.
	 */
	public MyProgressDialog pd;
	/**
	 * Holds KEY_PREFS, which reads true until onDestroy or onCompletion writes false, and
	 * KEY_LAST_OPEN_DATE, the timestamp written in onDestroy.
	 */
	public static SharedPreferences preferencePlayer;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String KEY_PREFS = "player";
	/**
	 * Stored as "yyyy-MM-dd HH:mm:ss" in onDestroy and read on the next launch to compute the
	 * notification count.
	 */
	public static final String KEY_LAST_OPEN_DATE = "lastOpenDate";
	/**
	 * Written from the PDF download thread, once for each book in the array.
	 */
	String pdf_url;
	/**
	 * Read in loadData; lastBookUpdateDate is kept in a field so that the category callback can
	 * pass it on to getBooksAndMediaData.
	 */
	String lastBookUpdateDate, lastCategoryUpdateDate;

	/**
	 * Grows with paths, dates, SQL text and exception messages as startup runs, including from
	 * background tasks, and is passed to MainActivity as the "RUNNING_LOG" extra.
	 */
	private String runningLog = "";
	// FCM
	public static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * FCM token loaded by registerGCM; ShareRegidTask reads this field when it sends the token to
	 * the server.
	 */
	private String regId;
	static final String TAG = "GCM Register Activity";
	private ShareExternalServer appUtil;
	/**
	 * Preference key for the token; the token listener and getRegistrationId both use it in the
	 * ModuleClass.REGISTER_FCM_KEY preferences file.
	 */
	public static final String REG_ID = "regId";
	private static final String APP_VERSION = "appVersion";
	/**
	 * Created once and then reused, so repeated checkPlayServices calls show the same dialog
	 * rather than stacking new ones.
	 */
	Dialog errorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws when the window's
		// features are requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launch);

		// The skip button is static, so other classes can reach it; this activity listens for its
		// clicks itself.
		imageViewLaunch = findViewById(R.id.imageViewLaunch);
		cd = new ConnectionDetector(LaunchActivity.this);
		appUtil = new ShareExternalServer();
		skipButton = findViewById(R.id.imgBtnSkip);
		skipButton.setOnClickListener(this);

		// ------- setting internal directory path ---------
		ModuleClass.internalFilesPathPrefix = getFilesDir().getPath() + "/";
		Log.v("Notification", ModuleClass.internalFilesPathPrefix + "");
		// The internal path prefix must be set before createDBPath, loadData and the folder
		// helpers, because each of them builds its paths from it.
		runningLog = runningLog + ModuleClass.internalFilesPathPrefix + "\n\n";

		// ----------- for setting image path ---------
		Log.v("Notification",
				this.getApplicationContext().getDir("img", Context.MODE_PRIVATE)
						.getPath()
						+ "");
		runningLog = runningLog
				+ this.getApplicationContext()
						.getDir("img", Context.MODE_PRIVATE).getPath() + "\n\n";

		createDBPath();

		// Extras are present when the activity starts from a notification tap; they are turned
		// into a map and handed to ModuleClass.
		if (getIntent().getExtras() != null) {
			ModuleClass.processNotification(
					ModuleClass.bundleToMap(getIntent().getExtras()),
					LaunchActivity.this);
		}

		// MediaPlayer.create returns an already prepared player. onCompletion is registered so
		// that the end of the sound moves on to MainActivity.
		backPlayer = MediaPlayer.create(this, R.raw.appbg);
		backPlayer.setOnCompletionListener(this);
		preferencePlayer = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Defaults to true when the key has never been written, as on a first run.
		ModuleClass.firstTimeFullPlay = preferencePlayer.getBoolean(KEY_PREFS,
				true);
		// The notification count is computed only once a previous close timestamp exists, so a
		// first launch leaves it untouched.
		if (preferencePlayer.getString(KEY_LAST_OPEN_DATE, null) != null) {
			ModuleClass.notification_count = ModuleClass
					.getNotificationCount(
							LaunchActivity.this,
							preferencePlayer.getString(KEY_LAST_OPEN_DATE,
									null));
		}

		// Typeface font for products
		ModuleClass.fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/roboto.ttf");

		// Token retrieval is asynchronous. The listener saves the token under REG_ID so that
		// getRegistrationId can read it, and it registers with the server only when the
		// phone-state permission is held and the network is reachable.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
			if (!task.isSuccessful()) {
				Log.w(TAG, "Fetching FCM registration token failed", task.getException());
			} else {
				String token = task.getResult();
				final SharedPreferences prefs = getSharedPreferences(ModuleClass.REGISTER_FCM_KEY,
						Context.MODE_PRIVATE);
				Log.i(TAG, "Saving FCM Token "+token);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(REG_ID, token);
				editor.commit();
				int permissionCheck = ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE);
				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
					if (ModuleClass.isInternetAvailable(LaunchActivity.this)) {
						regId = registerGCM();
					}
				}
			}
		});

		// Only sets the flag to true; nothing here sets it back to false.
		if (ModuleClass.isInternetAvailable(LaunchActivity.this)) {
			ModuleClass.isInternetOn = true;
		}

		// ---- checking run time permissions for >= Marshmallow -----
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE);
		// Without the permission, loadData is deferred to onRequestPermissionsResult; otherwise it
		// starts the update chain now.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			runningLog = runningLog + "Asking permission \n\n";
			requestPermissions(
					new String[] { Manifest.permission.READ_PHONE_STATE },
					ModuleClass.PERMISSIONS_REQUEST_READ_PHONE_STATE);
		} else {
			runningLog = runningLog + "Permission Granted \n\n";
			loadData();// all processing is here --- started from "loadData".
		}
		if (getIntent() != null) {
			// getBooksAndMediaData and ProgressTask read this flag to decide whether to copy this
			// intent's extras into the MainActivity intent.
			ModuleClass.startFromNotification = getIntent().getBooleanExtra("startFromNotification", false);
		}
	}

	/**
	 * Shows the first-load notice unless the "DisplayIntroPref" preference exists and equals "NO".
	 * The key is checked for existence before equals is called on the value. The single button has
	 * an empty handler, because AlertDialog buttons dismiss the dialog by themselves.
	 */
	void showFirstTimeAlert() {
		String displayIntroPref = ModuleClass.getPref(getBaseContext(),
				"DisplayIntroPref");
		if (ModuleClass.checkIfKeyPrefExist(getBaseContext(),
				"DisplayIntroPref"))
			if (displayIntroPref.equals("NO"))
				return;

		try {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Teachings of Swami Dayananda");
			alertDialog
					.setMessage("Please note: Depending on your internet connection, loading the app for the first time can take 1-3 minutes!");

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok, got it!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A grant starts loadData and, when online, registers the token. A denial shows an explanation
	 * whose OK button asks again, so the loop continues until the user grants. An empty
	 * grantResults array, as when the request is cancelled, matches neither branch and leaves the
	 * splash screen waiting.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == ModuleClass.PERMISSIONS_REQUEST_READ_PHONE_STATE
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Log.v("Notification", "Read phone state permission granted");
			loadData();
			if (ModuleClass.isInternetAvailable(LaunchActivity.this)) {
				regId = registerGCM();
			}
		} else if (requestCode == ModuleClass.PERMISSIONS_REQUEST_READ_PHONE_STATE
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			Log.v("Notification", "Read phone state permission Denied");
			new MaterialDialog.Builder(LaunchActivity.this).title("Permission")
					.content("App needs this permission in order to function smoothly, this will not harm your personal data")
					.positiveText("OK").onPositive((dialog, which) -> {
				requestPermissions(
						new String[] {
								Manifest.permission.READ_PHONE_STATE },
						ModuleClass.PERMISSIONS_REQUEST_READ_PHONE_STATE);
			}).show();
		}
	}

	/**
	 * Local time at second precision, in a format whose fields are ordered so that such strings
	 * sort as text in time order.
	 */
	public static String getCurrentTimeStamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return dateFormat.format(new Date());
	}

	// ------ method to create a directory and path for database -------
	public void createDBPath() {
		// DB_PATH keeps a trailing slash so file names can be appended directly. A single mkdir is
		// enough because the files directory it sits in already exists.
		ModuleClass.DB_PATH = ModuleClass.internalFilesPathPrefix + "databases/";

		File file = new File(ModuleClass.internalFilesPathPrefix + "databases");

		Log.v("Notification", "DB path : " + ModuleClass.DB_PATH);
		runningLog = runningLog + "DB path : " + ModuleClass.DB_PATH;

		if (!file.exists()) {
			file.mkdir();
			Log.v("Notification", "Database directory created");
			runningLog = runningLog + "Database directory created";
		}

	}

	/**
	 * preferencePlayer is assigned in onCreate. Writing false and the close timestamp here lets
	 * the next launch count notifications from this moment. commit writes synchronously, before
	 * the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		Log.v("Ondestroy", "Ondestroy called");
		SharedPreferences.Editor editor = preferencePlayer.edit();
		editor.putBoolean(KEY_PREFS, false);
		editor.putString(KEY_LAST_OPEN_DATE, getCurrentTimeStamp());
		editor.commit();
		super.onDestroy();

	}

	/**
	 * Runs on the main thread once the permission is held. Order matters: the folders and the
	 * in-memory data come first, then the quote images, and only then the network step, because
	 * the update callbacks write into the database that initDataFile has opened.
	 */
	public void loadData() {
		// creating media directory into internal storage
		ModuleClass.mediaFolderPath = ModuleClass.internalFilesPathPrefix
				+ "media";
		File mediaDir = new File(ModuleClass.mediaFolderPath);

		if (!mediaDir.exists()) {

			Log.v("MediaDirectoryCreation", mediaDir.mkdir() + "");

		}

		// Stays visible until a callback or the offline branch dismisses it.
		pd = new MyProgressDialog(this, R.drawable.loading_black,
				Gravity.BOTTOM);
		pd.show();

		showFirstTimeAlert();

		try {
			// For creating library and preview pdf directories
			createLibraryDirectory();
			// For reading the database file and storing objects;
			initDataFile(LaunchActivity.this);

			AssetManager am = this.getAssets();
			ModuleClass.imageFolderPath = ModuleClass.internalFilesPathPrefix
					+ "imgBook";
			String iPath = ModuleClass.internalFilesPathPrefix + "imgBook"
					+ "/images/";
			File testDir = new File(iPath);
			if (!testDir.exists()) {
				testDir.mkdirs();
				Log.v("Notification", "Image Directory Cerated");
			}
			// When the assets contain quote images, they are copied in with overwrite set;
			// otherwise quoteFolderPath is pointed at an internal folder that is created if
			// missing.
			String assetNames[] = am.list("quote_images");
			// For copying quote images into folder
			if (assetNames.length > 0) {
				copyImages(LaunchActivity.this, "quote_images", true);
			} else {
				ModuleClass.quoteFolderPath = ModuleClass.internalFilesPathPrefix
						+ "quote_images";
				File p = new File(ModuleClass.quoteFolderPath);
				if (!p.exists())
					p.mkdir();
			}

			// Online, the category request starts the chain that ends in MainActivity. Offline,
			// MainActivity opens at once with the cached data.
			if (ModuleClass.isInternetAvailable(LaunchActivity.this)) {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				currentDate = dateFormat.format(c.getTime());
				Log.v("Notification", "Current Date : " + currentDate);
				lastBookUpdateDate = ModuleClass
						.getLastBookUpdateDate(LaunchActivity.this);
				lastCategoryUpdateDate = ModuleClass
						.getLastCategoryUpdateDate(LaunchActivity.this);
				getCategoryData(lastCategoryUpdateDate);
			} else {
				// In-app purchase setup runs only when Play services are available; otherwise
				// checkPlayServices may show its resolution dialog.
				if (checkPlayServices()) {
					ModuleClass.setupInAppPurchase(LaunchActivity.this, null);
				}
				Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
				intent.putExtra("RUNNING_LOG", runningLog);
				startActivity(intent);
				pd.dismiss();
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Posts JSON shaped like {"input_params":{"update_dt":date},"device_details":{...}}; Gson
	 * turns the nested maps into nested objects. The success callback always continues with
	 * getBooksAndMediaData through its finally block, while onFailure skips the book step and
	 * opens MainActivity.
	 */
	public void getCategoryData(final String lastUpdateDate) {

		Map<String, Object> req = new HashMap<>();
		Map<String, Object> params = new HashMap<>();
		params.put("update_dt", lastUpdateDate);
		req.put("input_params", params);
		req.put("device_details", ModuleClass.getDeviceDetailsHashMap(this));

		Gson gson = new Gson();
		String jsonStr = gson.toJson(req);
		Log.i("Notification", "Get Category Data Request : " + jsonStr);

		try {
			ModuleClass.postRequest("https://app-server.example/teachingsnew/api/getupdatedcategories.php", jsonStr, new LocationRequestListener() {
				@Override
				public void onResponse(String bodyString) {
					runOnUiThread(() -> {
						// After finish() (for example after the skip button), isFinishing is true,
						// so a late response does nothing instead of opening MainActivity a second
						// time.
						if (isFinishing() || isDestroyed())
							return;
						try {
							Log.i("Notification", "Get Category Data Response : " + bodyString);

							JSONObject mainJSON = new JSONObject(bodyString);
							int code = mainJSON.getJSONObject("status").getInt("code");
							if (code == 200) {
								JSONObject resultObj = mainJSON.getJSONObject("result");
								JSONArray categories = resultObj.getJSONArray("categories");
								// The stored date moves to the device's current day only when at
								// least one category arrived and all of them applied. For example,
								// an empty "categories" array leaves the stored date unchanged, so
								// the next launch asks again from the same date.
								if (categories.length() > 0) {
									if (updateCategoryFromJson(categories)) {
										Calendar c = Calendar.getInstance();
										SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
										currentDate = dateFormat.format(c.getTime());
										ModuleClass.setLastCategoryUpdateDate(LaunchActivity.this, currentDate);
									}
								}

								Log.i("Notification", mainJSON.getJSONObject("status").getString("msg"));
							} else {
								// A non-200 reply is read from a top-level "MSG" key; if that key
								// is absent, the JSONException is caught below and the finally
								// block still runs.
								Log.i("Notification", mainJSON.getString("MSG"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// In finally, so malformed JSON or a non-200 code still moves on to
							// the book and media step.
							getBooksAndMediaData(lastBookUpdateDate);
						}
					});
				}

				@Override
				public void onFailure() {
					runOnUiThread(() -> {
						if (isFinishing() || isDestroyed())
							return;
						if (checkPlayServices()) {
							ModuleClass.setupInAppPurchase(LaunchActivity.this, null);
						}
						Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
						intent.putExtra("RUNNING_LOG", runningLog);
						startActivity(intent);
						pd.dismiss();
						finish();
					});
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request shape as getCategoryData. A successful reply updates the book and media rows,
	 * then starts the quote check and reloads the ModuleClass arrays; the finally block then opens
	 * MainActivity whether or not parsing succeeded.
	 */
	public void getBooksAndMediaData(final String lastUpdateDate) {

		Map<String, Object> req = new HashMap<>();
		Map<String, Object> params = new HashMap<>();
		params.put("update_dt", lastUpdateDate);
		req.put("input_params", params);
		req.put("device_details", ModuleClass.getDeviceDetailsHashMap(this));

		Gson gson = new Gson();
		String jsonStr = gson.toJson(req);
		Log.i("Notification", "Get Book and Media Data Request : " + jsonStr);

		try {
			ModuleClass.postRequest("https://app-server.example/teachingsnew/api/getupdatedbooksandmedia.php", jsonStr, new LocationRequestListener() {
				@Override
				public void onResponse(String bodyString) {
					runOnUiThread(() -> {
						if (isFinishing() || isDestroyed())
							return;
						try {
							Log.i("Notification", "Get Category Data Response : " + bodyString);

							JSONObject mainJSON = new JSONObject(bodyString);
							int code = mainJSON.getJSONObject("status").getInt("code");
							if (code == 200) {
								JSONObject resultObj = mainJSON.getJSONObject("result");
								JSONArray books = resultObj.getJSONArray("books");
								if (books.length() > 0) {
									if (updateBooksAndMediaFromJson(books)) {
										Calendar c = Calendar.getInstance();
										SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
										currentDate = dateFormat.format(c.getTime());
										ModuleClass.setLastBookUpdateDate(LaunchActivity.this, currentDate);
									}

									// Runs only when at least one book changed. initDataFile is
									// rerun so the in-memory arrays match the rows just written.
									downloadQuoteInBackground();
									initDataFile(getApplicationContext());
								}
								Log.i("Notification", mainJSON.getJSONObject("status").getString("msg"));

							} else {
								Log.i("Notification", mainJSON.getString("MSG"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							pd.dismiss();
							// Unlike the offline and failure paths, this one calls
							// setupInAppPurchase without checking checkPlayServices first.
							ModuleClass.setupInAppPurchase(LaunchActivity.this, null);
							Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
							if (ModuleClass.startFromNotification) {
								// Copies all extras of the launching notification intent, so
								// MainActivity can act on the notification.
								intent.putExtras(getIntent());
							}
							intent.putExtra("RUNNING_LOG", runningLog);
							startActivity(intent);
							finish();
						}
					});
				}

				@Override
				public void onFailure() {
					runOnUiThread(() -> {
						if (isFinishing() || isDestroyed())
							return;
						if (checkPlayServices()) {
							ModuleClass.setupInAppPurchase(LaunchActivity.this, null);
						}
						Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
						intent.putExtra("RUNNING_LOG", runningLog);
						startActivity(intent);
						pd.dismiss();
						finish();
					});
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Creating folder for downloading files from server memory
	private String getDirectory(String dirName) {

		// mkdirs also creates any missing parent folders. downloadedQuoteFolderPath is set whether
		// or not the folder already existed, and the same path is returned.
		File directory = new File(ModuleClass.internalFilesPathPrefix + dirName);

		if (!directory.exists()) {
			directory.mkdirs();
			Log.v("Notification", "Directory Creted");
			ModuleClass.downloadedQuoteFolderPath = directory.getPath()
					.toString();
			Log.v("Notification", "Directory Path : "
					+ ModuleClass.downloadedQuoteFolderPath);
		}
		ModuleClass.downloadedQuoteFolderPath = directory.getPath().toString();
		Log.v("Notification", "Directory Path : "
				+ ModuleClass.downloadedQuoteFolderPath);

		return directory.getPath();
	}

	/**
	 * Compares the server's date with the stored date at day precision and returns true when the
	 * server date is later than or equal to it. In quote mode both strings are cut at the first
	 * ':' first; for example, "yyyy-MM-dd:12" becomes its date part. An empty response fails to
	 * parse, which sets exit and returns false. Only ParseException is caught, so any other
	 * failure reaches the caller. This makes a blocking network call, so callers run it off the
	 * main thread.
	 */
	public boolean isUpdationRequired(final String webUrl,
			String lastUpdationDate, boolean isQuote) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date updateDate = new Date();
		Date lastUpdateDate = new Date();
		try {
			if (isQuote) {
				String responseUpdationDate = getResponseUpdateDate(webUrl)
						.split(":")[0];
				Log.v("notification", "Quote Response Date :"
						+ responseUpdationDate);
				runningLog = runningLog + "Quote Response Date :"
						+ responseUpdationDate + "\n\n";
				updateDate = sdf.parse(responseUpdationDate);
				lastUpdationDate = lastUpdationDate.split(":")[0];
				Log.v("notification", "DB Response Date :" + lastUpdationDate);
				runningLog = runningLog + "DB Response Date :"
						+ lastUpdationDate + "\n\n";
				lastUpdateDate = sdf.parse(lastUpdationDate);
			} else {
				String responseUpdationDate = getResponseUpdateDate(webUrl);
				Log.v("notification", "Other Response date :"
						+ responseUpdationDate);
				runningLog = runningLog + "Other Response Date :"
						+ responseUpdationDate + "\n\n";
				updateDate = sdf.parse(responseUpdationDate);
				lastUpdateDate = sdf.parse(lastUpdationDate);
			}

			Log.v("Notification", "Server Update date :" + updateDate);
			runningLog = runningLog + "Server Update Date :" + updateDate
					+ "\n\n";
			Log.v("Notification", "DB Update date :" + lastUpdateDate);
			runningLog = runningLog + "DB Update Date :" + lastUpdateDate
					+ "\n\n";
			// Equal dates also count as needing an update, so content published later on the same
			// day as the last update is still fetched.
			if (updateDate.after(lastUpdateDate)) {
				return true;// update required
			} else if (updateDate.equals(lastUpdateDate)) {
				return true;// update required
			}

		} catch (ParseException e) {
			e.printStackTrace();
			runningLog = runningLog + "ParseException : " + e.toString()
					+ "\n\n";
			exit = true;
		}

		return false;
	}

	/**
	 * Sends a POST with no body, with a 15 s connect timeout and a 10 s read timeout, and joins
	 * the response lines without newlines. A non-200 code is thrown and then caught here, so
	 * callers get an empty string on any failure. It blocks on the network, so Android forbids
	 * calling it from the main thread.
	 */
	public static String getResponseUpdateDate(String webUrl) {
		HttpURLConnection conn = null;
		String result = "";
		try {
			URL url = new URL(webUrl);

			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.connect();
			int responseCode = conn.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception(responseCode + "");
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			String line;
			// Read Server Response
			while ((line = in.readLine()) != null) {
				// Append server response in string
				result += line;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.disconnect();
		}

		return result;
	}

	// For initializing data from the data base files into the objects

	public void initDataFile(Context context) {

		// The ModuleClass calls run in this fixed order. An exception at any step skips the
		// remaining loaders and is only printed.
		try {

			ModuleClass.createdatabase(context);
			ModuleClass.opendatabase(context);
			ModuleClass.loadBookNameArray(context);
			ModuleClass.loadCategoryIdArray(context);
			ModuleClass.loadCategoryNameArray(context);
			ModuleClass.loadBookId(context);
			ModuleClass.loadBookIdAudio(context);
			ModuleClass.loadBookIdVideo(context);
			ModuleClass.loadBookIdCombo(context);
			ModuleClass.loadAllBookNamePagePrice(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void checkInternetInLollipop() {
		// Sets isInternetOn from the active network's state; a missing active network counts as
		// offline.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
		ModuleClass.isInternetOn = activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	// For checking internet status
	public boolean isInternetAvailable() {

		// Checks reachability by resolving the server's host name; an unknown host or any other
		// exception gives false. InetAddress.toString has the form "hostname/address", so it is
		// non-empty whenever resolution succeeds. The DNS lookup blocks, so ProgressTask calls
		// this from doInBackground.
		try {
			InetAddress ipAddr = InetAddress.getByName("app-server.example");
			if (ipAddr.toString().equals("")) {

				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

	}

	// Copy images from asset to locale storage

	public void copyImages(Context context, String fileName, boolean overWrite) {
		// Passes the overwrite flag through, so loadData's copy replaces files already in the
		// target folder.
		ModuleClass.copyFileOrDir(context, fileName, overWrite);
	}

	public String getDirectory() {
		// The external storage directory is only logged; the folder created and returned is
		// internal.
		File dir = Environment.getExternalStorageDirectory();
		Log.v("Notification", "External dir path : " + dir.getPath());

		File directory = new File(ModuleClass.internalFilesPathPrefix
				+ "DBUpdationXML");

		if (!directory.exists()) {
			directory.mkdirs();
			Log.v("Notification", "Directory Created");
		}

		return directory.toString();

	}

	/**
	 * Sets libraryFolderPath, where downloadPdfInBackground saves files as "<bid>.pdf", and
	 * previewFolderPath. Both are assigned even when the folders already exist.
	 */
	private void createLibraryDirectory() {

		File directory = new File(ModuleClass.internalFilesPathPrefix
				+ "Library");

		if (!directory.exists()) {
			directory.mkdirs();
			Log.v("Notification", "Directory Created");
		}
		ModuleClass.libraryFolderPath = directory.getPath();
		Log.v("Notification", "Directory Path : "
				+ ModuleClass.libraryFolderPath);

		File previewDir = new File(ModuleClass.internalFilesPathPrefix
				+ "previewPdfs");

		if (!previewDir.exists()) {
			previewDir.mkdirs();
			Log.v("Notification", "Directory Creted");
		}
		ModuleClass.previewFolderPath = previewDir.getPath().toString();
		Log.v("Notification", "Preview Directory Path : "
				+ ModuleClass.previewFolderPath);

	}

	/**
	 * Skip stops the sound, without releasing it, and leaves at once. Pending network callbacks
	 * then see isFinishing and return.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnSkip:
			backPlayer.stop();
			Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
			intent.putExtra("RUNNING_LOG", runningLog);
			startActivity(intent);
			finish();

			break;
		}
	}

	/**
	 * Fires when the sound ends. It releases the player, records KEY_PREFS as false, and opens
	 * MainActivity. The null check stops a second call from doing this twice.
	 */
	public void onCompletion(MediaPlayer mediaPlayer) {

		Log.v("Notification", "Media player on completion called");
		if (backPlayer != null) {
			backPlayer.release();
			backPlayer = null;
			preferencePlayer = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencePlayer.edit();
			editor.putBoolean(KEY_PREFS, false);
			editor.commit();
			Log.v("Notification", "preference saved");

			Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
			intent.putExtra("RUNNING_LOG", runningLog);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Downloads one file over FTP to pathToSave and returns whether retrieveFile succeeded. The
	 * server address and credentials come from dPreferences after loaddataFile. A failed connect
	 * or login is only logged; the size query that follows then fails and is caught below, so the
	 * method returns false. Zero or negative sizes and too little free space return false without
	 * a transfer. The finally block closes the stream and disconnects in every case.
	 */
	private boolean copyCategoryXMLFile(String fileUrl, String pathToSave) {
		ModuleClass.loaddataFile(LaunchActivity.this);
		String[] serverInfo = ModuleClass.dPreferences.getServerInfo();
		String[] userInfo = ModuleClass.dPreferences.getUserInfo();

		Log.v("Notification", "Serverinfo : " + serverInfo[0] + "Login info : "
				+ userInfo[0]);

		FTPClient ftpClient = new FTPClient();
		try {

			ftpClient.connect(serverInfo[0], FTP.DEFAULT_PORT);
			ftpClient.login(userInfo[0], userInfo[1]);
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

		} catch (SocketException e) {
			runningLog = runningLog + e.toString() + " \n\n";
			e.printStackTrace();
		} catch (IOException e) {
			runningLog = runningLog + e.toString() + " \n\n";
			e.printStackTrace();
		}

		OutputStream outputStream = null;
		boolean success = false;
		File downloadFile = new File(pathToSave);
		try {

			long freeMemoryInBytes = DownloadFileFTP.getAvailableSpaceInKB();
			int fileSize = DownloadFileFTP.getFileSize(ftpClient, fileUrl);
			Log.v("Notification", "Filesize " + fileSize);
			runningLog = runningLog + "Filesize " + fileSize + " \n\n";
			Log.v("Notification", "Free memory : " + freeMemoryInBytes);
			runningLog = runningLog + "Free memory : " + freeMemoryInBytes
					+ " \n\n";

			if (fileSize > 0) {
				// The byte size is turned into KB by integer division before being compared with
				// the KB figure: for example, 5000 bytes gives 4, so more than 4 KB must be free.
				if (freeMemoryInBytes > (fileSize / 1024)) {

					String storeFileUrl = downloadFile.toString();
					Log.v("Notification", "Path to save : " + storeFileUrl);
					runningLog = runningLog + "Path to save : " + storeFileUrl
							+ " \n\n";
					Log.v("Notification", "Source file path : " + fileUrl);
					runningLog = runningLog + "Source file path : " + fileUrl
							+ " \n\n";
					outputStream = new BufferedOutputStream(
							new FileOutputStream(downloadFile));
					try {
						success = ftpClient.retrieveFile(fileUrl, outputStream);
						outputStream.close();
						if (success) {
							Log.v("Notification", "File retrieve success");
							runningLog = runningLog + "File retrieve success  \n\n";
						} else {
							Log.v("Notification", "File not retrieve success");
							runningLog = runningLog + "File retrieve NOT success  \n\n";
						}

					} catch (Exception e) {
						// a failed transfer is reported through the returned flag
					}
					if (success) {
						Log.v("Notification", "Downloading done");
					}

					Log.v("Notification", "End......................");

				} else {
					ftpClient.disconnect();
				}
			} else {
				ftpClient.disconnect();
			}

		} catch (IOException ex) {
			Log.e("Notification", "Error getting File");
			runningLog = runningLog + ex.toString() + " \n\n";
			ex.printStackTrace();

			Toast.makeText(
					LaunchActivity.this,
					"Error for getting file from server...please try again after sometime",
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			runningLog = runningLog + e.toString() + " \n\n";
			e.printStackTrace();
		} finally {

			try {
				Log.v("Notification", "Enetered in finally");
				if (outputStream != null) {
					outputStream.close();
				}
				ftpClient.disconnect();
			} catch (IOException ex) {
				Log.e("Notification", "Disconnect Error");
				ex.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Applies a category XML file: for each category id, it runs the update query when the id is
	 * already known and the insert query otherwise. A missing file still returns true; any
	 * exception returns false. Statements already run stay applied, because there is no
	 * transaction.
	 */
	public boolean updateCategoryDatabase(String path) {

		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			File updateXMLFile = new File(path);

			if (updateXMLFile.exists()) {
				DataBaseCategoryUpdation categoryUpdate = new DataBaseCategoryUpdation(
						updateXMLFile);
				int updateCount;
				String[] categoryID;
				SQLiteDatabase db = ModuleClass.getDatabase(LaunchActivity.this);

				updateCount = categoryUpdate.getCategoryUpdationCount();

				runningLog = runningLog + "Updation count : " + updateCount
						+ "\n\n";

				if (updateCount > 0) {
					categoryID = categoryUpdate.getCategoryID();

					for (int i = 0; i < categoryID.length; i++) {
						if (ModuleClass.isCategoryIdAvailable(categoryID[i])) {
							runningLog = runningLog
									+ "Updation Required categoryid : "
									+ categoryID[i] + "\n\n";

							String updateCatQuery = categoryUpdate
									.getUpdateQueryByCategoryId(categoryID[i]);
							runningLog = runningLog + "Updation query : "
									+ updateCatQuery + "\n\n";
							// rawQuery compiles the statement but runs it only when the cursor is
							// first moved, so moveToFirst is what actually executes this UPDATE.
							cursor = db.rawQuery(updateCatQuery, null);
							if (cursor.moveToFirst()) {
								Log.v("Notification",
										"Updation Successfully categoryid : "
												+ categoryID[i]);
							}
						} else {
							runningLog = runningLog
									+ "Insertion required categoryid : "
									+ categoryID[i] + "\n\n";
							String insertCatQuery = categoryUpdate
									.getInsertQueryByCategoryId(categoryID[i]);
							runningLog = runningLog + "Insertion query : "
									+ insertCatQuery + "\n\n";
							cursor2 = db.rawQuery(insertCatQuery, null);
							if (cursor2.moveToFirst()) {
								Log.v("Notification",
										"Insertion Successfully bookid : "
												+ categoryID[i]);
							}

						}

					}
				}

			}

			return true;
		} catch (Exception e) {
			runningLog = runningLog + e.toString() + "\n\n";
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
			if (cursor2 != null)
				cursor2.close();
		}
	}

	/**
	 * Each element holds "cid", "update_query" and "insert_query"; which query runs depends on
	 * whether the cid already exists. For example, a cid already present runs its update_query.
	 * The first failure returns false, and the rows written before it remain, as there is no
	 * transaction.
	 */
	public boolean updateCategoryFromJson(JSONArray categories) {
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			String updateCatQuery, insertCatQuery;
			SQLiteDatabase db = ModuleClass.getDatabase(LaunchActivity.this);

			for (int i = 0; i < categories.length(); i++) {
				if (ModuleClass.isCategoryIdAvailable(categories.getJSONObject(i).getString("cid"))) {
					updateCatQuery = categories.getJSONObject(i).getString("update_query");
					runningLog = runningLog + "Updation query : " + updateCatQuery + "\n\n";
					cursor = db.rawQuery(updateCatQuery, null);
					// moveToFirst is what makes rawQuery run the statement; the cursor is closed
					// right after, so none stay open across iterations.
					if (cursor.moveToFirst()) {
						Log.v("Notification", "Updation Successfully categoryid : " + categories.getJSONObject(i).getString("cid"));
					}
					cursor.close();
				} else {
					insertCatQuery = categories.getJSONObject(i).getString("insert_query");
					runningLog = runningLog + "Insertion query : " + insertCatQuery + "\n\n";
					cursor2 = db.rawQuery(insertCatQuery, null);
					if (cursor2.moveToFirst()) {
						Log.v("Notification", "Insertion Successfully bookid : " + categories.getJSONObject(i).getString("cid"));
					}
					cursor2.close();
				}

			}

			return true;
		} catch (Exception e) {
			runningLog = runningLog + e.toString() + "\n\n";
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
			if (cursor2 != null)
				cursor2.close();
		}
	}

	/**
	 * For each book: update it if its "bid" exists, and delete its cached front and back images so
	 * that they are fetched again; otherwise insert it. Then its media and related-book rows are
	 * applied. After the loop, the data file is reloaded and the PDF download starts. The first
	 * JSON or database error outside the per-media catches returns false with earlier rows kept.
	 */
	public boolean updateBooksAndMediaFromJson(JSONArray jsonArray) {
		SQLiteDatabase db;
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
				db = ModuleClass.getDatabase(LaunchActivity.this);

				for (int i = 0; i < jsonArray.length(); i++) {

					if (ModuleClass.isBookIdAvailable(jsonArray.getJSONObject(i)
							.getString("bid"))) {
						String updateQuery = jsonArray.getJSONObject(i)
								.getString("update_query");
						cursor = db.rawQuery(updateQuery, null);
						if (cursor.moveToFirst()) {
							Log.v("Notification",
									"Updation Successfully categoryid : "
											+ jsonArray.getJSONObject(i)
													.getString("cid"));
						}
						// The update has already run at moveToFirst, so the cursor can be closed
						// before the image cleanup.
						cursor.close();

						// delete image if already exist
						File imgFile = new File(
								ModuleClass.imageFolderPath
										+ ModuleClass.getImageUrl(
												LaunchActivity.this,
												jsonArray.getJSONObject(i)
														.getString("bid")));
						if (imgFile.exists()) {
							imgFile.delete();
						}

						// delete image back if already exist
						if (!jsonArray.getJSONObject(i)
								.getString("img_back_url").equals("")) {
							File imgBackFile = new File(
									ModuleClass.imageFolderPath
											+ ModuleClass
													.getBackImageUrl(
															LaunchActivity.this,
															jsonArray
																	.getJSONObject(
																			i)
																	.getString(
																			"bid")));
							if (imgBackFile.exists()) {
								imgBackFile.delete();
							}
						}
					} else {
						String insertQuery = jsonArray.getJSONObject(i)
								.getString("insert_query");
						cursor2 = db.rawQuery(insertQuery, null);
						if (cursor2.moveToFirst()) {
							Log.v("Notification",
									"Insertion Successfully bookid : "
											+ jsonArray.getJSONObject(i)
													.getString("cid"));
						}
						cursor2.close();

					}

					// Media entries use keys numbered from 1 by position: entry j reads "id",
					// "update_query" and "insert_query" each followed by j+1. For example, the
					// third entry (j = 2) uses "id3", "update_query3" and "insert_query3".
					if (jsonArray.getJSONObject(i).getJSONObject("medias")
							.getInt("m_count") > 0) {
						JSONArray mediaList = jsonArray.getJSONObject(i)
								.getJSONObject("medias")
								.getJSONArray("m_list");

						if (mediaList.length() > 0) {
							for (int j = 0; j < mediaList.length(); j++) {
								int mediaId = j + 1;
								if (ModuleClass.isMediaIdAvailable(mediaList
										.getJSONObject(j).getString("id"
												+ mediaId))) {
									try {

										// execSQL runs the statement at once. A SQLException is
										// caught for each media entry, so one bad entry does not
										// stop the others or the book loop.
										db.execSQL(mediaList.getJSONObject(j)
												.getString("update_query"+mediaId));
										Log.v("Notification", "Updation Successfully mediaId : "
												+ mediaList.getJSONObject(j)
														.getString(
																"id"+mediaId));
									} catch (SQLException sqlE) {
										Log.v("Notification", "Updation FAILED mediaId : "
												+ mediaList.getJSONObject(j)
														.getString(
																"id"+mediaId));
									}

								} else {
									try {
										db.execSQL(mediaList.getJSONObject(j)
												.getString("insert_query"+mediaId));
										Log.v("Notification", "Insertion Successfully mediaId : "
												+ mediaList.getJSONObject(j)
														.getString(
																"id"+mediaId));
									} catch (SQLException sqlExp) {
										Log.v("Notification", "Insertion FAILED mediaId : "
												+ mediaList.getJSONObject(j)
														.getString(
																"id"+mediaId));
									}

								}

							}
						}

					}

					if (jsonArray.getJSONObject(i)
							.getJSONObject("related_books").getInt("rb_count") > 0) {
						// Existing related rows for the book are removed first, so the
						// "query1".."queryN" statements from "rb_List" rebuild the set instead of
						// adding duplicates.
						ModuleClass.deleteRelatedBooks(jsonArray.getJSONObject(i).
								getString("bid"));
						JSONArray relatedList = jsonArray.getJSONObject(i).
								getJSONObject("related_books")
								.getJSONArray("rb_List");
						String dataString;
						for (int j = 0; j < relatedList.length(); j++) {
							dataString = relatedList.getJSONObject(j).getString("query"+(j+1));
							Cursor relatedCursor = db.rawQuery(dataString, null);
							if(relatedCursor.moveToFirst()) {
								Log.v("Notification", "Related book Table row inserted : "
										+ jsonArray.getJSONObject(i).
										getString("bid"));
							}
							relatedCursor.close();
						}
					}
				}

				ModuleClass.loaddataFile(LaunchActivity.this);
				// Gets the whole array, so every changed book is checked for a PDF download.
				downloadPdfInBackground(jsonArray);
			return true;
		} catch (Exception e) {
			runningLog = runningLog + e.toString() + "\n\n";
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
			if (cursor2 != null)
				cursor2.close();
		}
	}

	/**
	 * Downloads over a single FTP session on the thread pool. For each book with a non-empty
	 * "pdf_url" for which isPdfExist returns true, it fetches "/production/" plus that url into
	 * the library folder as "<bid>.pdf". Any exception ends the rest of the loop, and the session
	 * is closed in finally.
	 */
	private void downloadPdfInBackground(JSONArray finalJsonArr) {
		AsyncTask<Void, Void, String> dpdf = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				String[] serverInfo = ModuleClass.dPreferences.getServerInfo();
				String[] userInfo = ModuleClass.dPreferences.getUserInfo();
				FTPClient ftpClient = new FTPClient();

				try {

					ftpClient.connect(serverInfo[0], FTP.DEFAULT_PORT);
					ftpClient.login(userInfo[0], userInfo[1]);
					ftpClient.enterLocalPassiveMode();
					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

					for (int i = 0; i < finalJsonArr.length(); i++) {
						pdf_url = finalJsonArr.getJSONObject(i).getString(
								"pdf_url");
						if (!pdf_url.equals("")) {

							if (ModuleClass.isPdfExist(finalJsonArr
									.getJSONObject(i).getString("bid"))) {
								ModuleClass.downloadFile(
										"/production/"
												+ pdf_url,
										ModuleClass.libraryFolderPath
												+ "/"
												+ finalJsonArr
														.getJSONObject(i)
														.getString("bid")
												+ ".pdf", ftpClient);
							}

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						ftpClient.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {

				Log.i("Notification", "PDF Url downloaded");

			}
		};

		// Passing three nulls gives doInBackground a Void array; the values are not read.
		dpdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
	}

	private void downloadQuoteInBackground() {

		// The date check runs in doInBackground because it makes a network call. Both branches
		// look at the same internal "quote_images" folder and use it as quoteFolderPath only when
		// it already holds images.
		AsyncTask<Void, Void, String> quoteTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				boolean isServerUpdated = isUpdationRequired(
						"https://teachingsnew.app-server.example/getQuoteUpdateDate.php",
						ModuleClass.getLastQuoteUpdateDate(LaunchActivity.this),
						true);
				if (isServerUpdated) {

					// Set here and never cleared in this class, so it stays true for later
					// readers.
					ModuleClass.isQuoteUpdationRequired = true;
					Log.v("Notification", "Quote Updation is required");
					String downloadQuoteFolderPath = ModuleClass.internalFilesPathPrefix
							+ "quote_images";

					ImageManager imageManager = new ImageManager(
							downloadQuoteFolderPath);
					ArrayList<String> imageList = imageManager.getImageList();

					if (imageList.size() > 0) {
						ModuleClass.quoteFolderPath = downloadQuoteFolderPath;
						Log.v("Notification", "Downloaded Quote Path : "
								+ ModuleClass.quoteFolderPath);
					}

				} else {

					String internalQuoteFolderPath = ModuleClass.internalFilesPathPrefix
							+ "quote_images";

					ImageManager imageManager = new ImageManager(
							internalQuoteFolderPath);
					ArrayList<String> imageList = imageManager.getImageList();

					if (imageList.size() > 0) {
						ModuleClass.quoteFolderPath = internalQuoteFolderPath;
						Log.v("Notification", "Downloaded Quote Path : "
								+ ModuleClass.quoteFolderPath);
					}
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread after the check. When an update is needed, it prepares
				// the folder and starts QuoteDownloadTask from the remote quote folder into it,
				// and displayQuoteFolderPath takes the current quoteFolderPath.
				if (ModuleClass.isQuoteUpdationRequired) {
					Log.i("Notification", "Quote Updation Required");
					ModuleClass.downloadedQuoteFolderPath = getDirectory("quote_images");
					QuoteDownloadTask downloadQuoteTask = new QuoteDownloadTask(
							"/production/quote_images/",
							ModuleClass.downloadedQuoteFolderPath,
							LaunchActivity.this);

					downloadQuoteTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									"");

					ModuleClass.displayQuoteFolderPath = ModuleClass.quoteFolderPath;

				}
			}
		};

		quoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);

	}

	/**
	 * Builds a form-urlencoded body, with keys and values encoded as UTF-8 and joined with '&'.
	 * For example, {"updateDate":"a b"} gives "updateDate=a+b", because URLEncoder turns a space
	 * into '+'. Pairs follow HashMap iteration order, and an empty map gives "".
	 */
	private String getQuery(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	// ----------------------------- FCM ------------------------------
	protected boolean checkPlayServices() {
		// Returns true only for SUCCESS. A user-resolvable error shows the shared, non-cancelable
		// dialog unless it is already showing; any other error returns false with nothing shown.
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(resultCode)) {
				if (errorDialog == null) {
					errorDialog = googleApiAvailability.getErrorDialog(
							this,
							resultCode,
							2404);
					errorDialog.setCancelable(false);
				}

				if (!errorDialog.isShowing()) {
					errorDialog.show();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Reads the stored FCM token and, if present, sends it to the server
	 * 
	 * @return the stored FCM token, or an empty string
	 */
	public String registerGCM() {

		// Also assigns the regId field, which ShareRegidTask reads later. It is called from the
		// token listener and after a permission grant, in both cases only when online.
		regId = getRegistrationId(LaunchActivity.this);
		Log.i("Notification", "FCM Registration token : " + regId);

		if (!TextUtils.isEmpty(regId)) {
			registerInBackground();
			Log.i("RegisterActivity",
					"registerGCM - successfully registered with GCM server - "
							+ "regId: " + regId);
		}
		return regId;
	}

	/**
	 * Reads the FCM token stored in Shared Preference
	 * 
	 * @param context
	 * @return the stored token, or an empty string
	 */
	private String getRegistrationId(Context context) {
		// Reads the same preferences file and key that the token listener in onCreate writes to.
		final SharedPreferences prefs = getSharedPreferences(
				ModuleClass.REGISTER_FCM_KEY, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Version code of this installed package; a NameNotFoundException is rethrown as an
		// unchecked exception.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			Log.d("RegisterActivity",
					"I never expected this! Going down, going down!" + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shares the stored FCM token with the app server from a background task.
	 */
	private void registerInBackground() {
		// doInBackground does no work; onPostExecute, on the main thread, checks regId again and
		// only then starts ShareRegidTask on the thread pool.
		AsyncTask<Void, Void, String> registerTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(regId)){
					Log.v(TAG, "Share details with server");
					new ShareRegidTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		};

		registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The preferences file is named after this class's simple name; the token goes under
		// REG_ID and the version code under APP_VERSION.
		final SharedPreferences prefs = getSharedPreferences(
				this.getClass().getSimpleName(), Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, regId);
		editor.putInt(APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Share device details with server <br>
	 * Implementation of AsyncTask, to send the data in background away from
	 * the UI thread
	 */

	class ShareRegidTask extends AsyncTask<Void, Void, String> {

		/**
		 * Gathers ANDROID_ID, the package name, a device string such as "Acme X1 Android SDK Ver :
		 * 30 (11)" and "versionName (versionCode)", then sends them with regId off the main
		 * thread. The server's reply is returned but onPostExecute ignores it.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			String uniqueDeviceId = Settings.Secure.getString(LaunchActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.i("Notification", "GCM device id : " + uniqueDeviceId);
			String pkgName = LaunchActivity.this.getPackageName().toString();
			String osVersion = getDeviceName() + " Android SDK Ver : "
					+ Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE
					+ ")";
			String appVersion = BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
			result = appUtil.shareRegIdWithAppServer(
					getApplicationContext(), regId, uniqueDeviceId, appVersion,
					"android", osVersion, pkgName);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Performs the startup update checks in a background thread
	 */
	private class ProgressTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the text returned by the XML-name request. onPostExecute passes it to
		 * DownloadFileFTP, and an empty value sets exit.
		 */
		String result = "";

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so it creates the media folder and shows the
			// dialog before the background work starts.
			super.onPreExecute();

			// ------- creating media directory into internal
			// storage----------------------------------
			ModuleClass.mediaFolderPath = ModuleClass.internalFilesPathPrefix
					+ "media";
			File mediaDir = new File(ModuleClass.mediaFolderPath);

			if (!mediaDir.exists()) {

				Log.v("MediaDirectoryCreation", mediaDir.mkdir() + "");

			}
			// ------------------------------------------------------------------------------
			pd = new MyProgressDialog(LaunchActivity.this,
					R.drawable.loading_black, Gravity.BOTTOM);
			pd.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the main thread, which the DNS check, the HTTP calls and the FTP transfer
			// all require.
			Log.v("Notification", "Doin Background start");
			runningLog = runningLog + "Doing Background start \n\n";
			try {

				createLibraryDirectory();
				initDataFile(LaunchActivity.this);
				checkInternetInLollipop();
				// The DNS-based check overwrites the value that checkInternetInLollipop set on the
				// line before.
				ModuleClass.isInternetOn = isInternetAvailable();
				// Copy images to local folder from assets
				AssetManager am;

				am = LaunchActivity.this.getAssets();
				ModuleClass.imageFolderPath = ModuleClass.internalFilesPathPrefix
						+ "imgBook";
				String iPath = ModuleClass.internalFilesPathPrefix + "imgBook"
						+ "/images/";
				File testDir = new File(iPath);
				if (!testDir.exists()) {
					testDir.mkdirs();
					Log.v("Notification", "Image Directory Cerated");
				}
				// --- check wheather quote image folder inside assets is empty
				// or has some images ----
				String assetNames[] = am.list("quote_images");
				if (assetNames.length > 0) {
					copyImages(LaunchActivity.this, "quote_images", true);
				} else {
					ModuleClass.quoteFolderPath = ModuleClass.internalFilesPathPrefix
							+ "quote_images";
					File p = new File(ModuleClass.quoteFolderPath);
					if (!p.exists())
						p.mkdir();
				}

				if (ModuleClass.isInternetOn) {

					Log.v("Notification", "Internet is ON");

					// For checking wheather the application is update
					URL urlToRequest = new URL(
							"https://teachingsnew.app-server.example/getXMLName.php");
					HttpURLConnection conn = (HttpURLConnection) urlToRequest
							.openConnection();

					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.connect();

					HashMap<String, String> postParams = new HashMap<String, String>();

					Calendar c = Calendar.getInstance();
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					currentDate = dateFormat.format(c.getTime());
					Log.v("Notification", "Current Date : " + currentDate);

					String lastBookUpdationDate = ModuleClass
							.getLastBookUpdateDate(LaunchActivity.this);
					// Sends the stored book update date as form field "updateDate"; the server's
					// reply becomes result.
					postParams.put("updateDate", lastBookUpdationDate);

					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));

					writer.write(getQuery(postParams));
					writer.flush();
					writer.close();
					os.close();

					int responseCode = conn.getResponseCode();

					// A non-200 code throws to the outer catch, which sets exit, so onPostExecute
					// goes straight to MainActivity.
					if (responseCode != HttpURLConnection.HTTP_OK) {
						result = "";
						runningLog = runningLog + "RESULT EXCEPTION ===> "
								+ responseCode;
						throw new Exception(responseCode + "");
					}

					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));

					String line;
					// Read Server Response
					while ((line = in.readLine()) != null) {
						// Append server response in string
						result += line;
					}
					runningLog = runningLog + "RESULT ===> " + result;

					try {
						// If category updation required then download category and update db
						boolean isCategoryUpdationReq = isUpdationRequired(
								"https://teachingsnew.app-server.example/getCatUpdateDate.php",
								ModuleClass.getLastCategoryUpdateDate(LaunchActivity.this),
								false);
						// The category XML is fetched and applied only when the server's category
						// date is not earlier than the stored one. The stored date becomes the
						// server's date only after both the copy and the database update succeed.
						if (isCategoryUpdationReq) {
							Log.v("Notification", "Category Updation is required");
							String downloadPathCat = getDirectory();
							String outputCat = downloadPathCat + "/" + "category_master.xml";

							boolean isCopySuccess = copyCategoryXMLFile("/production/xmls/category_master.xml", outputCat);
							if (isCopySuccess) {
								boolean isCategoryUpdated = updateCategoryDatabase(outputCat);
								if (isCategoryUpdated) {
									String updateDate = getResponseUpdateDate("https://teachingsnew.app-server.example/getCatUpdateDate.php");
									ModuleClass.setLastCategoryUpdateDate(LaunchActivity.this, updateDate);
								}
							}
						}
						// --------------------------------------------------------

						// ---- for checking quote is updated or not ----
						String updatedDate = getResponseUpdateDate("https://teachingsnew.app-server.example/getQuoteUpdateDate.php");
						// The quote response has the form "date:count". For example,
						// "yyyy-MM-dd:15" gives numberOfQuoteOnServer = 15. A response without ':'
						// throws ArrayIndexOutOfBoundsException, which is caught below and sets
						// exit.
						String[] dateSplit = updatedDate.split(":");
						updatedDate = dateSplit[0];
						String numberOfQuote = dateSplit[1];
						MainActivity.numberOfQuoteOnServer = Integer.parseInt(numberOfQuote);
						Log.v("Notification", "Date : " + updatedDate + " number of quote : "
								+ numberOfQuote);
						boolean isServerUpdated = isUpdationRequired(
								"https://teachingsnew.app-server.example/getQuoteUpdateDate.php",
								ModuleClass.getLastQuoteUpdateDate(LaunchActivity.this),
								true);
						// A download is flagged only when the server date is not earlier than the
						// stored one and the server reports at least one quote.
						if (isServerUpdated && Integer.parseInt(numberOfQuote) > 0) {

							ModuleClass.isQuoteUpdationRequired = true;
							Log.v("Notification", "Quote Updation is required");
							String downloadQuoteFolderPath = ModuleClass.internalFilesPathPrefix
									+ "files/quote_images";

							ImageManager imageManager = new ImageManager(
									downloadQuoteFolderPath);
							ArrayList<String> imageList = imageManager.getImageList();

							if (imageList.size() > 0) {
								ModuleClass.quoteFolderPath = downloadQuoteFolderPath;
								Log.v("Notification", "Downloaded Quote Path : "
										+ ModuleClass.quoteFolderPath);
							}

						} else {

							String internalQuoteFolderPath = ModuleClass.internalFilesPathPrefix
									+ "files/quote_images";

							ImageManager imageManager = new ImageManager(
									internalQuoteFolderPath);
							ArrayList<String> imageList = imageManager.getImageList();

							if (imageList.size() > 0) {
								ModuleClass.quoteFolderPath = internalQuoteFolderPath;
								Log.v("Notification", "Downloaded Quote Path : "
										+ ModuleClass.quoteFolderPath);
							}
						}
						// -------------------------------------------

						if (result == null || result.equals("")) {
							exit = true;
						} else {
							Log.v("Notification", "responce string :" + result);
						}
					} catch (Exception ex) {
						exit = true;
						Log.e("Notification",
								"Error converting result " + ex.toString());
						runningLog = runningLog + "Error converting result "
								+ ex.toString() + " \n\n";
					}

				} else {
					Log.v("Notification", "Internet is OFF");
					ModuleClass.isInternetOn = false;

				}

			} catch (Exception e) {
				runningLog = runningLog + e.toString() + " \n\n";
				e.printStackTrace();
				exit = true;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			Log.v("Notification", "Onpost execute passed");

			// Checked in order: offline leaves at once; a failed step leaves with any notification
			// extras; otherwise DownloadFileFTP takes over with the server result, and this method
			// does not open MainActivity itself.
			if (!ModuleClass.isInternetOn) {
				ModuleClass.setupInAppPurchase(LaunchActivity.this, null);
				Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
				intent.putExtra("RUNNING_LOG", runningLog);
				startActivity(intent);
				// -------------------------------------------------
				pd.dismiss();
				finish();
				// -------------------------------------------------
			} else if (exit) {
				ModuleClass.setupInAppPurchase(LaunchActivity.this, null);
				Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
				if (ModuleClass.startFromNotification) {
					intent.putExtras(getIntent());
				}
				intent.putExtra("RUNNING_LOG", runningLog);
				startActivity(intent);
				// ------------------------------------------------
				pd.dismiss();
				finish();
				// ------------------------------------------------
			} else {
				if (result != null || !result.equals("")) {
					dwnld = new DownloadFileFTP(result, getDirectory(), result,
							currentDate, LaunchActivity.this, runningLog);
					dwnld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}

			}

			// Runs after whichever branch was taken, so the quote download can start even while
			// the activity is finishing.
			if (ModuleClass.isQuoteUpdationRequired) {
				ModuleClass.downloadedQuoteFolderPath = getDirectory("quote_images");
				QuoteDownloadTask downloadQuoteTask = new QuoteDownloadTask(
						"/production/quote_images/",
						ModuleClass.downloadedQuoteFolderPath, LaunchActivity.this);

				downloadQuoteTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				ModuleClass.displayQuoteFolderPath = ModuleClass.quoteFolderPath;

			}
		}

	}
	// ----------------------------------------------------------------------------------------------------------

	public String getDeviceName() {
		// Avoids repeating the maker's name. The check is case-sensitive: maker "acme" with model
		// "acme X1" gives "Acme X1", model "X1" gives "Acme X1", but maker "Acme" with model "acme
		// X1" gives "Acme acme X1".
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty gives ""; only the first character is upper-cased, so "x1" becomes "X1" and
	 * "X1" is returned unchanged.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
}
