/*
 * Loads the stored ad for the placement named in the intent and adds one full-screen fragment for
 * it. That is the video fragment when the ad carries VAST responses, otherwise the engagement
 * fragment. Either way, the same skip-time callback is attached, and a click opens the ad through
 * the ad service.
 */
package com.valvozo.android;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import ads.display.AdCallback;
import ads.display.AdItem;
import ads.display.NativeEngagementFragment;
import ads.display.VideoPlacementFragment;

/**
 * The SDK's screen for a placement's loaded ad: its video (VideoPlacementFragment) when the ad has
 * a VAST chain, else its engagement picture (NativeEngagementFragment).
 */
public class AdActivity extends Activity {
    static final String EXTRA_PLACEMENT = "placement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment added before, so adding it
        // again would stack a second one.
        if (savedInstanceState != null) {
            return;
        }
        String placement = getIntent().getStringExtra(EXTRA_PLACEMENT);
        final SdkGraph sdk = SdkGraph.Holder.get(this);
        AdItem item = sdk.getStorageDelegate().loadAdItem(placement);
        // Nothing is stored for this placement, so the activity closes without showing anything.
        if (item == null) {
            finish();
            return;
        }
        final AdItem.Ad ad = item.getAd();
        // Converts the seconds to skip into milliseconds: a value of 5 gives 5000.
        AdCallback watchTime = new AdCallback(item.getSecondsToSkip() * 1000L);
        Fragment screen;
        // A null list and an empty list of VAST responses both mean there is no video.
        if (ad.getVastResponses() == null || ad.getVastResponses().isEmpty()) {
            NativeEngagementFragment engagement = NativeEngagementFragment.newInstance(item);
            engagement.setCallback(watchTime);
            engagement.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sdk.getAdService().openAd(AdActivity.this, ad);
                }
            });
            screen = engagement;
        } else {
            VideoPlacementFragment video = VideoPlacementFragment.newInstance(placement);
            video.setCompletionCallback(watchTime);
            video.setActionButtonModel(ad.getActionButton());
            video.setListener(new VideoPlacementFragment.VideoListener() {
                @Override
                public void onEndCardShown() {
                }

                @Override
                public void onReset() {
                }

                @Override
                public void onVideoClicked() {
                    sdk.getAdService().openAd(AdActivity.this, ad);
                }
            });
            screen = video;
        }
        getFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
    }
}
