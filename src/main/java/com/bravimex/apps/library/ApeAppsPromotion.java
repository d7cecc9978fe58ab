/*
 * Runs store promotion for an app: the constructor checks whether the Play Store app is installed,
 * picks store URLs and a market name from the platform code, and advances start counters kept in
 * the "aap_prefs" SharedPreferences file. Background tasks query a web server and the Play listing
 * and write what they find back to those preferences, so some findings only take effect when the
 * class is next constructed. The caller then shows prompts through presentRateIfTime,
 * checkNagForGplaySwitch and presentUpdate, which read the fields the constructor loaded. Dialog
 * buttons write new counter values that decide when each prompt comes back.
 */
package com.bravimex.apps.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/*
    This class handles App Store promotion for an app.
    It uses the app's market ID and SharedPreferences to keep track of
    the number of runs.
    
    After a number of runs the user is asked to rate the app in its store,
    and may be asked to switch to the Google Play version.
    
    The class also checks for new versions of the app and offers the user
    a similar prompt.
    */
public class ApeAppsPromotion {
	/**
	 * Built by downloadAndInstallApp before a DownloadTask starts; DownloadTask shows, updates and
	 * dismisses it, so the task must not run before this is set.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Starts recorded so far, already incremented for this start; 5 triggers the rate prompt and
	 * 99 means the user accepted it.
	 */
	private int run_count = 0;
	private Context context;
	private String packageName;
	private String applicationName;
	private String applicationID;
	private String applicationVersion;	
	private String platform;
	private String localizedName;
	private String marketName;
	private String rateURL;
	private String shareURL;
	private String featuredPrefix;
	private String updateLocation;
	/**
	 * Set to 1 only when a Play Store handler exists; read only by the fallback check after the
	 * Play block.
	 */
	private int gPlayCode = 0;
	/**
	 * Loaded from "update_ready" at construction and also set by the background tasks once they
	 * succeed.
	 */
	private boolean updateAvailable = false;
	/**
	 * True only when the switch nag conditions held at construction; checkNagForGplaySwitch shows
	 * nothing otherwise.
	 */
	private boolean gplaySwitchAvailable = false;
	
