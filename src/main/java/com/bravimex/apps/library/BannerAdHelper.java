/*
 * Fills a caller-supplied RelativeLayout with one banner at a time from a priority list of ad
 * networks, ending with a web-page banner when the list is empty. The constructor loads network
 * ids from the "bah_prefs" preferences, with the arguments as defaults, and builds the list in
 * setUpAdOrder. On some launches it also starts background fetches that refresh the ids and the ad
 * policy. A showBanner variant stores the layout and calls showNextBanner, which removes the head
 * of the list and starts that network. Each network's failure callback calls showNextBanner again,
 * so the chain walks the list until an ad loads.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.tapit.advertising.TapItAdRequest;
import com.tapit.advertising.TapItAdvertising;
import com.tapit.advertising.TapItBannerAdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class BannerAdHelper {
    /**
     * Network ids; a value of "0" keeps that network out of the ad order. currentPlatform is sent
     * to the web banner page.
     */
    private String admobId, amazonId, mobFox, apeMarketId, facebookId, tapitId, currentPlatform;
    private AppCompatActivity activity;
    /**
     * Codes of networks still to try, head first: "1" MobFox, "2" AdMob, "3" Amazon, "4" Facebook,
     * "5" TapIt, matching the dispatch in showNextBanner. Entries are removed as they are tried,
     * so a second showBanner call continues from what is left rather than starting over.
     */
    private ArrayList<String> adOrder;
    private RelativeLayout adLayout;
    /**
     * showingNative is true only while the web banner is the current view, which updateBlend
     * relies on; fixedSize picks the AdMob banner size.
     */
    private boolean showingNative = false, fixedSize = false, blendColor = false, isForTv=false,
            preferMobfoxBanners=false;
    /**
     * Background color sent to the web banner, with the leading # stripped when the URL is built.
     */
    private String colorToBlend = "#222222";
    /**
     * Latest view created for each network; onPause, onResume and onDestroy act on the AdMob,
     * Amazon and Facebook ones, with null checks covering networks never tried.
     */
    private AdView admobView;
    private TapItBannerAdView tapitView;
    private AdLayout amazonView;
    private Banner mobfoxBanner;
    private com.facebook.ads.AdView facebookAdView;

    public BannerAdHelper(AppCompatActivity accessiblityActivity, String platformId, String appId,
                          String admobBannerId, String mobfoxId, String amazonAppId, String facebookBanner,
                          String tapitBannerId){
        activity = accessiblityActivity;
        SharedPreferences app_preferences = activity.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
        int run_count;

        apeMarketId = appId;
        admobId = admobBannerId;
        // Ids saved by an earlier updateBannerAdIds run override the arguments; because the fields
        // are read only here, newly saved ids take effect at the next construction.
        admobId = app_preferences.getString("market_admob_id", admobId);
        amazonId = app_preferences.getString("market_amazon_id", amazonAppId);
        mobFox = app_preferences.getString("market_mobfox_id", mobfoxId);
        facebookId = app_preferences.getString("market_facebook_id", facebookBanner);
        tapitId = app_preferences.getString("market_tapit_id", tapitBannerId);

        currentPlatform = platformId;
        // Platform "1" or "8" is reported as "2" when the device has the Google Play store, which
        // changes what the web banner page is asked for.
        if(currentPlatform.contentEquals("1") || currentPlatform.contentEquals("8")) {
            if(ApeAppsPromotion.hasGooglePlayMarket(accessiblityActivity)) {
                currentPlatform = "2";
            }
        }
        // The Amazon key is registered before juiceUpAmazonAds can create an AdLayout.
        if(!amazonId.contentEquals("0")) {
            AdRegistration.setAppKey(amazonId);
        }
        // Must run after all ids are loaded, since each non-"0" id decides whether its network
        // enters the order.
        setUpAdOrder();
        // The stored count cycles 1, 2, 0: the second construction in each cycle fetches the ad
        // policy, and the third fetches ad ids and resets to 0 before the policy check, so that
        // call starts no policy fetch.
        run_count = app_preferences.getInt("run_count", 0);
        run_count++;
        if(run_count >=3){
            new updateBannerAdIds().execute();
            run_count = 0;
        }
        if(run_count >=2){
            new UpdateAdPolicy().execute();
        }

        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("run_count", run_count);
        editor.apply();
    }

    public void onPause(){
        if(admobView!=null) admobView.pause();
    }
    public void onResume(){
        if(admobView!=null) admobView.resume();
    }
    public void onDestroy(){
        if(admobView!=null) admobView.destroy();
        if(amazonView!=null) amazonView.destroy();
        if(facebookAdView!=null) facebookAdView.destroy();
    }

    /**
     * Puts MobFox first, unless the saved policy is "A" or "Z".
     */
    public void preferMobfox(){
        preferMobfoxBanners=true;
        setUpAdOrder();
    }

    /**
     * With the order emptied for TV, only the web banner is shown, and it fills the layout instead
     * of a 50dp strip.
     */
    public void useTvAds(){
        isForTv=true;
        setUpAdOrder();
    }

    /**
     * Reads the first line of a remote policy file off the UI thread and saves it as
     * "aap_ad_policy" in the "aap_prefs" preferences, which setUpAdOrder reads.
     */
    private class UpdateAdPolicy extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            String line = "fail";
            try {
                URL subforum_list = new URL("https://market.example/adpolicy.txt");
                URLConnection conn = subforum_list.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line = in.readLine();
                in.close();
            } catch (Exception e) {

            }
            return line;
        }
        protected void onPostExecute(String result) {
            String adPolicy = result;
            // Null (an empty response), "fail" and a value equal to this app's id all map to "0",
            // the default order. Example: a response "M" is saved as is and moves MobFox to the
            // front.
            if(adPolicy == null) adPolicy = "0";
            if(adPolicy.contentEquals("fail")) adPolicy = "0";
            if(adPolicy.contentEquals(apeMarketId)) adPolicy = "0";
            SharedPreferences app_preferences = activity.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_preferences.edit();
            editor.putString("aap_ad_policy", adPolicy);
            editor.commit();
            // Rebuilds the whole order with the new policy, replacing any partly used list; a
            // banner already on screen stays until the next showNextBanner.
            setUpAdOrder();
        }
    }

    /**
     * Fetches this app's ad ids as one line of five "###"-separated fields, in the order AdMob,
     * Amazon, MobFox, TapIt, Facebook, and saves them to "bah_prefs" for the next construction.
     */
    private class updateBannerAdIds extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            String line = "fail";
            try {
                URL subforum_list = new URL("https://market.example/app_resources/get_ad_unit.php?app=" + apeMarketId + "&u=0");
                URLConnection conn = subforum_list.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                line = in.readLine();
                in.close();
            } catch (Exception e) {

            }
            return line;
        }
        protected void onPostExecute(String result) {

            if(result == null){
                Log.e("BannerAdHelper", "Null ad unit fetcher!");
                return;
            }
            if(result.contentEquals("fail")){
                Log.e("BannerAdHelper", "Fail ad unit fetcher!");
                return;
            }
            if(!result.contains("###")){
                Log.e("BannerAdHelper", "No ### ad unit fetcher!");
                Log.e("BannerAdHelper", result);
                return;
            }
            if(result.trim().length()<1){
                Log.e("BannerAdHelper", "No length ad unit fetcher!");
                return;
            }
            // Example: "a###b###n/a###d###e" splits into five fields, so MobFox keeps its stored
            // id and the other four are saved. split drops trailing empty fields, so
            // "a###b###c###d###" has only four and the whole line is rejected.
            String[] results = result.trim().split("###");
            if(results.length < 5){
                Log.e("BannerAdHelper", "Short results ad unit fetcher!");
                Log.e("BannerAdHelper", result);
                return;
            }
            Log.d("BannerAdHelper", "We have banner ad results!");
            SharedPreferences app_preferences = activity.getSharedPreferences("bah_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_preferences.edit();
            // A field of "n/a", ignoring surrounding spaces, keeps the stored id. The AdMob id is
            // stored only when getIsOnGplay is true; otherwise "0" is stored, which keeps AdMob
            // out of the order.
            if(!results[0].trim().contentEquals("n/a")){
                if(ApeAppsPromotion.getIsOnGplay(activity)) {
                    editor.putString("market_admob_id", results[0]);
                }else{
                    editor.putString("market_admob_id", "0");
                }
            }
            if(!results[1].trim().contentEquals("n/a")){
                editor.putString("market_amazon_id",results[1]);
            }
            if(!results[2].trim().contentEquals("n/a")){
                editor.putString("market_mobfox_id",results[2]);
            }
            if(!results[3].trim().contentEquals("n/a")){
                editor.putString("market_tapit_id",results[3]);
            }
            if(!results[4].trim().contentEquals("n/a")){
                editor.putString("market_facebook_id",results[4]);
            }
            editor.apply();
        }
    }

    /**
     * Builds adOrder from scratch out of the current ids, preferMobfoxBanners, isForTv and the
     * saved policy; preferMobfox and useTvAds rebuild it, so they must be called before a banner
     * is shown.
     */
    private void setUpAdOrder(){

        adOrder = new ArrayList<>();
        // Default order: Facebook, Amazon, AdMob, TapIt, MobFox, skipping any id of "0". Example:
        // with only the Facebook id set to "0", the list is 3, 2, 5, 1.
        if(!facebookId.contentEquals("0")){
            adOrder.add("4");
        }
        if(!amazonId.contentEquals("0")){
            adOrder.add("3");
        }
        if(!admobId.contentEquals("0")){
            adOrder.add("2");
        }
        if(!tapitId.contentEquals("0")){
            adOrder.add("5");
        }
        if(!mobFox.contentEquals("0")){
            adOrder.add("1");
        }
        Log.d("ApeAppsLibrary", "BannerAdHelper: Mobfox Id(b): " + mobFox);
        String adPolicy = activity.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE).getString("aap_ad_policy","0");

        // Each policy branch replaces the list entirely, and the branches run in sequence, so
        // policy "A" or "Z" wins over preferMobfoxBanners.
        if(adPolicy.contentEquals("M") || preferMobfoxBanners) { //mobfox first
            adOrder = new ArrayList<>();
            if(!mobFox.contentEquals("0")){
                adOrder.add("1");
            }
            if(!tapitId.contentEquals("0")){
                adOrder.add("5");
            }
            if(!facebookId.contentEquals("0")){
                adOrder.add("4");
            }
            if(!amazonId.contentEquals("0")){
                adOrder.add("3");
            }
            if(!admobId.contentEquals("0")){
                adOrder.add("2");
            }
        }
        if(adPolicy.contentEquals("A") ){ //admob first
            adOrder = new ArrayList<>();
            if(!admobId.contentEquals("0")){
                adOrder.add("2");
            }
            if(!facebookId.contentEquals("0")){
                adOrder.add("4");
            }
            if(!amazonId.contentEquals("0")){
                adOrder.add("3");
            }
            if(!tapitId.contentEquals("0")){
                adOrder.add("5");
            }
            if(!mobFox.contentEquals("0")){
                adOrder.add("1");
            }
        }
        if(adPolicy.contentEquals("Z")){ //amazon first
            adOrder = new ArrayList<>();
            if(!amazonId.contentEquals("0")){
                adOrder.add("3");
            }
            if(!tapitId.contentEquals("0")){
                adOrder.add("5");
            }
            if(!mobFox.contentEquals("0")){
                adOrder.add("1");
            }
            if(!facebookId.contentEquals("0")){
                adOrder.add("4");
            }
            if(!admobId.contentEquals("0")){
                adOrder.add("2");
            }
        }
        // Policies "0" and "F" keep the default order. Any unrecognised policy, and any TV use,
        // leaves the list empty, so showNextBanner goes straight to the web banner.
        if(!isForTv ){ //Easily remove all ads if is on TV
            if(adPolicy.contentEquals("0") || adPolicy.contentEquals("M") ||
                    adPolicy.contentEquals("Z") || adPolicy.contentEquals("A") ||
                    adPolicy.contentEquals("F")){
                // Known policy: keep the order as is.
            }else{
                adOrder = new ArrayList<>();
            }
        }else{
            adOrder = new ArrayList<>();
        }
    }

    /**
     * fixedSize makes AdMob use the fixed BANNER size instead of SMART_BANNER.
     */
    public void showBannerFixedSize(RelativeLayout theLayout){
        adLayout = theLayout;
        fixedSize = true;
        showNextBanner();
    }

    public void showBanner(RelativeLayout theLayout){
        adLayout = theLayout;
        fixedSize = false;
        showNextBanner();
    }

    /**
     * The color set here is what the web banner page receives.
     */
    public void showBannerAndBlend(RelativeLayout theLayout, String color){
        adLayout = theLayout;
        fixedSize = false;
        blendColor = true;
        colorToBlend = color;
        showNextBanner();
    }

    /**
     * Only the web banner uses the color, so it is reloaded only if it is the one shown; a network
     * ad keeps its look.
     */
    public void updateBlend(String color){
        colorToBlend = color;
        if(showingNative){
            juiceUpNativeAd();
        }
    }

    /**
     * Requires an earlier showBanner call so that adLayout is set. Each call removes and starts
     * one entry, and when none is left the web banner is shown.
     */
    private void showNextBanner(){
        showingNative = false;
        if(adOrder.size() == 0){
            juiceUpNativeAd();
        }else {
            String currentAd = adOrder.get(0);
            adOrder.remove(0);
            Log.d("ApeAppsLibrary", "BannerAdHelper: Mobfox Id(c): " + mobFox);
            Log.d("ApeAppsLibrary", "BannerAdHelper: CurrentAd: " + currentAd);
            if(currentAd.contentEquals("1")) juiceUpMobfox();
            if(currentAd.contentEquals("2")) juiceUpAdmob();
            if(currentAd.contentEquals("3")) juiceUpAmazonAds();
            if(currentAd.contentEquals("4")) juiceUpFacebookAds();
            if(currentAd.contentEquals("5")) juiceUpTapit();
        }
    }

    private void juiceUpMobfox(){
        Log.d("MobFox-BannerAdHelper", "Starting Mobfox Method!");
        // Every juiceUp method clears the layout first, so only the newest attempt is on screen.
        adLayout.removeAllViews();
        mobfoxBanner = new Banner(activity);
        mobfoxBanner.setListener(mobfoxBannerListener);
        mobfoxBanner.setInventoryHash(mobFox);
        // Size comes from the standard-banner dimension resources, and the banner is centered
        // horizontally.
        int bannerWidth = activity.getResources().getDimensionPixelSize(R.dimen.mobfox_banner_standard_size_width);
        int bannerHeight = activity.getResources().getDimensionPixelSize(R.dimen.mobfox_banner_standard_size_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        adLayout.addView(mobfoxBanner, lp);
        mobfoxBanner.load();
        Log.d("MobFox-BannerAdHelper", "Loading Mobfox!");
    }

    private void juiceUpTapit(){
        adLayout.removeAllViews();
        tapitView = TapItAdvertising.get().getAdBannerView(activity);
        TapItAdRequest tapitRequest = TapItAdvertising.get().getAdRequestBuilder(tapitId).getTapItAdRequest();
        tapitView.setListener(tapitListener);
        // Requests start before the view is attached, and failures arrive through tapitListener.
        tapitView.startRequestingAds(tapitRequest);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adLayout.addView(tapitView, lp);
    }

    private void juiceUpNativeAd(){
        adLayout.removeAllViews();
        showingNative = true;
        // dt tells the page whether the foreground should be dark on this background, as decided
        // by ThemeSetter.getForegroundDark.
        String dt = "0";
        if(ThemeSetter.getForegroundDark(colorToBlend)){ dt = "1"; }
        WebView apeAppsNativeAd = new WebView(activity);
        WebSettings webSettings = apeAppsNativeAd.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Example: color "#222222" is sent as bc=222222, together with the app id and the possibly
        // remapped platform.
        apeAppsNativeAd.loadUrl("https://market.example/app_resources/native_banner_display.php?bc=" + colorToBlend.replace("#","") + "&dt=" + dt + "&a=" + apeMarketId + "&p=" + currentPlatform);
        LinearLayout.LayoutParams lp;

        if(isForTv){
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }else {
            // Phone banners are 50dp tall converted to pixels, for example 100 px at density 2.0;
            // on TV the page fills the layout.
            float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) pixels);
        }
        adLayout.addView(apeAppsNativeAd, lp);
    }

    private void juiceUpAdmob(){
        // A "0" id skips to the next entry instead of creating a view.
        if(!admobId.contentEquals("0")) {

            adLayout.removeAllViews();
            admobView = new AdView(activity);
            if(fixedSize){
                admobView.setAdSize(AdSize.BANNER);
            }else {
                admobView.setAdSize(AdSize.SMART_BANNER);
            }

            admobView.setAdListener(admobListener);
            admobView.setAdUnitId(admobId);
            adLayout.addView(admobView);
            // The emulator and one listed device receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A09C94EBFA6006BC87D49BA77E0576E3")
                    .build();
            admobView.loadAd(adRequest);
            // Focus is removed so the banner does not take key or D-pad focus from the app's own
            // views.
            admobView.setFocusable(false);
            admobView.setFocusableInTouchMode(false);
            admobView.clearFocus();
            // Logs each key and passes it to the view's dispatchKeyEvent; returning false leaves
            // the event unconsumed for other handlers.
            admobView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.i("BannerAdHelper", "AdMob Key Event");
                    v.dispatchKeyEvent(event);
                    return false;
                }
            });
        }else{
            showNextBanner();
        }
    }

    private void juiceUpAmazonAds(){
        if(!amazonId.contentEquals("0")) {
            adLayout.removeAllViews();
            amazonView = new AdLayout(activity);
            amazonView.setListener(amazonListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adLayout.addView(amazonView, lp);
            amazonView.loadAd(new AdTargetingOptions());
        }else{
            showNextBanner();
        }
    }

    private void juiceUpFacebookAds(){
        if(!facebookId.contentEquals("0")) {
            adLayout.removeAllViews();
            // Uses the library's fixed 50dp-high banner size.
            facebookAdView = new com.facebook.ads.AdView(activity, facebookId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adLayout.addView(facebookAdView);
            facebookAdView.setAdListener(facebookListener);
            facebookAdView.loadAd();
        }
    }

    /**
     * A failure moves the chain on to the next network; success keeps the AdMob view and ends the
     * chain.
     */
    private AdListener admobListener = new AdListener(){
        @Override
        public void onAdFailedToLoad(int errorCode) {
            showNextBanner();
            admobView.clearFocus();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // After a load, the view is stretched to full width with wrapped height and again made
            // unfocusable, and whatever view the activity had focused loses focus.
            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            admobView.setLayoutParams(lay);
            admobView.setFocusable(false);
            admobView.setFocusableInTouchMode(false);
            admobView.clearFocus();

            View current = activity.getCurrentFocus();
            if(current != null){
                current.clearFocus();
            }
        }
    };

    /**
     * Only a load failure has an effect here, advancing the chain; the other callbacks do nothing.
     */
    private com.amazon.device.ads.AdListener amazonListener = new com.amazon.device.ads.AdListener(){
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {

        }
        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            showNextBanner();
            Log.e("ApeAppsLibrary", "BannerAdHelper: No fill from Amazon!");
        }
        @Override
        public void onAdExpanded(Ad ad) {    }
        @Override
        public void onAdCollapsed(Ad ad) {    }
        @Override
        public void onAdDismissed(Ad ad) {    }
    };

    /**
     * Errors and no-fill both advance the chain; the other callbacks only log.
     */
    private BannerListener mobfoxBannerListener = new BannerListener() {
        @Override
        public void onBannerLoaded(View banner) {
            // notify that banner was loaded
            Log.d("MobFox-BannerAdHelper", "MobFox Ad Loaded!");
        }

        @Override
        public void onBannerClosed(View banner) {
            // notify that banner was closed
            Log.d("MobFox-BannerAdHelper", "Mobfox Closed!");
        }

        @Override
        public void onBannerError(View banner, Exception e) {
            // notify an error occurrence (banner couldn't be displayed for some reason)
            Log.d("MobFox-BannerAdHelper", "Error from MobFox!");
            showNextBanner();
        }

        @Override
        public void onBannerClicked(View banner) {
            // notify that user clicked the banner
            Log.d("MobFox-BannerAdHelper", "Mobfox Clicked!");
        }

        @Override
        public void onBannerFinished() {
        }

        @Override
        public void onNoFill(View banner) {
            // notify that there was no ad to display
            Log.d("MobFox-BannerAdHelper", "No fill from MobFox!");
            showNextBanner();
        }
    };

    /**
     * An error, logged with its text when there is one, advances the chain.
     */
    private TapItBannerAdView.BannerAdListener tapitListener = new TapItBannerAdView.BannerAdListener() {
        @Override
        public void onReceiveBannerAd(TapItBannerAdView tapItBannerAdView) {
            Log.e("ApeAppsLibrary", "BannerAdHelper: Tapit loaded!");
        }

        @Override
        public void onBannerAdError(TapItBannerAdView tapItBannerAdView, String error) {
            Log.e("ApeAppsLibrary", "BannerAdHelper: No fill from Tapit!");
            if(error!=null) {
                Log.e("ApeAppsLibrary", "BannerAdHelper: " + error);
            }
            showNextBanner();
        }

        @Override
        public void onBannerAdFullscreen(TapItBannerAdView tapItBannerAdView) {
        }

        @Override
        public void onBannerAdDismissFullscreen(TapItBannerAdView tapItBannerAdView) {
        }

        @Override
        public void onBannerAdLeaveApplication(TapItBannerAdView tapItBannerAdView) {
        }
    };

    /**
     * On error the failed ad is destroyed before the next network is tried.
     */
    private com.facebook.ads.AdListener facebookListener  = new com.facebook.ads.AdListener(){

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            ad.destroy();
            showNextBanner();
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }
    };

}
