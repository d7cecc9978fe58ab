/*
 * Connects a host Activity to a remote high-score service and, when the platform code is "2" and a
 * Play Games id is supplied, to Google Play Games, sending each score, achievement and leaderboard
 * request to whichever backend is active. Construction reads the saved username and, when the
 * stored version differs from the app version, starts a background task that caches leaderboard
 * and achievement metadata under keys in the "aa_scores" preferences; later calls read those
 * cached keys. The host must forward onStart, onStop and sign-in activity results so the Play
 * client connects, and the googlePlaySignedIn flag set by the connection callbacks decides every
 * routing choice. Network work runs in AsyncTask subclasses whose onPostExecute fills views or
 * shows dialogs, and achievements fall back to local progress counters kept in preferences.
 */
package com.bravimex.apps.hslib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Play connection callbacks itself, so one object both owns the client and tracks
 * whether it is signed in.
 */
public class ApeAppsHighScores implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener
{
	// GOOGLE PLAY SPECIFIC VALUES
	public final static int GOOGLE_PLAY_GAMES_RESPONSE = 114;
	/**
	 * Request codes for startActivityForResult; the host's onActivityResult can compare against
	 * them to tell the leaderboard and achievement screens apart from the sign-in resolution,
	 * which uses 114.
	 */
	public final static int GOOGLE_PLAY_GAMES_VIEW_HIGH_SCORES = 115;
	public final static int GOOGLE_PLAY_GAMES_VIEW_ACHIEVEMENTS = 116;
	
	// PRIVATE OBJECTS
    private SharedPreferences appPreferences;
    /**
     * Built only when the platform is "2" and gPlayGameId is not "0"; on every other configuration
     * it stays null, which is why onStop checks it before use.
     */
    private GoogleApiClient mGoogleApiClient;
    private Activity activity;
    
    // PRIVATE VARIABLES
    private String gameId = "0";
    /**
     * Platform code; the value "2" is what enables the Play Games path in each routing check.
     */
    private String currentPlatform;
    /**
     * Cached display name; "no name" is the sentinel meaning the player has not chosen one yet.
     */
    private String username;
    /**
     * Compared with the stored "hs_last_updated_version" to decide whether the cached references
     * must be refreshed.
     */
    private String appVersion;
    private String gPlayGameId;

    /**
     * A native score submitted before a username exists is parked in these three fields and resent
     * once the Save button stores a name.
     */
    private boolean submitScoreAfterName = false;
    private String  pendingMode = "0";
    private String  pendingScore = "0";
    /**
     * True only between onConnected and a later failure or suspension callback, so calls made
     * while connecting use the native service.
     */
    private boolean googlePlaySignedIn = false;

	// CONSTRUCTOR
	public ApeAppsHighScores(Activity hostActivity, String platform, String version, String game, String playGame) {
		// Identifiers are stored first because the version check and Play setup below read them.
		activity = hostActivity;
		gameId = game;
		currentPlatform = platform;
		appVersion = version;
		gPlayGameId = playGame;
		
		// LOAD APP PREFERENCES
		appPreferences = activity.getSharedPreferences("aa_scores", Context.MODE_PRIVATE);
		// The "no name" default makes a first-run player look unnamed, so the first native score
		// submission opens the username prompt.
		username = appPreferences.getString("hs_username", "no name");

		// CHECK LEADERBOARD REFERENCE
		String lastUpdatedVersion = appPreferences.getString("hs_last_updated_version", "0");
		// A mismatch starts the refresh; for example a stored "0", left by a first run or a failed
		// update, against version "1.3" launches leaderboardReferenceUpdater on every construction
		// until one succeeds.
		if (!lastUpdatedVersion.contentEquals(appVersion))
			new leaderboardReferenceUpdater().execute();

		// INITIALIZE GOOGLE PLAY (IF ENABLED)
		if ((currentPlatform.contentEquals("2")) && (!gPlayGameId.contentEquals("0"))) {
			// Only builds the client with the Plus and Games APIs and scopes; the connection
			// itself starts in onStart.
			mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
		}
	}
	
