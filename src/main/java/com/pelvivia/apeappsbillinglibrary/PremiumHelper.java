/*
 * Manages a one-time "remove ads" upgrade across three stores, chosen by the platform string: "2"
 * binds to the AppCoins wallet billing service, "3" uses Amazon purchasing, and any other value
 * uses the PayPal SDK. A license key file can also unlock premium through an activation server.
 * Every successful path ends in completePremiumUpgrade, which writes the premium_upgrade flag to
 * the "prefs" preferences, and getIsPremium reads that flag together with license-activated. The
 * host activity must forward onCreate, onResume, onDestroy and onActivityResult, and onCreate must
 * run before removeAds so that the service, binding or listener for the chosen store exists.
 */
package com.pelvivia.apeappsbillinglibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.appcoins.billing.AppcoinsBilling;
import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.appcoins.sdk.billing.helpers.IBinderWalletNotInstalled;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.appcoins.util;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PremiumHelper allows a single point of managing your apps upgrade to premium.
 * 
 * Platform "2" buys through the AppCoins wallet, platform "3" through the Amazon store,
 * any other platform through PayPal. A PayPal id or SKU of "0" disables that store.
 * A license key file can also activate the premium status.
 * 
 * Use getIsPremium() to check the upgrade status and removeAds() to start the purchase.
 */

public class PremiumHelper {

	//Global Parameters
	private Activity activity;
	/**
	 * Each store id below uses the string "0" to mean that store is switched off, and every store
	 * check compares against it.
	 */
	private String amazonSKU;
	private String gplayClassic;
	private String gplaySubscription;
	private String currentPlatform;
	private String paypalClient;
	/**
	 * Request codes passed to the purchase screens; onActivityResult uses them to tell the wallet
	 * flow from the PayPal flow.
	 */
	public static final int GPLAY_BILLING_RESULT = 202;
	public static final int PAYPAL_BILLING_RESULT = 203;
	
	/**
	 * Set by whichever purchase path last ran and passed to the listener, so it names the store
	 * that completed the upgrade.
	 */
	private String marketname;
	