	// Class Constructor
	public ApeAppsPromotion(Context cont, String an, String id, String version, String pack, String plat, String al) {
		this.context = cont;
		applicationName = an;
		applicationID = id;
		applicationVersion = version;
		packageName = pack;
		platform = plat;
		localizedName = al;
		boolean switchToGplayNag = false;
		SharedPreferences app_preferences;
	    app_preferences = cont.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
	    // Every Play-specific choice below depends on this probe; without the Play Store app the
	    // platform can't stay "2".
	    if (hasGooglePlayMarket(context)) {
	    	Log.d("ApeAppsLibrary", "ApeAppsPromotion We have gPlay Market!");
	    	gPlayCode = 1;
	    	// Reads the result of a listing check from an earlier start; it defaults to true until
	    	// checkIfOnGplay has stored a value.
	    	boolean appIsOnGPlay = app_preferences.getBoolean("app_is_on_google_play", true);
	    	// An app built for platform "2" whose listing was last seen missing switches to the
	    	// default URLs and asks the server for a replacement Play package.
	    	if (platform.contentEquals("2") && (appIsOnGPlay == false)) {
	    		platform = "1";
	    		updateGooglePlay ugp = new updateGooglePlay();
	    		ugp.execute();
	    	}
	    	// The nag only targets platforms "1" and "8" while the app was last seen listed; a
	    	// platform just moved from "2" to "1" above never qualifies, because that move needs
	    	// appIsOnGPlay false.
	    	if ((platform.contentEquals("1") || platform.contentEquals("8")) && appIsOnGPlay)
	    		switchToGplayNag = true;	    		
	    	// Runs on every start with a Play handler; its answer is only stored, so it affects
	    	// the next construction, not this one.
	    	checkIfOnGplay ciogp = new checkIfOnGplay();
	    	ciogp.execute();
	    } else Log.d("ApeAppsLibrary", "ApeAppsPromotion No gPlay Market :-(");
	    
	    if (platform.contentEquals("2") && (gPlayCode == 0))
	    	platform = "1";
	    
	    marketName = "Ape Market";
	    // Default page name: lowercase with spaces turned into hyphens, e.g. "My Cool App" becomes
	    // "my-cool-app".
	    String apeMarketUrlName = applicationName.toLowerCase();
	    apeMarketUrlName = apeMarketUrlName.replace(" ", "-");
	    rateURL = "https://store.vendor.example/" + apeMarketUrlName + ".html";
	    shareURL = rateURL;
	    featuredPrefix = "https://store.vendor.example/app.php?app=";
	    // Each platform block below overrides the defaults; platforms without a block keep the
	    // default URLs and may only change marketName.
	    if (platform.contentEquals("2")) {
	    	rateURL = "market://details?id=" + packageName;
	    	shareURL = "http://play.google.com/store/apps/details?id=" + packageName;
	    	featuredPrefix = "market://details?id=";
	    	marketName = "Google Play";
	    }
	    if (platform.contentEquals("3")) {
	    	rateURL = "amzn://apps/android?p=" + packageName;
	    	shareURL = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
	    	featuredPrefix = "amzn://apps/android?p=";
	    	marketName = "Amazon Appstore";
	    }
	    if (platform.contentEquals("7")) {
	    	rateURL = "sam://details?id=" + packageName;
	    	shareURL = "http://slideme.org/app/" + packageName;
	    	featuredPrefix = "sam://details?id=";
	    	marketName = "SlideMe";
	    }
	    if (platform.contentEquals("8")) {
	    	marketName = "Opera Mobile Store";
	    }
	    if (platform.contentEquals("9")) {
			marketName = "Anzhi Market";
	    }
	    if (platform.contentEquals("11")) {
			marketName = "GetJar";
	    }
	    if (platform.contentEquals("11")) {
			marketName = "Aptoide";
	    }
	    //******* Promotion Stuff ******************
	    // run_count counts app starts; it is reset to 0 when the rate nagger is dismissed
	    // gplayNagCount will be:
	    //     -1 when user clicked Ok
	    //     -4 when user clicked No or cancels the dialog
	    // updateCount is reset to 1 after each update check
	    if (!id.contentEquals("0")) {
		    // With id "0" this whole block is skipped, so no counter moves and every prompt stays
		    // off.
		    int checkForUpdatesCount = app_preferences.getInt("updateCount", 0);
		    int gplaySwitchCount = app_preferences.getInt("gplayNagCount", 0);
	    	run_count = app_preferences.getInt("run_count", 0);
	    	updateAvailable = app_preferences.getBoolean("update_ready", false);
	    	updateLocation = app_preferences.getString("update_location", "0");
	    	
	    	Log.d("Ape Apps Promotion", "gPlay Switch Nag: " + gplaySwitchCount);
		    // Needs a stored count above 1 when read. From the default 0 the reads go 0, 1, 2, so
		    // the nag shows on the third start; after "No" (-4) it takes seven more starts, after
		    // "Ok" (-1) four.
		    if (switchToGplayNag && (gplaySwitchCount>1))
		    	gplaySwitchAvailable = true;
		      
		    // Reads 0 to 5 don't check; the read of 6 on the seventh start checks and resets to 1,
		    // which is written as 2, so later checks come every fifth start.
		    if ((checkForUpdatesCount > 5) && !platform.contentEquals("2") && !platform.contentEquals("3")) {
		    	checkForUpdate chUp = new checkForUpdate();
		   	 	chUp.execute();
		   	 	checkForUpdatesCount = 1;
		    }
		    
	    	// All three counters go up on every start, including the start that just triggered a
	    	// check.
	    	gplaySwitchCount++;
	    	checkForUpdatesCount++;
	    	run_count++;
	    	
		    // apply() writes in the background, so the new counts persist even though the
		    // constructor doesn't wait for them.
		    SharedPreferences.Editor editor = app_preferences.edit();
		    editor.putInt("run_count", run_count);
		    editor.putInt("updateCount", checkForUpdatesCount);
		    editor.putInt("gplayNagCount", gplaySwitchCount);
		    editor.apply();
	    }
	}
	
