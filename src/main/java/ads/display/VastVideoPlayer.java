/*
 * Plays the single ad of a video placement fragment in its VideoView from parsed VAST responses.
 * After construction, prepare parses every response into a wrapper, installs the player listeners
 * and picks the media. It then resolves a cached or remote URI on the network thread and hands it
 * to the view on the main thread. Once the player is prepared, begin tracks impressions, starts
 * the progress timer and fires the start event, and timer ticks fire quartile events and update
 * the fragment. Each VAST event goes to every wrapper at most once, and errors fall back to
 * downloading the file, showing the end card or finishing the activity.
 */
package ads.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.valvozo.android.ItemType;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.ui.widgets.ActionButtonView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VastVideoPlayer {
  private final AdItem.Ad ad;
  private final boolean engagement;

  private boolean started = false;

  private VideoView videoView;
  private ActionButtonView actionButtonView;
  private View posterView;

  private List<VastWrapper> wrappers;
  private VastMedia media;
  private Map<VastEvent, Boolean> eventFired;

  private Activity activity;
  private MediaMetadataRetriever retriever;
  private ProgressTimer countdownTimer;

  private VideoPlacementFragment.VideoListener clickHandler;
  private AdCallback callback;
  private File cacheFile;
  private VideoPlacementFragment adController;
  private SdkGraph sdk;

  /**
   * getAd throws IllegalStateException unless the content holds exactly one Ad card. The
   * engagement flag decides whether fetchVideo gives the retriever a data source for captureFrame.
   */
  public VastVideoPlayer(Activity activity, VideoPlacementFragment fragment) {
    this.adController = fragment;
    this.activity = activity;
    this.videoView = fragment.getVideoView();
    this.actionButtonView = fragment.getActionButton();
    this.posterView = fragment.getFlickerMask();
    this.clickHandler = fragment.getListener();
    this.ad = fragment.getContent().getAd();
    this.engagement = fragment.getContent().getItemType().equals(ItemType.ENGAGEMENT);

    this.retriever = new MediaMetadataRetriever();

    this.wrappers = new ArrayList<>();
    this.sdk = SdkGraph.Holder.getInstance();
  }

  public void prepare() {
    parseResponses(ad.getVastResponses());
  }

  /**
   * Uses the first document of each response. A parse failure still adds a wrapper, holding null,
   * so the wrappers stay in the same order as the responses. Listeners are installed before the
   * media is fetched, because fetching can end in onPrepared or onError, which need the listeners
   * and the eventFired map.
   */
  private void parseResponses(List<String> responses) {
    for (String response: responses) {
      VastDocument document = null;
      try {
        document = VastParser.parse(response).get(0);
      } catch (ParserConfigurationException | SAXException | IOException e) {
      }
      wrappers.add(new VastWrapper(document));
    }

    setupListeners();
    selectMedia();
  }

  private void selectMedia() {
    // Takes the media of the last wrapper, so the response list must not be empty.
    media = wrappers.get(wrappers.size() - 1).getMedia();
    fetchVideo();
  }

  private void fetchVideo() {
    // The cache lookup, canPlay and retriever setup run on the NETWORK thread. Only setVideoURI and
    // the end card are posted back to MAIN, because they are view work.
    sdk.getScheduler().execute(TaskDispatcher.ThreadType.NETWORK, new Runnable() {
      @Override
      public void run() {
        final File file = sdk.getLongVideoCache().getCachedFile(media.getUrl());
        final Uri uri = VideoUtils.getVideoUri(media.getUrl(), file);

        // If we can't play video just close and go to engagement
        if (VideoUtils.canPlay(activity, uri)) {
          if (engagement) {
            // If cache file exists
            if (file != null && file.exists()) {
              // The local file is preferred; otherwise the retriever reads the remote URL with no
              // extra headers.
              retriever.setDataSource(activity, Uri.fromFile(file));
            } else {
              retriever.setDataSource(media.getUrl(), new HashMap<String, String>());
            }
          }

          startPlayback(uri);
        } else {
          sdk.getScheduler().execute(TaskDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
              adController.showEndCard();
            }
          });
        }
      }

      private void startPlayback(final Uri uri) {
        sdk.getScheduler().execute(TaskDispatcher.ThreadType.MAIN, new Runnable() {
          @Override
          public void run() {
            videoView.setVideoURI(uri);
          }
        });
      }
    });
  }

  private void setupListeners() {
    // Every event starts as not fired; fireEvent flips an entry once and never resets it.
    eventFired = new ConcurrentHashMap<>();
    for (VastEvent vastEvent: VastEvent.values()) {
      eventFired.put(vastEvent, false);
    }

    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        adController.markEnded();
        fireEvent(VastEvent.complete);
        sdk.getAdService().onVideoCompleted(ad);
      }
    });

    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // A set cacheFile means the downloaded copy has already failed, so it is deleted and the
        // activity finished. Streaming failures with MEDIA_ERROR_UNKNOWN get one download attempt;
        // any other code finishes at once.
        if (cacheFile != null) {
          cacheFile.delete();
        } else {
          // Streaming video failed for some reason, trying to download it and play it from a file
          if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            Logger.warning("Problems with streaming video. Trying to download and then play the video.");
            return downloadAndPlay();
          }
        }
        Logger.error("Error while showing VAST ad");
        activity.finish();
        return true;
      }

      // Always returns true, so the player treats the error as handled and does not call the
      // completion listener. The download runs on the NETWORK thread; the video or, if the
      // download fails, the end card is shown on MAIN instead of finishing the activity.
      private boolean downloadAndPlay() {
        final File cacheDir = activity.getCacheDir();
        sdk.getScheduler().execute(TaskDispatcher.ThreadType.NETWORK, new Runnable() {
          @Override
          public void run() {
            try {
              cacheFile = FileUtils.downloadFile(cacheDir, media.getUrl(), "ColorTVTempVideoFile");
              final Uri uri = Uri.fromFile(cacheFile);
              sdk.getScheduler().execute(TaskDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                  videoView.setVideoURI(uri);
                }
              });
            } catch (Exception e) {
              Logger.error("Downloading video failed. Cannot play video ad. Go to engagement");
              sdk.getScheduler().execute(TaskDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                  adController.showEndCard();
                }
              });
            }
          }
        });
        return true;
      }
    });

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        // The timer is created before begin, which starts it and reads the video duration.
        startTimer();
        OverlayHelper.hideOverlay(activity);
        videoView.start();
        begin();
        bindClick();

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
          @Override
          public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // The poster view covers the video until the first frame renders, and only then is
            // hidden.
            if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
              posterView.setVisibility(View.GONE);
              return true;
            }
            return false;
          }
        });
      }
    });

  }

  private void startTimer() {
    countdownTimer = new ProgressTimer(videoView, 50L) {
      @Override
      public void onTick(long elapsed) {
        // Integer percent of the current position: 15000 of 60000 ms gives 25 and fires
        // firstQuartile. The checks are independent, so a tick at 80 fires every quartile not yet
        // sent, in order, and fireEvent drops repeats.
        final int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration();
        if (progress >= 25) {
          fireEvent(VastEvent.firstQuartile);
        }
        if (progress >= 50) {
          fireEvent(VastEvent.midpoint);
        }
        if (progress >= 75) {
          fireEvent(VastEvent.thirdQuartile);
        }

        adController.updateProgress((int) elapsed);
      }

      @Override
      public void onFinish() {
        adController.showEndCard();
        Logger.debug("Video timer GONG");
      }
    };
  }

  /**
   * Every wrapper gets its impression before the start event. started is set only here, so
   * isStarted stays false until the player has prepared.
   */
  private void begin() {
    if (callback != null) callback.onVideoStarted();
    for (VastWrapper wrapper : wrappers) {
      wrapper.trackImpression();
    }
    fireEvent(VastEvent.start);
    countdownTimer.start();
    showButton();
    adController.setCountdownDuration(videoView.getDuration());
    started = true;
    adController.pauseAndBlur();
  }

  private void bindClick() {
    videoView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (clickHandler != null) clickHandler.onVideoClicked();
      }
    });
  }

  public void showButton() {
    if (actionButtonView.canBeShown()) actionButtonView.setVisibility(View.VISIBLE);

  }

  public void hideButton() {
    if (actionButtonView.canBeShown()) actionButtonView.setVisibility(View.GONE);
  }

  public void setClickHandler(VideoPlacementFragment.VideoListener handler) {
    this.clickHandler = handler;
  }

  public void fireEvent(VastEvent event) {
    final Boolean wasFired = eventFired.get(event);

    // Events missing from the map, or already marked true, are skipped.
    if (wasFired != null && wasFired == false) {
      Logger.debug("Vast Event: " + event);

      for (VastWrapper wrapper : wrappers) {
        wrapper.trackEvent(event, new EventListener());
      }
      eventFired.put(event, true);
    }
  }

  public void close() {
    // Before preparation, eventFired or countdownTimer can be null. The resulting
    // NullPointerException is swallowed, and the remaining steps are skipped.
    try {
      fireEvent(VastEvent.close);
      countdownTimer.stop();
      hideButton();
    } catch (NullPointerException npe) {
    }
  }

  /**
   * Deletes the file downloaded by the streaming fallback, releases the frame retriever and drops
   * the activity reference. Before preparation there is no timer to stop.
   */
  public void release() {
    if (cacheFile != null)
      cacheFile.delete();
    if (countdownTimer != null)
      countdownTimer.stop();
    try {
      retriever.release();
    } catch (IOException ignored) {
    }
    activity = null;
  }

  public Bitmap captureFrame(){
    // The position is in milliseconds and getFrameAtTime takes microseconds: 2500 ms becomes
    // 2500000.
    return retriever.getFrameAtTime(videoView.getCurrentPosition() * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
  }

  /**
   * resume and pause need the timer that onPrepared creates.
   */
  public void resume() {
    countdownTimer.resume();
  }

  public void pause() {
    countdownTimer.pause();
  }

  public void setCallback(AdCallback callback) {
    this.callback = callback;
  }

  public boolean isStarted() {
    return started;
  }
}
