/*
 * Sends one request whose method, URL and body the caller chooses, then reads the "message" string
 * from the response's "data" object. onPostExecute reports an error code, a text and the caller's
 * tag to a RequestListnerJust. A local error wins over a server error, and success is reported as
 * code 0 with the message.
 */
package app.cre.ru.cre.internet.just;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJust extends AsyncTask<Void, Void, ReturnTypeData> {

	private String type;
	private String url;
	private String data;
	private String tag;
	/**
	 * Stays null if the request fails or "data" is missing, so a null text can arrive with code 0.
	 */
	private String message;
	private ReturnTypeData itemResult;
	public RequestListnerJust listener;

	public RequestJust(RequestListnerJust listenerJust, String type, String url, String tag,
					   String data) {
		this.listener = listenerJust;
		this.type = type;
		this.url = url;
		this.data = data;
		this.tag = tag;
	}

	@Override
	protected ReturnTypeData doInBackground(Void... params) {
		// The tag given to Make is fixed, while parse errors below are logged under the caller's
		// tag.
		itemResult = new Make()
				.getJsonObject(type, url, data, "GET_GALLERY");

		if (itemResult.innerError == 0 && itemResult.error == 0) {
			try {
				final JSONObject item = itemResult.jsonObject
						.getJSONObject("data");

				// optString yields an empty string when "message" is absent.
				message = item.optString("message");

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(tag, "ошибка парсинга");
			}
		}

		return itemResult;
	}

	public void setListenerToNull() {
		listener = null;
	}

	@Override
	protected void onPostExecute(ReturnTypeData item) {
		super.onPostExecute(item);

		if (listener != null) {
			if (item.innerError != 0)
				listener.queryJustResult(item.innerError, item.innerErrorInfo, tag);
			else if (item.error != 0)
				listener.queryJustResult(item.error, item.error_info, tag);
			else
				listener.queryJustResult(0, message, tag);
		}
	}
}