	// Ape Apps Promotion variable getters
	public String getMarketName() {
		return marketName;
	}
	public String getPlatform() {
		return platform;
	}
	public String getRateURL() {
		return rateURL;		
	}
	public String getShareURL() {
		return shareURL;
	}
	public String getFeaturePrefix() {
		return featuredPrefix;		
	}
	
	// These methods below are for notification and prompting
	public void presentRateIfTime(Context c) {
		// Compares exactly, so the prompt shows only on the start where the incremented count
		// reaches 5; after a reset to 0 that is five starts later, and after 99 it never repeats.
		if (run_count == 5)
    		ping_for_rate(c);
	}
	/**
	 * Reads the same flag as the constructor; it stays true until checkIfOnGplay has seen a 404.
	 */
	public static boolean getIsOnGplay(Context c) {
		SharedPreferences app_preferences = c.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
		return app_preferences.getBoolean("app_is_on_google_play", true);
	}
	public void launchRateUri(Context c) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW) 
		.setData(Uri.parse(rateURL));
		c.startActivity(goToMarket);
	}
	/**
	 * Each button sets run_count so presentRateIfTime won't show this again soon: 99 on Ok, 0 on
	 * No or cancel.
	 */
	private void ping_for_rate(Context c) {
		// Create an alert dialog
		AlertDialog.Builder alert = new AlertDialog.Builder(c);

		alert.setTitle(c.getString(R.string.rate_me_nagger_title) + " " + localizedName);
		alert.setCancelable(true);
		alert.setPositiveButton(c.getString(R.string.dialog_ok_option), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cause the dialog to go away and launch the Rate URL
				run_count = 99;
			    // Uses the field context for preferences but the dialog's context c to launch the
			    // store page.
			    SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putInt("run_count", run_count);
			    editor.apply();
				launchRateUri(c);
			}
		});	
		alert.setNegativeButton(c.getString(R.string.dialog_harsh_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cause the dialog to go away and reset the run count
				resetRunCount();
			}
		});
  
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			//Reset the run count
				resetRunCount();
			}});
  	   	String rateNaggerDialogMessage = c.getString(R.string.general_greeting) + "  " + c.getString(R.string.general_thanks_for) 
  	   			+ " " + localizedName + "." + "  " + c.getString(R.string.rate_me_nagger_plea);
  		alert.setMessage(rateNaggerDialogMessage);
		// Finally show it
		AlertDialog alertDialog = alert.create();
		alertDialog.show();  
	}
	/**
	 * Clears both the field and the stored value, so the next construction reads 0 and prompts
	 * again five starts later.
	 */
	private void resetRunCount() {
		run_count = 0;
	    SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = app_preferences.edit();
		editor.putInt("run_count", run_count);
	    editor.apply();
	}
	
	// Whether an update is ready
	public boolean updateReady() {
        return updateAvailable;
	}
	
	// Check Google Play switch nag status
	public void checkNagForGplaySwitch(Context c) {
		// Depends on the state loaded at construction; calling this twice in one session can show
		// the dialog twice, because the buttons change only stored values.
		if (gplaySwitchAvailable) {
			// Create an alert dialog
			AlertDialog.Builder alert = new AlertDialog.Builder(c);
			alert.setTitle(c.getString(R.string.gplay_nag_header));
			alert.setCancelable(true);
			
			alert.setPositiveButton(c.getString(R.string.dialog_ok_option), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Open the Google Play listing and stop nagging
					Intent goToMarket = new Intent(Intent.ACTION_VIEW) 
					   .setData(Uri.parse("market://details?id=" + packageName));
					c.startActivity(goToMarket);
				    SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					// -1 needs three more increments to pass 1, so the nag returns on the fourth
					// later start.
					editor.putInt("gplayNagCount", -1);
				    editor.apply();				
				}
			});
			alert.setNegativeButton(c.getString(R.string.dialog_soft_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Postpone the nag
					SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					// -4 gives a longer pause than Ok: the nag returns on the seventh later start.
					editor.putInt("gplayNagCount", -4);
				    editor.apply();
				}
			});	  
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Postpone the nag
					SharedPreferences app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = app_preferences.edit();
					editor.putInt("gplayNagCount", -4);
				    editor.apply();
				}
			});
			String updateMessage = localizedName + "  " + c.getString(R.string.gplay_nag_body);
			alert.setMessage(updateMessage);
			// Finally show it
			AlertDialog alertDialog = alert.create();
			alertDialog.show(); 			
		}
	}

	// Present the alert telling whether an update is available
	public void presentUpdate(Context c) {
		// Uses the in-memory flag, which checkForUpdate may have set during this session after the
		// constructor loaded the stored one.
		if (!updateAvailable) {
			// Create an alert dialog
			AlertDialog.Builder alert = new AlertDialog.Builder(c);
	
			alert.setTitle(c.getString(R.string.auto_updater_no_update_header));
			alert.setCancelable(true);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// do nothing
				}
			});	
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// do nothing
				}});
			String noUpdatesMessage = c.getString(R.string.auto_updater_no_update_message) + " " + localizedName + ".";
			alert.setMessage(noUpdatesMessage);
			// Finally show it
			AlertDialog alertDialog = alert.create();
			alertDialog.show(); 			
		} else {
			// Create an alert dialog
			AlertDialog.Builder alert = new AlertDialog.Builder(c);
	
			alert.setTitle(c.getString(R.string.auto_updater_update_available_header));
			alert.setCancelable(true);
			alert.setPositiveButton(c.getString(R.string.dialog_download), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Download the update directly or open its store page
				    if (updateLocation.contains("store.vendor.example")) {
				    	downloadAndInstallApp(updateLocation, c);
				    } else {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW) 
						.setData(Uri.parse(updateLocation));
						c.startActivity(goToMarket);
				    }
				}
			});	
			alert.setNegativeButton(c.getString(R.string.dialog_soft_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// do nothing
				}
			});	  
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// do nothing
				}});
			String updateMessage = c.getString(R.string.auto_updater_update_available_prompt) + 
					" " + localizedName + ".  " + c.getString(R.string.auto_updater_update_available_reason);
			alert.setMessage(updateMessage);
			// Finally show it
			AlertDialog alertDialog = alert.create();
			alertDialog.show(); 			
		}
	}

	/**
	 * Matches on a package-name substring among the handlers found by getMarketHandlers.
	 */
	public static boolean hasGooglePlayMarket(Context c) {
      for (ResolveInfo resolveInfo : getMarketHandlers(c)) {
          if (resolveInfo.activityInfo.packageName.contains("com.android.vending")) {
              return true;
          }
      }
      return false;		
	}
	public static List<ResolveInfo> getMarketHandlers(Context c) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=foo"));
        return c.getPackageManager().queryIntentActivities(intent, 0);
	}
	
	//Check the update server for updates
	private class checkForUpdate extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Keeps "fail" when anything throws, so onPostExecute can tell a failed request from a
			// real answer.
			String response  = "fail";
			try {
				// call a PHP script on the server 
				final String updateURL = "https://store.vendor.example/app_resources/new_check_for_updates.php?a=" 
						+ applicationID 
						+ "&v=" + applicationVersion
						+ "&p=" + platform;
				URL url = new URL(updateURL);
				URLConnection conn = url.openConnection();					 
				// Receive response.				 
				final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));				 
				// Only the first line counts; readLine gives null for an empty body, which
				// onPostExecute ignores.
				response = in.readLine();
				in.close();
			} catch (Exception e) {}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
	    	SharedPreferences app_preferences;
	    	app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = app_preferences.edit();
	    	// Update local app based on new info
			if ((result != null) && !result.contentEquals("fail")) {
			   	 if (result.contentEquals("current")) {
						// no update
			    	 editor.putBoolean("update_ready", false);
			    	 editor.apply();
			   	 } else {
			   		 // Any other non-blank line is taken as the download location and stored as
			   		 // received, without trimming.
			   		 if (result.trim().length() >= 1) {
			   			 updateLocation = result;
			   			 updateAvailable = true;
			   			 editor.putBoolean("update_ready", true);
			   			 editor.putString("update_location", updateLocation);
			   			 editor.apply();
			   		 }
			   	 }
			}
		}
	}
