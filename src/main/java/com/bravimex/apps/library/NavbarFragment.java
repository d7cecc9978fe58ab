package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Description: The main menu bar control
 * Package: com.bravimex.apps.library
 */
public class NavbarFragment extends Fragment {

    private boolean premiumVisibility = true;   // Whether the Premium item should be visible
    private boolean sponsorVisibility = true;   // Whether the Sponsor item should be visible
    private boolean isTvDevice = false;         // If the device is a TV device. Defaults to false
    private ApeAppsPromotion aap;               // ApeApps Promotional tasks
    private boolean forceDarkForeground = false; // Forces a dark foreground in the list

    public NavbarFragment() {
        // Required empty public constructor
    }

    // Facebook integration:
    private ProfileTracker profileTracker;  // Keeps track of users if they are logged in
    private CallbackManager callbackManager;    // Handles callback events from Facebook
    private ShareDialog shareDialog;

    private LikeView likeView;  // "Like" button for the app
    private LoginButton fbLoginButton;  // Login button for the user
    private String fbUserId;    // User Id of the Facebook user
    private String fbUserName;  // Name on Facebook
    private String fbAccessToken;   // Access token for making authenticated Facebook requests
    private boolean fbUserLogged;    // User is currently logged into Facebook

    private String facebookAppId = "0"; // Calls from the UI for Facebook functions will be ignored until this value is set to a valid value
    private String premiumCustomText = null;
    private boolean navbarFeatureSet = false;

    // The list of primary commands as added to the addPrimaryCommand
    // These will be placed above all the standard commands
    // Each NavbarItem holds text, an icon, a color and a tag
    private ArrayList<NavbarItem> topCommands;
    // The total list of commands visible at any one time
    private ArrayList<NavbarItem> bottomCommands;

    // Used to tell parent activity that an item has been selected
    private onItemSelectedListener navItemSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navbar, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Populate the list correctly
     */
    public void initNavbar(boolean TV, String facebookApp, ApeAppsPromotion apeAppsPromotion) {
        // topCommands is created only here, so initNavbar must run before addPrimaryCommand or any
        // setter that rebuilds the list.
        isTvDevice = TV;
        aap = apeAppsPromotion;
        // A null id keeps the current value, which starts as "0" and leaves Facebook disabled.
        if (facebookApp != null) {
            facebookAppId = facebookApp;
        }
        topCommands = new ArrayList<>();
        // This must follow the creation of topCommands, because the rebuild copies that list.
        gooseUpBottomCommands();

        // initFacebook looks views up through getActivity(), so this call needs the fragment
        // attached and its layout in place.
        initFacebook();

    }

