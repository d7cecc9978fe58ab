/*
 * Wraps one action-button JSON object and reads its action type, colors, text and position from it
 * on every call, without caching. Missing keys are handled inside each method: type checks return
 * false, colors fall back to fixed values, text to empty and positions to zero before pixel
 * conversion. The setters write back into the same object.
 */
package ads.display;

import android.graphics.Color;

import com.valvozo.android.ColorTvSdk;

import org.json.JSONException;
import org.json.JSONObject;

public  class ActionButton {
	private JSONObject json;

	/**
	 * An empty object makes every type check false and every getter return its fallback.
	 */
	public ActionButton() {
		json = new JSONObject();
	}

	public ActionButton(JSONObject json) {
		this.json = json;
	}

	/**
	 * A missing "actionType" makes getString throw, which is caught, so the result stays false.
	 */
	public boolean isEmailAction() {
		boolean result = false;
		try {
			result = json.getString("actionType").equals("CLICK_TO_EMAIL");
		} catch (JSONException e) {
		}
		return result;
	}

	public boolean isSmsAction() {
		boolean result = false;
		try {
			result = json.getString("actionType").equals("CLICK_TO_SMS");
		} catch (JSONException e) {
		}
		return result;
	}

	public boolean isCallAction() {
		boolean result = false;
		try {
			result = json.getString("actionType").equals("CLICK_TO_CALL");
		} catch (JSONException e) {
		}
		return result;
	}

	public boolean isAppStoreAction() {
		boolean result = false;
		try {
			result = json.getString("actionType").equals("CLICK_TO_APPSTORE");
		} catch (JSONException e) {
		}
		return result;
	}

	public int getBackgroundColor() {
		int color;
		try {
			// All three channels must be present; if any one is missing, the whole color takes the
			// fallback below.
			color = Color.rgb(json.getInt("backgroundRed"), json.getInt("backgroundGreen"), json.getInt("backgroundBlue"));
		} catch (JSONException e) {
			if (ColorTvSdk.isDebugMode()) {
				e.printStackTrace();
			}
			color = Color.parseColor("#40ad39");
		}
		return color;
	}

	public int getTextColor() {
		int color;
		try {
			color = Color.rgb(json.getInt("textRed"), json.getInt("textGreen"), json.getInt("textBlue"));
		} catch (JSONException e) {
			if (ColorTvSdk.isDebugMode()) {
				e.printStackTrace();
			}
			color = Color.parseColor("#FFFFFF");
		}
		return color;
	}

	public String getText() {
		return json.optString("text", "");
	}

	/**
	 * The stored value goes through DimensionUtils.toPixels, so after setXPosition(x) this returns
	 * toPixels(x), not x.
	 */
	public int getXPosition() {
		return DimensionUtils.toPixels(json.optInt("xPosition", 0));
	}

	public int getYPosition() {
		return DimensionUtils.toPixels(json.optInt("yPosition", 0));
	}

	public void setXPosition(int x) {
		try {
			json.put("xPosition", x);
		} catch (JSONException e) {
			if (ColorTvSdk.isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	public void setYPosition(int y) {
		try {
			json.put("yPosition", y);
		} catch (JSONException e) {
			if (ColorTvSdk.isDebugMode()) {
				e.printStackTrace();
			}
		}
	}
}