	// GET INFO
	public GoogleApiClient getGoogleClient() { return this.mGoogleApiClient; }
	public String getUsername() { return this.username; }
	
	// PUT ON START
	public void onStart() {
		// Same condition as the client creation in the constructor, so connect is only called on a
		// client that exists.
		if ((currentPlatform.contentEquals("2")) && (!gPlayGameId.contentEquals("0")))
			mGoogleApiClient.connect();
	}
	
	// PUT ON STOP
	public void onStop() {
		// Disconnects only a built and connected client; platforms without Play never get past the
		// null check.
		if (mGoogleApiClient != null)
			if (mGoogleApiClient.isConnected())
				mGoogleApiClient.disconnect();
	}
	
	// PUT IN ONACTIVITYRESULT
	public void activityResult(int resultCode) {
		// RESULT_OK after a sign-in resolution retries the connection; any other code shows an
		// error dialog built by BaseGameUtils with the signin_failure string.
		if (resultCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			BaseGameUtils.showActivityResultError(activity,
					ApeAppsHighScores.GOOGLE_PLAY_GAMES_RESPONSE,
					resultCode,
					R.string.signin_failure);
		}
	}
	
	// CHANGE USERNAME
	public void changeUsername() {
		// Asks for a username in a modal dialog; saving it also releases a score parked by
		// submitScore.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Set Username");
		alert.setMessage("Choose a username for the High Scores server.");

		final EditText input = new EditText(activity);
		// Only a real name is prefilled; the sentinel is left out so the empty field shows the
		// hint.
		if (username.length() > 0)
			if (!username.contentEquals("no name"))
				input.setText(username);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setHint("username");
		alert.setView(input);

		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Input is trimmed, so a blank or whitespace-only entry saves nothing and leaves
				// any parked score unsent.
				String newUsername = input.getText().toString().trim();
				if (newUsername.length() != 0) {
					username = newUsername;
					SharedPreferences.Editor editor = appPreferences.edit();
					editor.putString("hs_username", newUsername);
					// commit writes synchronously, so the stored name is already saved before the
					// parked score is resent.
					editor.commit();
					dialog.dismiss();
					// The parked score goes back through submitScore, which now sees a valid name;
					// the flag is cleared afterward so later renames do not resend it.
					if (submitScoreAfterName)
						submitScore(pendingMode, pendingScore);
					submitScoreAfterName = false;
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alert.create();
		// Back presses and outside touches are ignored, leaving Save and Cancel as the only ways
		// out.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	// GET OBJECT REFERENCES
	private String getLeaderboardReference(String mode) {
		// Off Play, the mode string itself is the reference; on Play it is mapped to the cached
		// Play id, e.g. mode "1" reads "hs_leaderboard_1_gplay", and a missing key yields "no
		// name".
		String returnMode = mode;
		if ((currentPlatform.contentEquals("2")) && (googlePlaySignedIn))
			returnMode = appPreferences.getString("hs_leaderboard_" + mode + "_gplay", "no name");
		return returnMode;
	}
	/**
	 * Same mapping for achievements, reading "hs_trophy_<id>_gplay" when signed in to Play.
	 */
	private String getAchievementReference(String id) {
		String returnMode = id;
		if ((currentPlatform.contentEquals("2")) && (googlePlaySignedIn))
			returnMode = appPreferences.getString("hs_trophy_" + id + "_gplay", "no name");
		return returnMode;
	}
	
	// CALL ACHIEVEMENT SCREEN
	public void viewAchievements() {
		// Signed in to Play, opens the Play achievements screen; otherwise fetches the achievement
		// list and shows it in a native dialog.
		if ((currentPlatform.contentEquals("2")) && (googlePlaySignedIn)) {
			Log.d("ApeAppsHighScores", "Launching Google Play Achievements...");
			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
					ApeAppsHighScores.GOOGLE_PLAY_GAMES_VIEW_ACHIEVEMENTS );
		} else
			new ApeAppsHighScores.showNativeAchievements().execute();
	}

	// CALL UNLOCK ACHIEVEMENT
	public void submitAchievement(String id, int count) {
		// On Play a positive count increments a stepped achievement by that amount and zero or
		// less unlocks it outright; the native path ignores count and advances local progress by
		// one per call.
		if ((currentPlatform.contentEquals("2")) && (googlePlaySignedIn)) {
			Log.d("ApeAppsHighScores", "Submitting achievement to Google Play...");
			if (count > 0)
				Games.Achievements.increment(mGoogleApiClient, getAchievementReference(id),count);
			else
				Games.Achievements.unlock(mGoogleApiClient, getAchievementReference(id));
		} else
			unlockNativeAchievement(id);
	}
	
	// CALL LEADERBOARD SCREEN
	public void viewHighScores(String mode) {
		// Signed in to Play, opens that mode's Play leaderboard; otherwise builds a ListView that
		// scoresFetcher fills and shows only if its request succeeds.
		if ((currentPlatform.contentEquals("2")) && (googlePlaySignedIn)) {
			Log.d("ApeAppsHighScores", "Launching Google Play High Scores...");
			activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getLeaderboardReference(mode)),
					ApeAppsHighScores.GOOGLE_PLAY_GAMES_VIEW_HIGH_SCORES);
		} else {
			ListView scoresListView = new ListView(activity);
			// The arguments are read back by position as the ListView, the mode and the "i" value,
			// here "0".
			new scoresFetcher().execute(scoresListView, mode, "0");
		}
	}
	
	// SUBMIT SCORE TO LEADERBOARD
	public void submitScore(String mode, String score) {
		// On Play the score string is parsed as a long, so a non-numeric score throws
		// NumberFormatException on the calling thread.
		if ((currentPlatform.contentEquals("2")) && (googlePlaySignedIn)) {
			Log.d("ApeAppsHighScores", "Submitting score to Google Play...");
			Games.Leaderboards.submitScore(mGoogleApiClient, getLeaderboardReference(mode), Long.parseLong(score));
		} else {
			// The native service needs a real name; without one the score is parked and the
			// username dialog is shown instead.
			if ((username.length() != 0) && (!username.contentEquals("no name")))
				new scoreSubmitter().execute(mode, score);
			else {
				submitScoreAfterName = true;
				pendingMode = mode;
				pendingScore = score;
				changeUsername();
			}
		}
	}
	
	// ENCODE SUBMISSION DATA FIELDS
	private String getQuery(List<Pair> params) throws UnsupportedEncodingException {
		// Builds a form-encoded body, e.g. pairs ("g","5") and ("m","a b") give "g=5&m=a+b"; each
		// key and value is cast to String, so a pair holding another type throws
		// ClassCastException.
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Pair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode((String)pair.first, "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode((String)pair.second, "UTF-8"));
		}
		return result.toString();
	}
	
	// FETCH TODAY'S TOP SCORE
	public void dailyTopScoreDisplay(TextView theTextView, String gameMode) {
		// These three only start background tasks; each result is written into the given TextView
		// when its task finishes.
		new fetchDailyTopScore().execute(gameMode, theTextView);
	}
	public void gamesPlayedDisplay(TextView theTextView) {
		new fetchGamesPlayed().execute(theTextView);
	}
	public void fetchNewsFeed(TextView theTextView) {
		new newsFeedFetcher().execute(theTextView);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The flag drops first, so calls made while a resolution is in progress use the native
		// service.
		googlePlaySignedIn = false;
		Log.d("ApeAppsHighScores", "gPlay Connection Failed: " + result.toString());
		// resolveConnectionFailure may start a resolution activity with request code 114, whose
		// result comes back through activityResult.
		if (!BaseGameUtils.resolveConnectionFailure(activity, mGoogleApiClient, result,
				ApeAppsHighScores.GOOGLE_PLAY_GAMES_RESPONSE, "Error!")) {

		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// From here on every routing check sends requests to Play.
		googlePlaySignedIn = true;
		Log.d("ApeAppsHighScores", "Signed in to Google Play.");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("ApeAppsHighScores", "gPlay Connection Suspended: " + cause);
		// Reconnects at once; until onConnected runs again requests take the native path.
		googlePlaySignedIn = false;
		mGoogleApiClient.connect();
	}


    /* -------------------------------------
     *   PRIVATE CLASSES BEGIN
     ---------------------------------------*/
	private class NativeAchievement {
		/**
		 * Row data for the native achievement list; an achCounter of 0 marks a single-step
		 * achievement, which hides the progress bar.
		 */
		public String achName;
		public String achDescription;
		public String achIcon;
		public int achCounter;
		public int achProgress;
		public boolean achUnlocked;
		public String achUnlockDate;
	}
	
    /**
     * Local unlock keyed by "hs_achievement_<id>unlocked"; once that flag is true, further calls
     * do nothing.
     */
    @SuppressLint("SimpleDateFormat")
	private void unlockNativeAchievement(String achId) {
    	// GET ACHIEVEMENT INFO
		boolean unlocked = appPreferences.getBoolean("hs_achievement_" + achId + "unlocked", false);
		if (!unlocked) {
			int currentProgress = appPreferences.getInt("hs_trophy_" + achId + "_progress", 0);
			// The counter is stored as a string by the updater; a missing key gives 0 and so a
			// single-step unlock, while non-numeric text throws NumberFormatException.
			int reqProgress = Integer.parseInt(appPreferences.getString("hs_trophy_" + achId + "_counter", "0"));
			SharedPreferences.Editor editor = appPreferences.edit();

			// UPDATE PROGRESS
			if (reqProgress > 0) {
				// Worked example with a counter of 3: the first and second calls store progress 1
				// and 2 and return; the third reaches 3 and falls through to unlock.
				currentProgress++;
				editor.putInt("hs_trophy_" + achId + "_progress", currentProgress);
				if (currentProgress < reqProgress) {
					editor.commit();
					return;
				}
			}

			// UNLOCK ACHIEVEMENT
			final String achievementName = appPreferences.getString("hs_trophy_" + achId + "_name", "achievement");

			// GENERATE UNLOCK DATE
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			Date now = new Date();
			String dateText = sdf.format(now);
			// The MM/dd/yyyy date is what the achievement list later shows after "Unlocked on".
			editor.putString("hs_achievement_" + achId + "unlocked_date", dateText);

			// COMPLETE THE ACHIEVEMENT
			editor.putBoolean("hs_achievement_" + achId + "unlocked", true);
			// The unlock and its date are committed together before the toast appears.
			editor.commit();

			// The toast is posted to the UI thread because this method can be reached from any
			// thread; the Thread object is only used as a Runnable and is never started.
			activity.runOnUiThread( new Thread(new Runnable() {
				public void run() {
					Looper.myLooper();
					Toast.makeText(activity,
							"Achievement Unlocked:\n" + achievementName,
							Toast.LENGTH_LONG).show();
				}
			}));
		}
    }
    
	/**
	 * Refreshes cached references with two GET requests, one for leaderboards and one for
	 * achievements, each parsing only the first response line as a JSON array.
	 */
	private class leaderboardReferenceUpdater extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {
			Log.d("AAHS", "Fetching achievements...");
			SharedPreferences.Editor editor = appPreferences.edit();
			// Stays "fail" unless both lists parse; any exception skips the apply below, so a
			// partial refresh writes nothing.
			String response = "fail";
			try {
				// GET LEADERBOARDS
				String updateURL = "http://www.highscore-service.example/highscores/app_resource.php?f=8&g=" + gameId;
				URL url = new URL(updateURL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = in.readLine();
				JSONArray ja = new JSONArray(line);
				for (int i=0; i< ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String gameMode = jo.getString("gamemode");
					String gPlayMode = jo.getString("gplay_id");
					String amazonMode = jo.getString("amazon_id");
					String modeIcon = jo.getString("modeicon");
					String modeName = jo.getString("modename");
					// Each mode's Play id, alternate-store id, icon and name are stored under
					// "hs_leaderboard_<mode>_" keys.
					editor.putString("hs_leaderboard_" + gameMode + "_gplay",  gPlayMode);
					editor.putString("hs_leaderboard_" + gameMode + "_amazon", amazonMode);
					editor.putString("hs_leaderboard_" + gameMode + "_icon",   modeIcon);
					editor.putString("hs_leaderboard_" + gameMode + "_name",   modeName);
				}
				in.close();
				conn.disconnect();
				
				// GET ACHIEVEMENTS
				updateURL = "http://highscore-service.example/highscores/app_resource.php?f=7&g=" + gameId;
				url = new URL(updateURL);
				conn = (HttpURLConnection) url.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				line = in.readLine();
				in.close();
				conn.disconnect();
				ja = new JSONArray(line);
				for (int i=0; i< ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String gameMode = jo.getString("trophyid");
					String gPlayMode = jo.getString("gplay_id");
					String amazonMode = jo.getString("amazon_id");
					String icon = jo.getString("trophyicon");
					String description = jo.getString("description");
					String name = jo.getString("trophyname");
					String counter = jo.getString("counter");
					// Trophy fields stored here are read by getAchievementReference and
					// unlockNativeAchievement.
					editor.putString("hs_trophy_" + gameMode + "_gplay", gPlayMode);
					editor.putString("hs_trophy_" + gameMode + "_amazon", amazonMode);
					editor.putString("hs_trophy_" + gameMode + "_icon", icon);
					editor.putString("hs_trophy_" + gameMode + "_name", name);
					editor.putString("hs_trophy_" + gameMode + "_description", description);
					editor.putString("hs_trophy_" + gameMode + "_counter", counter);
				}
				// The version stamp is written in the same batch as the references, so it only
				// changes when both lists were parsed.
				editor.putString("hs_last_updated_version", appVersion);
				editor.apply();
				response = "pass";
			} catch (Exception e) {
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// On failure the stamp is reset to "0", so the next construction retries the refresh.
			if (result.contentEquals("pass"))
				Log.d("ApeAppsHighScores", "Leaderboard and Achievement Reference Updated Successfully.");
			else {
				SharedPreferences.Editor editor = appPreferences.edit();
				editor.putString("hs_last_updated_version", "0");
				editor.commit();
				Log.e("ApeAppsHighScores", "Leaderboard and Achievement Reference Update Failed!");
			}
		}
    }
	
	/**
	 * Posts game, mode, score and username to the score service; the reply line is read but not
	 * used.
	 */
	private class scoreSubmitter extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Log.d("ApeAppsHighScores", "Submitting score to Highscore Service...");
			// Overwrites the shared pendingScore from the background thread with the score being
			// sent.
			pendingScore = params[1];
			String response = null;
			try {
				String updateURL = "http://www.highscore-service.example/highscores/app_resource.php?f=6";
				URL url = new URL(updateURL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				new Pair<Object, String>(42, "Second");

				List<Pair> nameValuePairs = new ArrayList<Pair>();
				nameValuePairs.add(new Pair("g",gameId));
				nameValuePairs.add(new Pair("m",params[0]));
				nameValuePairs.add(new Pair("s",params[1]));
				nameValuePairs.add(new Pair("n",username));

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				// The form body is written before connect; getOutputStream has already opened the
				// connection.
				writer.write(getQuery(nameValuePairs));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
				
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				response = in.readLine();
				in.close();
				conn.disconnect();
			} catch (Exception e) {
				
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
		}
    }
    
	/**
	 * Loads the first line of a remote news file into a scrolling one-line TextView.
	 */
	private class newsFeedFetcher extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;
		
		@Override
		protected String doInBackground(Object... params) {
			// The target view is captured here so onPostExecute can use it.
			readoutTextView = (TextView) params[0];
			// Shown when the request fails or the file is empty.
			String feed = "Welcome!  Aim for the top and try to get a high score!";
            try {
    			URL url = new URL("http://www.highscore-service.example/highscores/newsfeed.txt");
    			URLConnection conn = url.openConnection();
    			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    			String line = in.readLine();
    			in.close();
    			// An empty feed keeps the welcome line
    			if (line != null)
    				feed = line;
            } catch (Exception e) {
            	// FAIL SILENTLY
            }
			return feed;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			String readout = result;
			// "###" separates display text from a link target: for "News###target" only "News" is
			// shown and a tap opens "target".
			if (result.contains("###"))
				readout = result.split("###")[0];
			
			if ((activity != null) && (readoutTextView != null)) {
				readoutTextView.setText(readout);

				readoutTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// A repeat limit of -1 scrolls forever, and setSelected(true) is needed for a
				// marquee to start moving.
				readoutTextView.setMarqueeRepeatLimit(-1);
				readoutTextView.setMaxLines(1);
				readoutTextView.setFocusableInTouchMode(true);
				readoutTextView.setHorizontallyScrolling(true);
				readoutTextView.setSingleLine(true);
				readoutTextView.setSelected(true);
				
				if (result.contains("###"))
					readoutTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String url = result.split("###")[1];
				            Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							activity.startActivity(intent);
						}
					});
			}
		}
	}

	/**
	 * Posts the game id and shows the returned count of levels played.
	 */
	private class fetchGamesPlayed extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;

		@Override
		protected String doInBackground(Object... params) {
			readoutTextView = (TextView) params[0];
			String response = null;
			try {
				String updateURL = "http://www.highscore-service.example/highscores/app_resource.php?f=3";
				URL url = new URL(updateURL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				new Pair<Object, String>(42, "Second");

				List<Pair> nameValuePairs = new ArrayList<Pair>();
				nameValuePairs.add(new Pair("g",gameId));

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(nameValuePairs));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
				
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				response = in.readLine();
				in.close();
				conn.disconnect();
			} catch (Exception e) {
				
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A failed request returns null and leaves the view unchanged.
			if (result != null)
				if ((activity != null) && (readoutTextView != null))
					readoutTextView.setText("Global Levels Played: " + result);
		}
	}

	/**
	 * Expects arguments as (mode, TextView), the reverse of the other fetchers, and shows the
	 * day's best score.
	 */
	private class fetchDailyTopScore extends AsyncTask<Object, Void, String> {
		private TextView readoutTextView;

		@Override
		protected String doInBackground(Object... params) {
			readoutTextView = (TextView) params[1];
			String response = null;
			try {
				String updateURL = "http://www.highscore-service.example/highscores/app_resource.php?f=2";
				URL url = new URL(updateURL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				new Pair<Object, String>(42, "Second");

				List<Pair> nameValuePairs = new ArrayList<Pair>();
				nameValuePairs.add(new Pair("g",gameId));
				nameValuePairs.add(new Pair("m",(String) params[0]));

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(nameValuePairs));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
				
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				response = in.readLine();
				in.close();
				conn.disconnect();
			} catch (Exception e) {
				
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result != null)
				if ((activity != null) && (readoutTextView != null))
					readoutTextView.setText("Today's Top Score: " + result.replace("###", " - "));
		}
	}
	
	// NATIVE SCORE CLASS
	private class NativeScore {
		/**
		 * One leaderboard row as parsed from the service reply.
		 */
		public String nsName;
		public String nsScore;
	}
	
	// SCORES FETCHER CLASS
	private class scoresFetcher extends AsyncTask<Object, Void, String> {
		/**
		 * Arguments arrive as (ListView, mode, "i" value) from viewHighScores.
		 */
		private ListView lvScoresList;
		@Override
		protected String doInBackground(Object... params) {
			lvScoresList = (ListView) params[0];
			// Replaced by the reply's first line, which may be null for an empty body;
			// onPostExecute treats null and "fail" alike.
			String response = "fail";
			try {
				String updateURL = "http://www.highscore-service.example/highscores/app_resource.php?f=5";
				URL url = new URL(updateURL);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				List<Pair> nameValuePairs = new ArrayList<Pair>();
				nameValuePairs.add(new Pair("g",gameId));
				nameValuePairs.add(new Pair("m",(String) params[1]));
				nameValuePairs.add(new Pair("i",(String) params[2]));

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getQuery(nameValuePairs));
				writer.flush();
				writer.close();
				os.close();
				conn.connect();

				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				response = in.readLine();
				in.close();
				conn.disconnect();
            } catch (Exception e) {
            	
            }
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ((activity != null) && (lvScoresList != null))
				if ((result != null) && !result.contentEquals("fail")) {
					// Parses "name:score" entries joined by "&", e.g. "Ann:900&Bo:750" gives two
					// rows; entries without ":" are skipped and parts after the second are
					// ignored.
					String[] scoreslist = result.split("&");
					
					 ArrayList<NativeScore> theListing = new ArrayList<NativeScore>();
					 for (String entry : scoreslist) {
						 String[] scoreParts = entry.split(":");
						 if (scoreParts.length > 1) {
							 NativeScore ns = new NativeScore();
							 ns.nsName = scoreParts[0].trim();
							 ns.nsScore = scoreParts[1].trim();
							 theListing.add(ns);
						 }
					 }
					 
					// The adapter is set before the ListView becomes the dialog's content.
					lvScoresList.setAdapter(new ScoresAdapter(theListing, activity));

					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("High Scores");
					alert.setView(lvScoresList);
					alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					alert.show();
				}
		}
	}
	
	// NATIVE SCORE ADAPTER CLASS
	public class ScoresAdapter extends BaseAdapter {
		/**
		 * Feeds NativeScore rows into the native_score layout for the leaderboard dialog.
		 */
		Context context;
		private ArrayList<NativeScore> data;

		ScoresAdapter(ArrayList<NativeScore> data, Context context) {
			super();
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row view is reused; a new one is inflated only when none is offered.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.native_score, null);
			}

			NativeScore ns = data.get(position);
			TextView tvName = (TextView) v.findViewById(R.id.hs_score_name);
			TextView tvScore = (TextView) v.findViewById(R.id.hs_score_value);
			tvName.setText(ns.nsName);
			tvScore.setText(ns.nsScore);
			
			return v;
		}
	}

	// NATIVE ACHIEVEMENT ADAPTER CLASS
	public class NativeAchievementAdapter extends BaseAdapter {
		/**
		 * Feeds NativeAchievement rows into the native_achievement layout, showing progress, icon
		 * and locked state.
		 */
		Context context;
		private ArrayList<NativeAchievement> data;

		NativeAchievementAdapter(ArrayList<NativeAchievement> data, Context context) {
			super();
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "NewApi", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.native_achievement, null);
			}

			NativeAchievement ach = data.get(position);
			TextView     tvName        = (TextView) v.findViewById(R.id.hs_achievement_name);
			TextView     tvDescription = (TextView) v.findViewById(R.id.hs_achievement_description);
			ImageView    ivIcon        = (ImageView) v.findViewById(R.id.hs_achievement_icon);
			ProgressBar  pbProgress    = (ProgressBar) v.findViewById(R.id.hs_achievement_progress);
			
			// A zero counter hides the bar; otherwise it shows progress against the counter, e.g.
			// 2 of 5.
			if (ach.achCounter == 0)
				pbProgress.setVisibility(View.GONE);
			else {
				pbProgress.setVisibility(View.VISIBLE);
				pbProgress.setMax(ach.achCounter);
				pbProgress.setProgress(ach.achProgress);
			}

			// Icon names containing ".png" are loaded from the service's icon folder by the image
			// loader; others use the bundled default drawable.
			if (ach.achIcon.contains(".png"))
				ImageLoader.getInstance().displayImage("http://www.highscore-service.example/highscores/gameicons/" + ach.achIcon, ivIcon);
			else
				ivIcon.setImageResource(R.drawable.hs_achievement);

            // setAlpha needs API 11; on newer devices locked rows are dimmed to half opacity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                if (ach.achUnlocked)
                    v.setAlpha(1F);
                else
                    v.setAlpha(0.5F);
			
			tvName.setText(ach.achName);
			if (ach.achUnlocked)
				tvDescription.setText(ach.achDescription + "\nUnlocked on " + ach.achUnlockDate);
			else
				tvDescription.setText("LOCKED: " + ach.achDescription);
			
			return v;
		}
	}
	
	/**
	 * Fetches the game's achievement list from the service and merges in local unlock state and
	 * progress before showing the dialog.
	 */
	private class showNativeAchievements extends AsyncTask<Object, Void, ArrayList<NativeAchievement>> {

		@Override
		protected ArrayList<NativeAchievement> doInBackground(Object... params) {
			ArrayList<NativeAchievement> list = null;
			try {
				// GET THIS GAME'S ACHIEVEMENT DATA
				String updateURL = "http://www.highscore-service.example/highscores/app_resource.php?f=7&g=" + gameId;
				HttpURLConnection conn = (HttpURLConnection) new URL(updateURL).openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = in.readLine();
				in.close();
				conn.disconnect();
				
				// DECODE IT
				JSONArray ja = new JSONArray(line);
				list = new ArrayList<NativeAchievement>();
				for (int i=0; i< ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					String gameMode = jo.getString("trophyid");
					String icon = jo.getString("trophyicon");
					String description = jo.getString("description");
					String name = jo.getString("trophyname");
					int counter = Integer.parseInt(jo.getString("counter"));
					// Uses the same local keys that unlockNativeAchievement writes, so the list
					// reflects progress made on this device.
					boolean unlocked = appPreferences.getBoolean("hs_achievement_" + gameMode + "unlocked", false);
					int progress = appPreferences.getInt("hs_trophy_" + gameMode + "_progress", 0);
					String unlockedDate = "";
					if (unlocked)
						unlockedDate = appPreferences.getString("hs_achievement_" + gameMode + "unlocked_date", "Unlocked");

					NativeAchievement ach = new NativeAchievement();
					ach.achCounter = counter;
					ach.achDescription = description;
					ach.achIcon = icon;
					ach.achName = name;
					ach.achProgress = progress;
					ach.achUnlockDate = unlockedDate;
					ach.achUnlocked = unlocked;
					list.add(ach);
				}
			} catch (Exception e) {
				if (e.getMessage() != null)
					Log.e("ApeAppsHighScores", e.getMessage());
				// Any network or parse failure returns null, and onPostExecute then shows no
				// dialog.
				list = null;
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<NativeAchievement> result) {
			// Only a successfully built list, even an empty one, opens the achievements dialog.
			if (result != null) {
				final ListView lvScoresList = new ListView(activity);
				lvScoresList.setAdapter(new NativeAchievementAdapter(result, activity));

				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Achievements");
				alert.setView(lvScoresList);
				alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		}
	}
	/* END PRIVATE CLASSS -------------------*/
}