    /**
     * Brings together the command lists to create a full list for display
     */
    private void gooseUpBottomCommands() {
        // The list is rebuilt from scratch each time, in this order: primary commands, Share App
        // (not on TV), Sponsor, Fan Mail, Premium. With two primary commands, not on TV and
        // everything visible, that gives 6 items, with Share App at index 2.
        bottomCommands = new ArrayList<>();
        for (NavbarItem ni : topCommands) {
            bottomCommands.add(ni);
        }

        if (!isTvDevice) {
            NavbarItem shareApp = new NavbarItem("Share App", "share", null, "shareapp");
            // The divider separates Share App from the primary commands above it, so it is set
            // only when some exist.
            if (topCommands.size() > 0)
                shareApp.setIsDivider(true);
            bottomCommands.add(shareApp);
        }

        if (sponsorVisibility)
            bottomCommands.add(new NavbarItem("Sponsor", "sponsor", null, "sponsor"));
        bottomCommands.add(new NavbarItem("Fan Mail", "fanmail", null, "fanmail"));
        if (premiumVisibility) {
            String PremiumText = "Remove Advertising";
            if (premiumCustomText != null)
                PremiumText = premiumCustomText;
            bottomCommands.add(new NavbarItem(PremiumText, "premium", null, "premium"));
        }

        // Before the view exists the list is built but not shown; the next rebuild after the view
        // exists attaches it.
        if (getView() != null) {
            ((ListView) getView().findViewById(R.id.lv_items)).setAdapter(new NavbarAdapter(getContext(), bottomCommands, isTvDevice, forceDarkForeground));
            ((ListView) getView().findViewById(R.id.lv_items)).setOnItemClickListener(navItemClicked);
            getView().findViewById(R.id.lv_items).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The highlight is set only on TV devices; elsewhere the selector is left
                    // unchanged.
                    if (isTvDevice) {
                        if (hasFocus) {
                            ColorDrawable color = new ColorDrawable();
                            // This is an ARGB string: alpha 0x99 over a mid grey.
                            color.setColor(Color.parseColor("#99666666"));
                            ((ListView) v).setSelector(color);
                        } else {
                            ((ListView) v).setSelector(android.R.color.transparent);
                        }
                    }
                }
            });
        }
    }

    /**
     * This needs the view to exist. The flag lets showNavbarFeatureImage restore the image later.
     */
    public void setNavbarFeatureImage(int drawable) {
        getView().findViewById(R.id.iv_nav_feature).setVisibility(View.VISIBLE);
        ((ImageView)getView().findViewById(R.id.iv_nav_feature)).setImageResource(drawable);
        navbarFeatureSet = true;
    }

    /**
     * Hiding leaves navbarFeatureSet as it is, so a later show brings the same image back.
     */
    public void hideNavbarFeatureImage() {
        getView().findViewById(R.id.iv_nav_feature).setVisibility(View.GONE);
    }

    public void showNavbarFeatureImage() {
        // This keeps the ImageView hidden if no image was ever set.
        if (navbarFeatureSet) {
            getView().findViewById(R.id.iv_nav_feature).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A click event is received. However, it will be processed and deal handed to primary class
     */
    private AdapterView.OnItemClickListener navItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (navItemSelected != null) {
                // The adapter is built from bottomCommands, so the position indexes that list
                // directly. Clicks are ignored while no listener is set.
                NavbarItem navbarItem = bottomCommands.get(position);
                navItemSelected.onItemSelected(navbarItem);
            }
        }
    };

    /**
     * Interface for a navbar item being selected
     */
    public interface onItemSelectedListener {
        void onItemSelected(NavbarItem item);
    }

    public void setForceDarkForeground(boolean isForceDarkForeground) {
        forceDarkForeground = isForceDarkForeground;
    }

    /**
     * Defines onItemSelectedListener
     * @param listener The class that implements onItemSelected
     */
    public void setNavItemSelected(onItemSelectedListener listener) {
        navItemSelected = listener;
    }

    /**
     * Add another command at the top of the list
     * @param primaryCommand Command to add
     */
    public void addPrimaryCommand(NavbarItem primaryCommand) {
        topCommands.add(primaryCommand);
        gooseUpBottomCommands();
    }

    /**
     * Clears primary commands
     */
    public void clearPrimaryCommands() {
        // This replaces the list rather than clearing it, so after the rebuild only the standard
        // commands remain.
        topCommands = new ArrayList<NavbarItem>();
        gooseUpBottomCommands();
    }

    /**
     * Set whether the Premium item should show
     * @param visibility True if it can show
     */
    public void setPremiumVisibility(boolean visibility) {
        premiumVisibility = visibility;
        gooseUpBottomCommands();
    }

    /**
     * Sets the text of the premium item. If 0 length or null, will generate default
     * @param text The text to display
     */
    public void setPremiumText(String text) {
        // An empty string counts as null, so the default "Remove Advertising" text is used.
        premiumCustomText = text == null || text.length() == 0 ? null : text;
        gooseUpBottomCommands();
    }

    /**
     * Sets whether this device shows any sponsor item
     * @param visibility True if it should be visible
     */
    public void setSponsorVisibility(boolean visibility) {
        sponsorVisibility = visibility;
        gooseUpBottomCommands();
    }

    // Static function to set the settings and integrations correctly; logs the signature key hash
    public static void InitFacebookApplication(Context context) {
        // This initialises the SDK with the application context and should run before any other
        // Facebook call.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context);
        try {
            // This logs one Base64 key hash per signing certificate of the running package.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature keeps one certificate's bytes from mixing into
                // the next hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("hash key", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            // Any other failure is only logged, so the app keeps starting.
            Log.e("exception", e.toString());
        }
    }

    public interface FacebookStatusListener {
       void onFacebookStatusChange(boolean loggedIn);
    }

    // Facebook integration:
    private FacebookStatusListener fbListener = null;

    /**
     * Initiate Facebook. If facebookAppId is "0" then facebook integration will not be turned on.
     */
    private void initFacebook() {
        // Facebook is off when the id is "0" or on TV. callbackManager then stays null, which
        // makes onActivityResult and manualFacebookLogin do nothing.
        if ((facebookAppId.contentEquals("0")) || (isTvDevice)) {
            if (getView() != null) {
                getView().findViewById(R.id.ll_nav_fb_login_area).setVisibility(View.GONE);
                getView().findViewById(R.id.ll_nav_fb_like_area).setVisibility(View.GONE);
            }

            return;
        }

        // This must exist before the login callback and share dialog register with it.
        callbackManager = CallbackManager.Factory.create();

        // removeAllViews before addView stops repeated initialisation from stacking duplicate
        // buttons.
        likeView = new LikeView(getActivity());
        ((LinearLayout)getActivity().findViewById(R.id.ll_nav_fb_like_area)).removeAllViews();
        ((LinearLayout)getActivity().findViewById(R.id.ll_nav_fb_like_area)).addView(likeView);
        fbLoginButton = new LoginButton(getActivity());
        ((LinearLayout)getActivity().findViewById(R.id.ll_nav_fb_login_area)).removeAllViews();
        ((LinearLayout)getActivity().findViewById(R.id.ll_nav_fb_login_area)).addView(fbLoginButton);
        // This routes the login result to this fragment's onActivityResult, which forwards it to
        // callbackManager.
        fbLoginButton.setFragment(this);

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // User fields are filled by the profile tracker, not here.
                        Log.d("Facebook Login Status", "Logged fbId: " + fbUserId);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });

        // This fires on every profile change, including logout with a null profile.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                initFacebookUser(currentProfile);
            }
        };

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("Facebook Share Status", "Result Post: " + result.getPostId());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // The tracker reports only changes, so the current profile is applied once here.
        Profile profile = Profile.getCurrentProfile();
        initFacebookUser(profile);

        if (likeView != null)
            likeView.setObjectIdAndType("http://promo.example/" + this.getString(R.string.app_name).toLowerCase().replace(" ", "-") + "/", LikeView.ObjectType.PAGE);

    }

    public void manualFacebookLogin() {
        if ((facebookAppId.contentEquals("0")) || (callbackManager == null))
            return;
        // Login needs callbackManager, which exists only after initFacebook enabled Facebook.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));

    }

    /**
     * Keeps the Facebook user update
     * @param profile Facebook profile
     */
    private void initFacebookUser(Profile profile) {
        // Logged in requires both a profile and a current token; if either is missing, all user
        // fields are cleared.
        if ((profile != null) && (AccessToken.getCurrentAccessToken() != null)) {
            fbUserId = profile.getId();
            fbUserName = profile.getName();
            fbAccessToken = AccessToken.getCurrentAccessToken().getToken();
            fbUserLogged = true;
            // The Like area is visible only while a user is logged in.
            if (getView() != null)
                getView().findViewById(R.id.ll_nav_fb_like_area).setVisibility(View.VISIBLE);
            Log.d("Facebook Login Status", "Logged into Facebook as " + fbUserName + " (" + fbUserId + ")");
            // The listener is told on every call, even when the status did not change.
            if (fbListener != null)
                fbListener.onFacebookStatusChange(true);
        } else {
            fbUserId = null;
            fbUserName = null;
            fbUserLogged = false;
            fbAccessToken = null;
            if (getView() != null)
                getView().findViewById(R.id.ll_nav_fb_like_area).setVisibility(View.GONE);
            if (fbListener != null)
                fbListener.onFacebookStatusChange(false);
        }
    }

    /**
     * Get the Facebook user Id
     * @return The Facebook user Id. If there is no user, returns null
     */
    public String getFacebookUserId() {
        return fbUserId;
    }

    /**
     * Get the Facebook user name
     * @return The Facebook user name. If there is no user, returns null
     */
    public String getFacebookUserName() {
        return fbUserName;
    }

    /**
     * Get access token
     * @return Access for authenticated Facebook requests. If there is no user, returns null
     */
    public String getFacebookAccessToken() {
        return fbAccessToken;
    }

    /**
     * Get logged in Status status
     * @return If the user is logged in, return true (else false)
     */
    public boolean getFacebookLoginStatus() {
        return fbUserLogged;
    }


    /**
     * Post a bitmap to Facebook
     * @param bitmap Bitmap to post
     */
    public void postPictureToFacebook(Bitmap bitmap) {
        // shareDialog exists only after initFacebook ran with a valid id on a non-TV device, so
        // this must not be called before that.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        shareDialog.show(content);
    }

    /**
     * Post some text to Facebook using the Share dialog
     * @param appName Name to display for the app being shared
     * @param intro Intro text to display
     */
    public void postTextToFacebook(String intro, String appName) {
        // This needs aap, which initNavbar sets, for the share URL.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(appName)
                .setContentDescription(intro)
                .setContentUrl(Uri.parse(aap.getShareURL()))

                .build();

        shareDialog.show(content);

    }


    public void setFacebookStatusListener(FacebookStatusListener facebookListener) {
        fbListener = facebookListener;
    }
}