	//Google Play Configuration
	AppcoinsBilling mService;
	/**
	 * Static, so each new instance overwrites it; startWalletWhenNotInstalled reaches the
	 * connection of the most recently created helper through it.
	 */
	private static volatile ServiceConnection serviceConnectionHolder;
	ServiceConnection mServiceConn = serviceConnectionHolder = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       // Once the binder arrives, owned purchases are checked at once, so a reinstall restores
	       // premium without a new purchase.
	       mService = AppcoinsBillingStubHelper.Stub.asInterface(service);
	       checkGPlayPremium();
	   }
	};
	
	//Callback Helpers
	public interface onPremiumUpgradedListener {
		void onPremiumUpgraded(String type);
	}
	/**
	 * When null, broadcastPremiumSuccess shows a thank-you toast instead of calling back.
	 */
	private onPremiumUpgradedListener premiumUpgraded = null;
	
	//Class Constructor
	public PremiumHelper(Activity a, String currentPlat,
			String ppClient, String gplaySub, String gplayClas,
			String amSku) {
		this.activity = a;
		this.paypalClient = ppClient;
		this.gplaySubscription = gplaySub;
		this.gplayClassic = gplayClas;
		this.currentPlatform = currentPlat;
		this.amazonSKU = amSku;
	}

	public void onCreate() {
		// The PayPal service starts only off platforms "2" and "3" and only with a real client id,
		// the same condition payPalRemoveAds and onDestroy rely on.
		if (!this.currentPlatform.contentEquals("2") && !this.currentPlatform.contentEquals("3") && !this.paypalClient.contentEquals("0")) {
			PayPalConfiguration config = new PayPalConfiguration()
			.environment("live")
			.clientId(this.paypalClient);
			Intent intent = new Intent(this.activity, PayPalService.class);
			intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);
			this.activity.startService(intent);    	
		}
		// When the wallet is missing, bindServiceProxyWallet calls the connection directly instead
		// of binding.
		if (this.currentPlatform.contentEquals("2") && (!this.gplayClassic.contentEquals("0") || !this.gplaySubscription.contentEquals("0"))) {
			Intent serviceIntent = new Intent("com.appcoins.wallet.iab.action.BIND");
			serviceIntent.setPackage("com.appcoins.wallet");
			bindServiceProxyWallet(this.activity, serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		if (this.currentPlatform.contentEquals("3") && !this.amazonSKU.contentEquals("0")) {
			AmazonPurchasingListener ipl = new AmazonPurchasingListener();
			PurchasingService.registerListener(this.activity.getApplicationContext(), ipl);
		}
	}
	
	/**
	 * Asks Amazon for purchase updates on each resume, so onPurchaseUpdatesResponse can restore a
	 * premium purchase made elsewhere.
	 */
	public void onResume() {
		if (this.currentPlatform.contentEquals("3") && !this.amazonSKU.contentEquals("0")) {
			PurchasingService.getPurchaseUpdates(false);
		}
	}
	
	//Called during onDestroy()
	public void onDestroy() {
		if (!this.currentPlatform.contentEquals("2") && !this.currentPlatform.contentEquals("3") && !this.paypalClient.contentEquals("0")) {
			this.activity.stopService(new Intent(this.activity, PayPalService.class));			
		}
		// mService is set only once a connection has been made, so this skips unbinding when the
		// wallet never connected.
		if (mService != null) {
	        unbindServiceProxyWallet(activity, mServiceConn);
	    }
	}
	
	//Called during onActivityResult()
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		
		// For PayPal, a non-null confirmation counts as success; the payment details are not
		// inspected.
		if (requestCode == PAYPAL_BILLING_RESULT) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm =
						data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					try {								
						broadcastPremiumSuccess();
						completePremiumUpgrade();
					} catch (Exception e) {
						Toast.makeText(this.activity, "There was an error processing your payment!", Toast.LENGTH_LONG).show();

					}
				} 
			}
		}
		
		if (requestCode == GPLAY_BILLING_RESULT) {
			if (resultCode == Activity.RESULT_OK) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				try {							
					// A missing or malformed INAPP_PURCHASE_DATA string throws JSONException here
					// and ends in the ex03 toast.
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					// Only a productId equal to a configured, non-"0" SKU upgrades; for example,
					// with gplayClassic "no_ads" and data {"productId":"no_ads"} the first branch
					// fires.
					if (!gplayClassic.contentEquals("0") && gplayClassic.contentEquals(sku)) {
						broadcastPremiumSuccess();
						completePremiumUpgrade();
					}
					if (!gplaySubscription.contentEquals("0") && gplaySubscription.contentEquals(sku)) {
						broadcastPremiumSuccess();
						completePremiumUpgrade();
					}
				} catch (JSONException e) {
					Toast.makeText(this.activity, "Unable to make purchase ex03", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
		
	}	
	
	/**
	 * Looks for the one-time SKU among "inapp" purchases, then for the subscription among "subs"
	 * purchases, returning on the first match. If neither is found and the platform is "2",
	 * premium_upgrade is reset to false, so a refunded or lapsed purchase removes premium. Any
	 * exception, such as mService being null, is swallowed and falls through to that reset.
	 */
	private void checkGPlayPremium() {
		if (!this.gplayClassic.contentEquals("0") || !this.gplaySubscription.contentEquals("0")) {
			if (!this.gplayClassic.contentEquals("0")) {
				try {
					// API version 3 with a null continuation token reads only the first page of
					// owned items.
					Bundle ownedItems = mService.getPurchases(3, this.activity.getPackageName(), "inapp", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> ownedSkus = 
							   ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String>  purchaseDataList = 
						   ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						// The item and data lists are treated as parallel: index i in both
						// describes the same purchase.
						for (int i = 0; i < purchaseDataList.size(); ++i) {
						    String ownedSku = ownedSkus.get(i);
						    if (ownedSku.contentEquals(this.gplayClassic)) {
						    	completePremiumUpgrade();
						    	return;
						    }
						}
					}
				} catch (Exception e) { }
			}
			if (!this.gplaySubscription.contentEquals("0")) {
				try {
					Bundle ownedItems = mService.getPurchases(3, this.activity.getPackageName(), "subs", null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					if (response == 0) {
						ArrayList<String> ownedSkus = 
							   ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String>  purchaseDataList = 
						   ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						for (int i = 0; i < purchaseDataList.size(); ++i) {
						    String ownedSku = ownedSkus.get(i);
						    if (ownedSku.contentEquals(this.gplaySubscription)) {
						    	completePremiumUpgrade();
						    	return;
						    }
						}
					}
				} catch (Exception e) { }
			}
			// commit writes synchronously, unlike the apply used when upgrading.
			if (this.currentPlatform.contentEquals("2")) {
		    	SharedPreferences app_preferences = this.activity.getSharedPreferences("prefs", 0);
	    		SharedPreferences.Editor editor = app_preferences.edit();
	    		editor.putBoolean("premium_upgrade", false);
	    		editor.commit();
	    	}
		}
	}
	
	/**
	 * Purchase Remove Advertisements
	 */
	public void removeAds() {
		// Dispatch follows the same conditions as onCreate; for example, platform "3" with
		// amazonSKU "0" matches no branch and shows the ex01 toast.
		if (this.currentPlatform.contentEquals("2") && (!this.gplayClassic.contentEquals("0") || !this.gplaySubscription.contentEquals("0"))) {
			gPlayRemoveAds();
		} else if (this.currentPlatform.contentEquals("3") && !this.amazonSKU.contentEquals("0")) {
			amazonRemoveAds();
		} else if (!this.currentPlatform.contentEquals("2") && !this.currentPlatform.contentEquals("3") && !this.paypalClient.contentEquals("0")) {
			payPalRemoveAds();
		} else {
			Toast.makeText(this.activity, "Unable to make purchase ex01", Toast.LENGTH_LONG).show();
		}
	}

	private void gPlayRemoveAds() {
		this.marketname = "Google Play";
		if (!this.gplayClassic.contentEquals("0")) {
			try {
				// The one-time SKU takes priority; the subscription is bought only when
				// gplayClassic is "0".
				Bundle buyIntentBundle = mService.getBuyIntent(3, this.activity.getPackageName(),
						this.gplayClassic , "inapp", appendPayload("wac_jupiter_iap_no_ads_classic"));
				util.addEventPurchaseIntent(this.activity.getPackageName(), this.gplayClassic);
				
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

				// The wallet purchase screen reports back through onActivityResult with
				// GPLAY_BILLING_RESULT, where the returned productId is checked.
				this.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GPLAY_BILLING_RESULT, new Intent(),
						Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
						Integer.valueOf(0).intValue());
			} catch (Exception e) {
				Toast.makeText(this.activity, "Unable to make purchase ex02", Toast.LENGTH_LONG).show();					
			}
		} else if (!this.gplaySubscription.contentEquals("0")){
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(3, this.activity.getPackageName(),
						this.gplaySubscription , "subs", appendPayload("wac_jupiter_iap_no_ads_classic"));
				util.addEventPurchaseIntent(this.activity.getPackageName(), this.gplaySubscription);
				
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

				this.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GPLAY_BILLING_RESULT, new Intent(),
						Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
						Integer.valueOf(0).intValue());
			} catch (Exception e) {
				Toast.makeText(this.activity, "Unable to make purchase ex02", Toast.LENGTH_LONG).show();					
			}
		}
	}
	
	private void payPalRemoveAds() {
		this.marketname = "PayPal";
		// Builds a fixed 1.99 USD sale; the result arrives in onActivityResult under
		// PAYPAL_BILLING_RESULT.
		PayPalPayment payment = new PayPalPayment(new BigDecimal("1.99"), "USD", this.activity.getString(R.string.app_name) + " Advertising Removal", 
				"sale");	
    	Intent intent = new Intent(this.activity, PaymentActivity.class);
    	intent.putExtra("com.paypal.android.sdk.payment", payment);
    	this.activity.startActivityForResult(intent, PAYPAL_BILLING_RESULT);
	}
	
	private void amazonRemoveAds() {
		this.marketname = "Amazon Appstore";
		if (!this.amazonSKU.contentEquals("0")) {
			Log.d("PremiumHelper", "Sending Amazon Purchase Request");
			// The outcome arrives asynchronously in AmazonPurchasingListener.onPurchaseResponse.
			PurchasingService.purchase(this.amazonSKU);
		} else {
			Toast.makeText(this.activity, "Unable to make purchase ex04", Toast.LENGTH_LONG).show();
		}
	}
	
	private void completePremiumUpgrade() {
    	SharedPreferences app_preferences = this.activity.getSharedPreferences("prefs", 0);
    	SharedPreferences.Editor editor = app_preferences.edit();
    	editor.putBoolean("premium_upgrade", true);
    	// apply updates the in-memory preferences immediately and writes to disk in the
    	// background.
    	editor.apply();
    }
   
	/**
	 * Is the user currently "Upgraded".  Use this method to decide to Advertise or not.
	 * @return The "Upgraded" value.
	 */
    public boolean getIsPremium() {
    	// Either a store purchase or an activated license key is enough; both default to false
    	// when absent.
    	SharedPreferences app_preferences = this.activity.getSharedPreferences("prefs", 0);
    	boolean regActive = app_preferences.getBoolean("premium_upgrade", false);
		boolean licenActive = app_preferences.getBoolean("license-activated",false);
    	return (regActive||licenActive);
    }
    
	private void broadcastPremiumSuccess() {
		// Callers run this before completePremiumUpgrade, so a listener that calls getIsPremium
		// still sees the previous value.
		if (premiumUpgraded == null) {
			Toast.makeText(this.activity, "Thank you for your support!  You may need to restart the app for your settings to take effect.", Toast.LENGTH_LONG).show();
		} else {
			premiumUpgraded.onPremiumUpgraded(this.marketname);
		}
    }
	
	/**
	 * Points it to a class to communicate with you when the upgrade is complete.
	 * @param l
	 */
    public void setOnPremiumUpgradedListener(onPremiumUpgradedListener l) {
    	premiumUpgraded = l;
    }

    /**
     * A null title shows the message without a title bar; the Ok button only dismisses the dialog.
     */
    private void popAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);
        if (title != null) {
        	builder.setTitle(title);
        }
        builder.create().show();
    }

	/**
	 * If reading throws, the exception propagates before close is reached.
	 */
	private static String getStringFromFile(File fl) throws Exception {
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		//Make sure you close all streams.
		fin.close();        
		return ret;
	}

	/**
	 * Every line, the last included, gets a trailing "\n", so the result is never shorter than the
	 * data read.
	 */
	private static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Reads a Base64 encoded JSON license key file and activates it on the server.
	 */
	public void handleLicenseKeyFile(File keyFile, String apeMarketId, String appName) {
		// A missing file does nothing; an already premium user gets a warning because each
		// activation uses one of the key's allowances.
		if (keyFile.exists()) {
			if (getIsPremium()) {
				popAlert("Activation Error", "This product has already been activated.  There is no need to use your license key right now.  Each time you activate your product using this key, you use up one of your activation allowances!");
			} else {
				try {
					String keyData = getStringFromFile(keyFile);
					// The file holds Base64 text that decodes to JSON with keyid, license and
					// appid fields; a missing field or bad encoding lands in the catch and shows
					// the unreadable-file alert.
					String decodedData = new String(Base64.decode(keyData, Base64.DEFAULT));
					Log.d("Premium Helper", "Got Key Data");
					JSONObject jObject = new JSONObject(decodedData);
					String keyId = jObject.getString("keyid");
					String licenseId = jObject.getString("license");
					String apeMarket = jObject.getString("appid");
					// The key's appid must equal this app's market id before the server is
					// contacted.
					if (!apeMarket.contentEquals(apeMarketId)) {
						popAlert("Incorrect License Key", "This license key is not for " + appName + ".  Sample Store License Keys can only be used with the product that they were generated for.");
					} else {
						// Parameter order matters: doInBackground sends index 0 as id, 1 as key
						// and 2 as license.
						new ActivateLicenseKey().execute(new String[]{apeMarket, keyId, licenseId});
					}
				} catch (Exception e) {
					popAlert("Activation Error", "This .amk key file cannot be read!  Make sure that it is a valid key file from Sample Vendor.");
				}
			}
		}
	}
    
    private class ActivateLicenseKey extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
        	// Runs off the main thread and returns either the server body or "fail" for
        	// onPostExecute to interpret.
        	String line,result = "";
        	try {
        		URL url = new URL("https://market.vendor.example/app_resources/activate_product.php");
        		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        		// Timeouts are in milliseconds: 15 seconds to connect and 10 seconds to read.
        		conn.setReadTimeout(10000);
        		conn.setConnectTimeout(15000);
        		conn.setRequestMethod("POST");
        		conn.setDoInput(true);
        		conn.setDoOutput(true);
        		Uri.Builder builder = new Uri.Builder()
        		.appendQueryParameter("id", params[0])
        		.appendQueryParameter("key", params[1])
        		.appendQueryParameter("license", params[2]);
        		// The three fields are sent as an application/x-www-form-urlencoded body, for
        		// example id=A&key=B&license=C.
        		String query = builder.build().getEncodedQuery();

        		OutputStream os = conn.getOutputStream();
        		BufferedWriter writer = new BufferedWriter(
        				new OutputStreamWriter(os, "UTF-8"));
        		writer.write(query);
        		writer.flush();
        		writer.close();
        		os.close();
        		int response = conn.getResponseCode();                

        		// Any status other than 200 becomes "fail"; body lines are joined with no
        		// separator.
        		if (response == HttpURLConnection.HTTP_OK) { 
        			BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
        			while ((line=br.readLine()) != null) {
        				result+=line;
        			}
        		} else {
        			result="fail";
        		} 

        	} catch(Exception ex) {  
        		ex.printStackTrace();
        		if (ex.getMessage() != null)
        			Log.e("Premium Helper", ex.getMessage());
        		return "fail";
        	}
        	return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	Log.d("Premium Helper", "Server Response: " + result);
        	// Empty text and "fail" both mean the server could not be reached; any other text
        	// except "success" is shown to the user as the server's error message.
        	if (result != null && result.trim().length() != 0 && !result.contentEquals("fail")) {
        		// Trimming lets a reply such as " success\n", read as " success", still count as
        		// activation.
        		if (result.trim().contentEquals("success") ) { 
        			popAlert("Activation Successful!", "Your product has been activated.  Thank you for your support!");
        			marketname = "Sample Store";
        			broadcastPremiumSuccess();
        			completePremiumUpgrade();
        			SharedPreferences app_preferences = PremiumHelper.this.activity.getSharedPreferences("prefs", 0);
        			SharedPreferences.Editor editor = app_preferences.edit();
        			editor.putBoolean("license-activated", true);
        			editor.apply();
        		} else {
        			popAlert("Activation Error", result);
        		}
        	} else {
        		popAlert("Activation Error", "There was an error connecting to the activation server.  Please try again later.");
        	}
        }
    }

    /**
     * A null or empty extradata produces the address-only URI with no payload parameter.
     */
    private static String appendPayload(String extradata){
    	String payload;
        if(extradata==null || extradata.isEmpty()){
            payload = "appcoins://appcoins.io?address=YOUR_WALLET_ADDRESS";
        }else {
            payload = "appcoins://appcoins.io?address=YOUR_WALLET_ADDRESS&payload="+extradata;
            }
        return payload;
    }

    private static boolean bindServiceProxyWallet(Context context, Intent intent, ServiceConnection mServiceConn, int i){
        boolean b;
        // Without the wallet, this reports success and immediately calls the connection itself, so
        // checkGPlayPremium still runs.
        if (!WalletUtils.hasWalletInstalled()) {
            b = true;
            startWalletWhenNotInstalled();
        } else {
            b = context.bindService(intent, mServiceConn, i);
        }
        return b;
    }

    private static void startWalletWhenNotInstalled(){
        ComponentName cn = new ComponentName("", "");
        IBinderWalletNotInstalled iBinder = new IBinderWalletNotInstalled();
        // The IBinderWalletNotInstalled binder is passed through AppcoinsBillingStubHelper in
        // onServiceConnected, just as a real wallet binder would be.
        serviceConnectionHolder.onServiceConnected(cn, iBinder);
    }

    static void unbindServiceProxyWallet(Context context, ServiceConnection mServiceConn){
        try{
            // Android throws IllegalArgumentException when the connection is not registered; it is
            // caught and printed so onDestroy keeps going.
            context.unbindService(mServiceConn);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate for platform "3"; Amazon delivers purchase results and purchase
     * updates through these callbacks.
     */
    public class AmazonPurchasingListener implements PurchasingListener {

        /**
         * Nothing here changes it from false, so follow-up page requests use the same setting as
         * onResume.
         */
        boolean reset = false;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        	Log.d("PremiumHelper", "Purchase Response");
            switch (purchaseResponse.getRequestStatus()) {
                    case SUCCESSFUL:
	                    	final Receipt reciept = purchaseResponse.getReceipt();
	                    	// A successful receipt for a different SKU neither upgrades nor is
	                    	// fulfilled.
	                    	if (reciept.getSku().contentEquals(amazonSKU)) {
		        				broadcastPremiumSuccess();
		        				completePremiumUpgrade();
		        				Log.d("PremiumHelper", "Purchase Response Success");
		        				//Fulfill it and now its yours
		        				PurchasingService.notifyFulfillment(reciept.getReceiptId(), FulfillmentResult.FULFILLED);
	                    	} else {
	                    		Log.d("PremiumHelper", "Purchase Response Fail");
	                    	}
                    	break;
                    // Already owning the item unlocks premium without checking the SKU.
                    case ALREADY_PURCHASED:
                    	broadcastPremiumSuccess();
        				completePremiumUpgrade();
                    	break;
                    default:
                    	Toast.makeText(activity, "Unable to make purchase ex03", Toast.LENGTH_LONG).show();
                    	Log.d("PremiumHelper", "Purchase Response Fail");
                    	break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        	Log.d("PremiumHelper", "Purchase Updates Response");
            switch (purchaseUpdatesResponse.getRequestStatus()) {
                case SUCCESSFUL:
                	// Restores premium for matching receipts without notifying the listener, so
                	// the restore is silent.
                	for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                		Log.d("PremiumHelper", "Checking owned amazon sku: " + receipt.getSku());
                		if (receipt.getSku().contentEquals(amazonSKU)) {
                			completePremiumUpgrade();
                			Log.d("PremiumHelper", "Amazon premium purchase on account!");
                		}
                	}	
                	
                	// Results can arrive in pages; each further page comes back through this same
                	// method.
                	if (purchaseUpdatesResponse.hasMore()) {
                		PurchasingService.getPurchaseUpdates(reset);
                	}
                	Log.d("PremiumHelper", "Purchase Updates Success");
                    break;
                case FAILED:
                	Log.d("PremiumHelper", "Purchase Updates Failed");
                    break;
                default:
                	Log.d("PremiumHelper", "Purchase Updates Failed");
                    break;
            }
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void onUserDataResponse(final UserDataResponse userDataResponse) {
        }
    }
}
