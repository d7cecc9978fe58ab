/*
 * Parses an ad response. The base class reads type, placement, colors and the "ads" card array,
 * then this class adds skip, auto-close and more-ads settings and an optional "featuredAd" card.
 * Cards become Ad objects that hold the ad's identifiers, URLs, price, screenshots and VAST
 * responses. Featured ads and VAST responses set later are also written into the backing JSON, so
 * parsing the toString output again restores them.
 */
package ads.display;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends ResponseItem {
	private String moreAdsUrl;
	private int secondsToSkip;
	private int autoCloseDuration;
	private boolean autoCloseVisible;

	/**
	 * parse runs here, after super has stored the JSON, rather than in the base constructor. Both
	 * constructors pass this.json, which for the String form is the object the base class parsed.
	 */
	public AdItem(JSONObject json) throws JSONException {
		super(json, "ads");
		parse(this.json);
	}

	public AdItem(String json) throws JSONException {
		super(json, "ads");
		parse(this.json);
	}

	@Override
	public String getMoreUrl() {
		return moreAdsUrl;
	}

	/**
	 * Requires exactly one card, and it must be an Ad. items is null when the "ads" array is
	 * absent, which also throws here.
	 */
	public Ad getAd() {
		if (items == null || items.size() > 1 || items.isEmpty()) {
			throw new IllegalStateException("Response contains wrong number of items");
		}
		if (!(items.get(0) instanceof Ad)) {
			throw new IllegalStateException("Item isn't an ad");
		}
		return (Ad) items.get(0);
	}

	public int getSecondsToSkip() {
		return secondsToSkip;
	}

	public int getAutoCloseDuration() {
		return autoCloseDuration;
	}

	public boolean isAutoCloseVisible() {
		return autoCloseVisible;
	}

	/**
	 * Writes the card's JSON under "featuredAd", the key parse reads, and keeps the given Ad
	 * object itself as the featured item instead of parsing a new one.
	 */
	public void setFeaturedAd(Ad item) throws JSONException {
		json.put("featuredAd", item.getJson());
		super.setFeaturedItem(item);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		super.parse(json);
		// A missing key leaves moreAdsUrl null; the numeric settings default to 0 and auto-close
		// visibility to false.
		moreAdsUrl = json.optString("moreAdsUrl", null);
		secondsToSkip = json.optInt("secondsToSkip", 0);
		autoCloseDuration = json.optInt("autoCloseDuration", 0);
		autoCloseVisible = json.optBoolean("autoCloseVisible", false);

		JSONObject featuredItem = json.optJSONObject("featuredAd");
		if (featuredItem != null) {
			super.parseFeaturedItem(featuredItem);
		}
	}

	public static class Ad extends ResponseItem.ContentCard {
		private String adId;
		private String advertiserId;
		private String campaignId;
		private String bundleId;
		private String backgroundUrl;
		private String iconUrl;
		private String clickUrl;
		private String markupUrl;
		private String pollingUrl;
		private String clickFallbackUrl;
		private String price;
		private String currencyType;
		private String currencyAmount;
		private int reviews;
		private List<String> screenshots;
		private List<String> vastResponses;

		/**
		 * super stores the JSON before parseCommon reads it; parseCommon fills the shared card
		 * fields first, then the ad fields.
		 */
		public Ad(JSONObject json) throws JSONException {
			super(json);
			parseCommon();
		}

		public String getAdvertiserId() {
			return advertiserId;
		}

		public String getCampaignId() {
			return campaignId;
		}

		public String getBundleId() {
			return bundleId;
		}

		/**
		 * The full-screen picture of an engagement ad, its background.
		 */
		public String getImageUrl() {
			return backgroundUrl;
		}

		public String getBackgroundUrl() {
			return backgroundUrl;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getPrice() {
			return price;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public String getPollingUrl() {
			return pollingUrl;
		}

		public String getCurrencyAmount() {
			return currencyAmount;
		}

		public String getCurrencyType() {
			return currencyType;
		}

		public String getMarkupUrl() {
			return markupUrl;
		}

		public String getClickFallbackUrl() {
			return clickFallbackUrl;
		}

		public int getReviews() {
			return reviews;
		}

		public List<String> getScreenshots() {
			return screenshots;
		}

		public List<String> getVastResponses() {
			return vastResponses;
		}

		/**
		 * Compares this ad's "id" with the card's; getString throws JSONException when the card
		 * has no "id".
		 */
		@Override
		public boolean matches(JSONObject json) throws JSONException {
			return adId.equals(json.getString("id"));
		}

		/**
		 * responses must not be null, because saving iterates over it. The list is also stored
		 * under "vast_responses", where parseCommon reads it back.
		 */
		public void setVastResponses(List<String> responses) {
			vastResponses = responses;
			saveVastResponses();
		}

		private void saveVastResponses() {
			try {
				JSONArray array = new JSONArray();
				for (String response : vastResponses) {
					array.put(response);
				}
				json.put("vast_responses", array);
			} catch (JSONException e) {
			}
		}

		@Override
		protected void parseCommon() throws JSONException {
			super.parseCommon();
			adId = json.optString("id");
			advertiserId = json.optString("aid");
			campaignId = json.optString("cid");
			bundleId = json.optString("bundle");
			iconUrl = json.optString("iconUrl");
			backgroundUrl = json.optString("backgroundUrl");
			price = json.optString("price");
			// Absent reviews read as -1; absent string keys read as empty strings.
			reviews = json.optInt("reviews", -1);
			clickUrl = json.optString("clickUrl");
			pollingUrl = json.optString("pollingUrl");
			currencyAmount = json.optString("currencyAmount");
			currencyType = json.optString("currencyType");
			markupUrl = json.optString("markupUrl");
			clickFallbackUrl = json.optString("clickFallback");

			// screenshots and vastResponses are always non-null lists, empty when their arrays are
			// absent.
			JSONArray screenshots = json.optJSONArray("screenshots");
			this.screenshots = new ArrayList<>();
			if (screenshots != null) {
				for (int j = 0; j < screenshots.length(); j++) {
					this.screenshots.add(screenshots.getString(j));
				}
			}

			JSONArray responses = json.optJSONArray("vast_responses");
			vastResponses = new ArrayList<>();
			if (responses != null) {
				for (int i = 0; i < responses.length(); i++) {
					vastResponses.add(responses.getString(i));
				}
			}
		}
	}
}