/////////// Background method to download and install
	private class DownloadTask extends AsyncTask<String, Integer, String> {
	    private Context context;
	    private PowerManager.WakeLock mWakeLock;

	    public DownloadTask(Context context) {
	        this.context = context;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // take CPU lock to prevent CPU from going off if the user 
	        // presses the power button during download
	        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        // A partial wake lock keeps the CPU running while the screen is off; it is released in
	        // onPostExecute or onCancelled.
	        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
	        mWakeLock.acquire();
	        // Runs inside execute(), so the dialog is already set by downloadAndInstallApp.
	        mProgressDialog.show();
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        // if we get here, length is known, now set indeterminate to false
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setMax(100);
	        // The progress values arrive as percentages from doInBackground, so the maximum is
	        // fixed at 100.
	        mProgressDialog.setProgress(progress[0]);
	    }

	    @Override
	    protected String doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	            URL url = new URL(sUrl[0]);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();

	            // expect HTTP 200 OK, so we don't mistakenly save error report 
	            // instead of the file
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
	                return "Server returned HTTP " + connection.getResponseCode() 
	                        + " " + connection.getResponseMessage();

	            // this will be useful to display download percentage
	            // might be -1: server did not report the length
	            int fileLength = connection.getContentLength();

	            // download the file
	            input = connection.getInputStream();
	            // Always writes the same cache file, replacing any earlier download; onPostExecute
	            // opens that same path.
	            output = new FileOutputStream(new File(context.getExternalCacheDir(), "temp.apk"));

	            byte data[] = new byte[4096];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	                // allow cancelling with back button
	                if (isCancelled()) {
	                    input.close();
	                    return null;
	                }
	                // total is a long so total * 100 can't overflow on large files; e.g. 2048 of
	                // 8192 bytes gives 25 percent.
	                total += count;
	                // publishing the progress....
	                if (fileLength > 0) // only if total length is known
	                    publishProgress((int) (total * 100 / fileLength));
	                output.write(data, 0, count);
	            }
	        } catch (Exception e) {
	            // Any error becomes a string, which onPostExecute shows instead of starting the
	            // install.
	            return e.toString();
	        } finally {
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            } catch (IOException ignored) {
	            }

	            if (connection != null)
	                connection.disconnect();
	        }
	        // Null means success; onPostExecute starts the install only in that case.
	        return null;
	    }

	    // A cancelled download ends here instead of in onPostExecute.
	    @Override
	    protected void onCancelled() {
	        mWakeLock.release();
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        // Failure and success both release the lock and close the dialog before reporting.
	        mWakeLock.release();
	        mProgressDialog.dismiss();
	        if (result != null) {
	            Toast.makeText(context, context.getString(R.string.auto_updater_download_error) + ": " 
	            		+ result, Toast.LENGTH_LONG).show();
	            return;
	        } else
	            Toast.makeText(context, context.getString(R.string.auto_updater_download_complete), Toast.LENGTH_SHORT).show();
	        
	        // Rebuilds the path doInBackground wrote to, so the two must stay the same.
	        File file = new File(context.getExternalCacheDir(), "temp.apk");
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	// A content URI from the app's FileProvider, as Android 7 and later require
	    	intent.setDataAndType(FileProvider.getUriForFile(context, context.getString(R.string.wac_file_provider), file), "application/vnd.android.package-archive");
	    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	context.startActivity(intent);	        
	    
	    }
	}//// End download class	
	
	public void downloadAndInstallApp(String installLocation, Context contextFromMain) {
		mProgressDialog = new ProgressDialog(contextFromMain);
		mProgressDialog.setMessage(contextFromMain.getString(R.string.auto_updater_downloading_indicator) + "...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		// execute this when the downloader must be fired
		final DownloadTask downloadTask = new DownloadTask(contextFromMain);
		// execute() calls onPreExecute at once, which shows the dialog; the cancel listener is
		// added right after, before the user can act on it.
		downloadTask.execute(installLocation);

		// Cancelling the dialog interrupts the task; the read loop sees isCancelled and stops, and
		// onCancelled releases the wake lock.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

		    @Override
		    public void onCancel(DialogInterface dialog) {
		        downloadTask.cancel(true);
		    }
		});
	}
	
	//Return the current app version
	public String getAppVersion() {
		return applicationVersion;
	}
	
	// Get the Google Play package name from the server and see if it changed on Google Play
	private class updateGooglePlay extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Same protocol as checkForUpdate: "fail" stays when the request throws, so no
			// preference is changed.
			String response  = "fail";
			try {
				// call a PHP script on the server 
				
				final String updateURL = "https://store.vendor.example/app_resources/get_gplay_package.php?app=" 
						+ applicationID;
				URL url = new URL(updateURL);
				URLConnection conn = url.openConnection();					 
				// Receive response.				 
				final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));				 
				response = in.readLine();
				in.close();
			} catch (Exception e) {}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			SharedPreferences app_preferences;
			app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = app_preferences.edit();
			Log.d("ApeAppsLibrary", "ApeAppsPromotion: updateGooglePlayPackage result: " + result);
			// Update local app based on new info
			if ((result != null) && (!result.contentEquals("fail"))) {
			   	 if (result.contentEquals("current")) {
						// no change
			    	 editor.putBoolean("update_ready", false);
			    	 editor.apply();
			   	 } else {
			   		 if (result.trim().length() >= 1) {
			   			 String newGplayPackage = result.trim();
			   			 if (!newGplayPackage.contentEquals("n/a") && !packageName.contentEquals(newGplayPackage)) {
			   				updateLocation = "market://details?id=" + newGplayPackage;
			   				updateAvailable = true;
			   				editor.putBoolean("update_ready", true);
			   				editor.putString("update_location", updateLocation);
			   				editor.apply();
			   				Log.d("ApeAppsLibrary", "ApeAppsPromotion: New Google Play package available!");
			   				Log.d("ApeAppsLibrary", updateLocation);
			   			 }
			   		 }
			   	 }
			}
		}
	}
	
//	See if app is still on Google Play
	private class checkIfOnGplay extends AsyncTask<String, Integer, Boolean> {
	    @Override
	    protected Boolean doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	            // Only the status code matters; the page body is never read.
	            URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();
	          
	            // a 404 means the app is not listed on Google Play
	            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
	                return false;

	        } catch (Exception e) {
	            // A network failure counts as listed, so being offline never turns on the switch
	            // to default URLs.
	            return true;
	        } finally {
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            } catch (IOException ignored) {
	            }

	            if (connection != null)
	                connection.disconnect();
	        }
	        // Any status other than 404, such as 200 or a redirect, counts as listed.
	        return true;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	SharedPreferences app_preferences;
	    	app_preferences = context.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = app_preferences.edit();
	    	// Read at the next construction and by getIsOnGplay; this object's platform choice is
	    	// not changed.
	    	editor.putBoolean("app_is_on_google_play", result);
	    	editor.apply();
	    	if (result)
	    		Log.d("ApeAppsLibrary", "ApeAppsPromotion App is on Google Play!");
	    	else Log.d("ApeAppsLibrary", "ApeAppsPromotion App is NOT on Google Play!");
	    }
	}//// End checkIfOnGplay class
	
}
