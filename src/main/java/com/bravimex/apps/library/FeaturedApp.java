/*
 * Shows a featured app's icon in the given ImageView and opens the app's page when the icon is
 * tapped. showFeaturedApp counts calls in the "featured_app_settings" preferences and either
 * fetches a new featured app through GetFeaturedApp or reuses the saved icon and URL part. The
 * fetch saves what it gets for later calls. A tap opens urlPrefix followed by the URL part in a
 * VIEW intent.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class FeaturedApp {

    private Context context;
    private ImageView ivIcon;
    private String urlPrefix, urlSuffix, apeMarketId, platformId;

    public FeaturedApp(Context accessiblityContext, ImageView feat_icon, String urlTarget, String appId, String platformIdOriginal){
        context = accessiblityContext;
        ivIcon = feat_icon;
        urlPrefix = urlTarget;
        apeMarketId = appId;
        platformId = platformIdOriginal;
        // Platform "1" or "8" becomes "2" when the Google Play store is present, which changes
        // what the server is asked for.
        if(platformId.contentEquals("1") || platformId.contentEquals("8")) {
            if (ApeAppsPromotion.hasGooglePlayMarket(context)) {
                platformId = "2";
            }
        }
    }

    public void showFeaturedApp(){
        SharedPreferences app_preferences = context.getSharedPreferences("featured_app_settings", Context.MODE_PRIVATE);
        int run_count = app_preferences.getInt("run_count", 0);
        String saved_url = app_preferences.getString("saved_url", "0");
        urlSuffix = saved_url;
        String saved_icon = app_preferences.getString("saved_icon", "0");
        // The stored count alternates 1, 2: a call that stores 1, or that finds no saved URL
        // ("0"), fetches, and the other call reuses the saved icon.
        run_count++;
        if(run_count >=3){
            run_count = 1;
        }
        Log.d("FeaturedApp","Run Count: " + run_count);
        Log.d("FeaturedApp", "Saved URL: " + saved_url);
        Log.d("FeaturedApp", "Saved Icon: " + saved_icon);
        if(run_count == 1 || saved_url.contentEquals("0") ){
            // Nothing is shown until the fetch finishes, and the click listener is set only once
            // an icon is displayed.
            new GetFeaturedApp().execute();
        }else{
            ImageLoader.getInstance().displayImage("https://market.example/app_icons/" + saved_icon, ivIcon);
            ivIcon.setOnClickListener(featureClicked);
        }

        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("run_count", run_count);
        editor.apply();
    }

    private class GetFeaturedApp extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            String line = "fail";
            try {
                URL subforum_list = new URL("https://market.example/app_resources/featured_app.php?a=" + apeMarketId + "&p=" + platformId);
                URLConnection conn = subforum_list.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line = in.readLine();
                in.close();
            } catch (Exception e) {

            }
            // A network error leaves "fail", which has no "###" and so saves "0" for both values,
            // making the next call fetch again.
            return line;
        }
        protected void onPostExecute(String result) {
            String feat_icon = "0";
            String feat_url = "0";
            // A null result (an empty response) saves nothing and keeps the earlier values.
            if(result != null){
                Log.d("FeaturedApp", result);
                if(result.contains("###")){
                    // For example, "x.png###id=5" gives icon "x.png" and URL part "id=5", and
                    // "x.png###" gives an empty URL part.
                    feat_icon = result.split("###")[0];
                    feat_url = result.split("###", -1)[1];
                    urlSuffix = feat_url;
                    ImageLoader.getInstance().displayImage("https://market.example/app_icons/" + feat_icon, ivIcon);
                    ivIcon.setOnClickListener(featureClicked);
                }
                // Saved even without "###", so the "0" defaults overwrite any earlier featured
                // app.
                SharedPreferences app_preferences = context.getSharedPreferences("featured_app_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putString("saved_url", feat_url);
                editor.putString("saved_icon", feat_icon);
                editor.apply();
            }
        }
    }

    private View.OnClickListener featureClicked = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // urlSuffix comes from the latest fetch or from preferences, and it is set before this
            // listener is attached.
            i.setData(Uri.parse(urlPrefix + urlSuffix));
            context.startActivity(i);
        }
    };
}
