/*
 * Base class for parsed ad-server responses. fromJson picks the subclass from the "type" string,
 * and each subclass constructor then calls parse. parse reads the shared fields, the colors and
 * the card array under the key given to the constructor, and turns every card into a ContentCard
 * through createItem. The original JSONObject stays in json and is what toString returns, so
 * changes such as removeItem must edit both the item list and that JSON. ColorState and
 * ContentCard are the nested parsed pieces.
 */
package ads.display;

import android.graphics.Color;
import android.text.TextUtils;

import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.ItemType;
import com.valvozo.android.ui.CardType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseItem {
	private final String arrayKey;
	protected JSONObject json;
	private String type;
	private String validUntil;
	private String placement;
	private ColorState backgroundColor;
	private ColorState textColor;
	private ContentCard featuredItem;
	protected List<ContentCard> items;

	public ResponseItem(JSONObject json, String arrayKey) {
		this.json = json;
		this.arrayKey = arrayKey;
	}

	/**
	 * Rejects null or empty text with IllegalStateException before JSONObject parses it; malformed
	 * text throws JSONException.
	 */
	public ResponseItem(String json, String arrayKey) throws JSONException {
		if (TextUtils.isEmpty(json)) {
			throw new IllegalStateException();
		}
		this.json = new JSONObject(json);
		this.arrayKey = arrayKey;
	}

	/**
	 * Example: "appwall" maps to DISCOVERY_CENTER and becomes an AdItem, and "recommendation"
	 * becomes a RecommendationItem. A missing type reads as an empty string, matches no case and
	 * becomes an ErrorItem.
	 */
	public static ResponseItem fromJson(JSONObject json) throws JSONException {
		ItemType type = parseItemType(json.optString("type"));
		if (type == null) {
			return new ErrorItem(json);
		} else if (type.equals(ItemType.RECOMMENDATION_CENTER)) {
			return new RecommendationItem(json);
		} else {
			return new AdItem(json);
		}
	}

	/**
	 * Returns null for any string not listed; "appwall" and "discovery" are two names for the same
	 * type.
	 */
	private static ItemType parseItemType(String type) {
		ItemType itemType = null;
		switch (type) {
			case "engagement":
				itemType = ItemType.ENGAGEMENT;
				break;
			case "interstitial":
				itemType = ItemType.INTERSTITIAL;
				break;
			case "video":
				itemType = ItemType.VIDEO;
				break;
			case "featured":
				itemType = ItemType.FEATURED;
				break;
			case "appwall":
			case "discovery":
				itemType = ItemType.DISCOVERY_CENTER;
				break;
			case "recommendation":
				itemType = ItemType.RECOMMENDATION_CENTER;
				break;
		}
		return itemType;
	}

	public abstract String getMoreUrl();

	/**
	 * Maps the stored string again on each call; null means the response type was not recognized.
	 */
	public ItemType getItemType() {
		return parseItemType(type);
	}

	public String getType() {
		return type;
	}

	public String getValidUntil() {
		return validUntil;
	}

	public String getPlacement() {
		return placement;
	}

	public List<ContentCard> getItems() {
		return items;
	}

	public ContentCard getFeaturedItem() {
		return featuredItem;
	}

	public ColorState getBackgroundColor() {
		return backgroundColor;
	}

	public ColorState getTextColor() {
		return textColor;
	}

	protected void setFeaturedItem(ContentCard featuredItem) {
		this.featuredItem = featuredItem;
	}

	protected void parseFeaturedItem(JSONObject featuredItem) throws JSONException {
		this.featuredItem = createItem(featuredItem);
	}

	/**
	 * Each shown subclass overrides this and calls it first. It runs parseColors before
	 * parseItems, and both are overridable hooks.
	 */
	protected void parse(JSONObject json) throws JSONException {
		type = json.optString("type");
		validUntil = json.optString("validUntil");
		placement = json.optString("placement");
		parseColors();
		parseItems();
	}

	protected void parseColors() {
		backgroundColor = new ColorState(json.optJSONObject("backgroundColor"));
		textColor = new ColorState(json.optJSONObject("textColor"));
	}

	/**
	 * items stays null, not empty, when the array key is absent; an element that is not an object
	 * makes getJSONObject throw.
	 */
	protected void parseItems() throws JSONException {
		JSONArray cards = json.optJSONArray(arrayKey);
		if (cards != null) {
			items = new ArrayList<>();
			for (int i = 0; i < cards.length(); i++) {
				ContentCard item = createItem(cards.getJSONObject(i));
				items.add(item);
			}
		}
	}

	/**
	 * Only cards whose "type" is the lowercase RECOMMENDATION name become RecommendedVideo.
	 * Anything else, including a missing type, becomes Ad.
	 */
	protected ContentCard createItem(JSONObject json) throws JSONException {
		if (json.optString("type").equals(CardType.RECOMMENDATION.name().toLowerCase(Locale.US))) {
			return new RecommendationItem.RecommendedVideo(json);
		}
		return new AdItem.Ad(json);
	}

	/**
	 * items must be non-null. The card is removed from the list by object equality and from the
	 * JSON array by matches.
	 */
	public void removeItem(ContentCard item) throws JSONException {
		items.remove(item);
		JSONArray cards = json.optJSONArray(arrayKey);
		if (cards != null) {
			for (int i = 0; i < cards.length(); i++) {
				if (item.matches(cards.getJSONObject(i))) {
					// Stepping i back keeps the element that shifts into the removed slot from
					// being skipped. With cards a, b, c and b matching at i = 1, i drops to 0, the
					// loop raises it to 1 and c is checked next.
					cards.remove(i--);
				}
			}
		}
	}


	@Override
	public String toString() {
		return json.toString();
	}

	public static class ColorState {
		private Integer normal;
		private Integer selected;
		private JSONObject json;

		public Integer getNormal() {
			return normal;
		}

		public Integer getSelected() {
			return selected;
		}

		public ColorState(JSONObject states) {
			json = states;
			parseColors();
		}

		/**
		 * Each state is parsed separately, so one can be a color while the other is null.
		 */
		private void parseColors() {
			if (json != null) {
				selected = parseColor(json.optJSONObject("selected"));
				normal = parseColor(json.optJSONObject("normal"));
			}
		}

		/**
		 * Needs integer "r", "g" and "b"; a missing channel logs a message and yields null instead
		 * of throwing.
		 */
		protected Integer parseColor(JSONObject color) {
			if (color != null) {
				try {
					return Color.rgb(color.getInt("r"), color.getInt("g"), color.getInt("b"));
				} catch (JSONException e) {
					Logger.debug("Unsupported color values in " + color + ". Should be r, g, b.");
					if (ColorTvSdk.isDebugMode()) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return json.toString();
		}
	}

	public static abstract class ContentCard {
		protected JSONObject json;
		private String impressionUrl;
		private ActionButton actionButton;
		private String clickTracker;
		private String typeName;
		private List<String> genres;
		private String title;
		private String description;
		private double rating;

		public ContentCard(JSONObject json) {
			this.json = json;
		}

		public abstract boolean matches(JSONObject json) throws JSONException;

		public String getImpressionUrl() {
			return impressionUrl;
		}

		public ActionButton getActionButton() {
			return actionButton;
		}

		public List<String> getGenres() {
			return genres;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public double getRating() {
			return rating;
		}

		public String getClickTracker() {
			return clickTracker;
		}

		public CardType getItemType() {
			return CardType.fromValue(typeName);
		}

		/**
		 * Absent strings read as empty and an absent rating as NaN. genres is always a non-null
		 * list, while actionButton stays null without an "actionButton" object.
		 */
		protected void parseCommon() throws JSONException {
			impressionUrl = json.optString("impressionUrl");
			clickTracker = json.optString("clickTracker");
			typeName = json.optString("type");
			title = json.optString("title");
			description = json.optString("description");
			rating = json.optDouble("rating");
			JSONArray genres = json.optJSONArray("genres");
			this.genres = new ArrayList<>();
			if (genres != null) {
				for (int j = 0; j < genres.length(); j++) {
					this.genres.add(genres.getString(j));
				}
			}
			JSONObject actionButton = json.optJSONObject("actionButton");
			if (actionButton != null) {
				this.actionButton = new ActionButton(actionButton);
			}
		}

		public JSONObject getJson() {
			return json;
		}

		@Override
		public String toString() {
			return json.toString();
		}
	}
}
