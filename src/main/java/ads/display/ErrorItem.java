/*
 * Reads an error response, which fromJson builds when "type" is missing or unrecognized: the
 * shared fields plus "errorCode", 0 when absent, and "errorMessage", empty when absent.
 */
package ads.display;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorItem extends ResponseItem {
	protected String errorMessage;
	private int errorCode;

	public ErrorItem(JSONObject json) throws JSONException {
		super(json, "");
		parse(json);
	}

	@Override
	public String getMoreUrl() {
		return "";
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		super.parse(json);
		errorCode = json.optInt("errorCode");
		errorMessage = json.optString("errorMessage");
	}

}
