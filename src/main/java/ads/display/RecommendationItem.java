/*
 * Parses a recommendation response: the shared fields and the "recommendations" card array, plus a
 * more-content URL, display format, auto-play settings, favorite-button colors and an optional
 * "featuredContent" card. Cards typed as recommendations become RecommendedVideo objects, which
 * read video identifiers, counts and URLs from their JSON.
 */
package ads.display;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationItem extends ResponseItem {
	private String moreContentUrl;
	private String format;
	private ColorState favoriteBackground;
	private ColorState favoriteText;
	private int autoPlayDuration;
	private boolean autoPlayEnabled;

	public enum RecommendationFormat {
		NORMAL, SIMPLE
	}

	public RecommendationItem(JSONObject json) throws JSONException {
		super(json, "recommendations");
		parse(json);
	}

	public RecommendationItem(String json) throws JSONException {
		super(json, "recommendations");
		parse(this.json);
	}

	@Override
	public String getMoreUrl() {
		return moreContentUrl;
	}

	/**
	 * Upper-cases the stored string, so "simple" gives SIMPLE and a missing key gives NORMAL
	 * through the lowercase default. Any other value makes valueOf throw IllegalArgumentException.
	 */
	public RecommendationFormat getFormat() {
		return RecommendationFormat.valueOf(format.toUpperCase(Locale.US));
	}

	public ColorState getFavoriteBackground() {
		return favoriteBackground;
	}

	public ColorState getFavoriteText() {
		return favoriteText;
	}

	public int getAutoPlayDuration() {
		return autoPlayDuration;
	}

	public boolean isAutoPlayEnabled() {
		return autoPlayEnabled;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		super.parse(json);
		moreContentUrl = json.optString("moreConentUrl");
		format = json.optString("format", RecommendationFormat.NORMAL.toString().toLowerCase());
		autoPlayDuration = json.optInt("autoPlayDuration");
		autoPlayEnabled = json.optBoolean("autoPlayEnabled");
		JSONObject featuredItem = json.optJSONObject("featuredContent");
		if (featuredItem != null) {
			super.parseFeaturedItem(featuredItem);
		}
	}

	/**
	 * The base parse calls this in place of the base version, so getBackgroundColor and
	 * getTextColor stay null for this class. Without "favoriteButton", both favorite colors stay
	 * null too.
	 */
	@Override
	protected void parseColors() {
		JSONObject favoriteButton = json.optJSONObject("favoriteButton");
		if (favoriteButton != null) {
			favoriteBackground = new ColorState(favoriteButton.optJSONObject("backgroundColor"));
			favoriteText = new ColorState(favoriteButton.optJSONObject("textColor"));
		}
	}

	public static class RecommendedVideo extends ResponseItem.ContentCard {
		private int videoId;
		private String partnerVideoId;
		private int views;
		private String partnerId;
		private int durationInMinutes;
		private String url;
		private String thumbnailUrl;
		private String previewUrl;
		private String logoUrl;
		private String favoriteUrl;
		private double publishTimestampMillis;

		/**
		 * parseFields runs the shared card parsing before it reads the video fields.
		 */
		public RecommendedVideo(JSONObject json) throws JSONException {
			super(json);
			parseFields(json);
		}

		public String getPartnerVideoId() {
			return partnerVideoId;
		}

		public int getViews() {
			return views;
		}

		public int getDurationInMinutes() {
			return durationInMinutes;
		}

		public String getUrl() {
			return url;
		}

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public String getPreviewUrl() {
			return previewUrl;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public String getFavoriteUrl() {
			return favoriteUrl;
		}

		/**
		 * Identifies a card by "videoId"; getInt throws when the card lacks that key or the value
		 * is not numeric.
		 */
		@Override
		public boolean matches(JSONObject json) throws JSONException {
			return videoId == json.getInt("videoId");
		}

		private void parseFields(JSONObject json) throws JSONException {
			super.parseCommon();
			videoId = json.optInt("videoId");
			partnerVideoId = json.optString("partnerVideoId");
			// Absent views read as -1, absent videoId and duration as 0, and an absent timestamp
			// as NaN.
			views = json.optInt("views", -1);
			partnerId = json.optString("partnerId");
			durationInMinutes = json.optInt("durationInMinutes");
			url = json.optString("url");
			thumbnailUrl = json.optString("thumbnailUrl");
			previewUrl = json.optString("previewUrl");
			logoUrl = json.optString("logoUrl");
			favoriteUrl = json.optString("favoriteUrl");
			publishTimestampMillis = json.optDouble("publishTimestampMillis");
		}
	}
}
