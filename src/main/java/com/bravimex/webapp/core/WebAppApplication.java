/*
 * Sets up process-wide services at startup: the wallet SDK gets the application context, and a
 * promotion helper and an analytics helper are built from string resources and the installed
 * version name. It also initializes the image loader singleton with memory and disk caching.
 * Activities reach the two helpers through the getters, which return null until onCreate has run.
 * attachBaseContext installs multidex before the rest of startup, and the Facebook setup runs only
 * when the facebook_app_id resource is not "0".
 */
package com.bravimex.webapp.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.bravimex.apps.library.AnalyticsHelper;
import com.bravimex.apps.library.ApeAppsPromotion;
import com.bravimex.apps.library.NavbarFragment;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WebAppApplication extends MultiDexApplication{

	private ApeAppsPromotion apeAppsPromotion;
	private AnalyticsHelper analyticsHelper;
	
	@Override
	public void onCreate() {
		setApplicationContextSDK();
		
		String appVersionName;
		try
		{
		    // If the package lookup throws, the version name falls back to "0", so both helpers
		    // are still built.
		    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    appVersionName = pinfo.versionName;
		}
		catch (Exception e) { appVersionName = "0"; }
		
		//Promotion and Analytics Initialization
		String appName = getString(R.string.app_name);
		String apeMarketId = getString(R.string.ape_market_id);
		String appVersion = appVersionName;
		String packName = getPackageName();
		String currentPlatform = getString(R.string.current_platform);
		String analyticsId = getString(R.string.analytics_id);
        this.apeAppsPromotion = new ApeAppsPromotion(this, appName, apeMarketId, appVersion, packName, currentPlatform, appName);
        this.analyticsHelper = new AnalyticsHelper(this, analyticsId, appName);
		
        //Universal Image Loader Initialization
        DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// RGB_565 stores two bytes per pixel instead of four, and IN_SAMPLE_INT decodes at an
		// integer sampling factor, so cached bitmaps stay small.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()) 
			.defaultDisplayImageOptions(options)
		    .build();
		ImageLoader.getInstance().init(config);
		
		super.onCreate();
		
		//Check if facebook was enabled
		if (!getString(R.string.facebook_app_id).contentEquals("0")) {
			NavbarFragment.InitFacebookApplication(this);
		}
    }
	
	@Override
    public void onLowMemory() {
		Runtime.getRuntime().gc();
        super.onLowMemory();
    }
	
	public ApeAppsPromotion getApeAppsPromotion() {
		return this.apeAppsPromotion;
	}
	
	public AnalyticsHelper getAnalyticsHelper() {
		return this.analyticsHelper;
	}
	
	@Override
	protected void attachBaseContext(Context base){
		super.attachBaseContext(base);
		// This must run in attachBaseContext so that classes in secondary dex files can load
		// before onCreate touches them.
		MultiDex.install(this);
	}

	public void setApplicationContextSDK() {
		WalletUtils.setContext(getApplicationContext());
	}
}
