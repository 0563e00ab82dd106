/*
 * Fetches the journal list from the server on a background thread and hands it to a list fragment
 * on the main thread. doInBackground turns each entry of the response's "data" array into an
 * ItemJournals in newsArrayList and returns the raw result. onPostExecute then reports that list
 * with an error text, where a local (inner) error wins over a server error. setListenerToNull
 * detaches the fragment so no callback reaches it.
 */
package app.cre.ru.cre.internet.journal;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemJournals;
import app.cre.ru.cre.screens.download_base.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJournals extends AsyncTask<Void, Void, ReturnTypeData> {
	public BaseListFragment listener;
	public ArrayList<ItemJournals> newsArrayList = new ArrayList<>();

	private ReturnTypeData itemResult;

	public GetJournals(BaseListFragment listener) {
		this.listener = listener;
	}

	@Override
	protected ReturnTypeData doInBackground(Void... params) {
		itemResult = new Make().getJsonObject("GET",
				"http://api.host.example/api10/journalList", null,
				"GET_JOURNALS");

		// Parsing runs only when both the local and the server error codes are 0, so on any error
		// the list handed over is empty.
		if (itemResult.innerError == 0 && itemResult.error == 0) {
			try {
				final JSONArray array = itemResult.jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);

					ItemJournals itemJournals = new ItemJournals();
					itemJournals.id = item.optLong("id");
					itemJournals.number = item.optString("number");
					itemJournals.mounth = item.optString("month");
					itemJournals.year = item.optString("year");

					itemJournals.image = item.optString("image");

					newsArrayList.add(itemJournals);
				}
			} catch (JSONException e) {
				// Entries parsed before the failing one stay in newsArrayList, and the result
				// still carries no error, so the fragment gets a partial list reported as success.
				e.printStackTrace();
				Log.e("GET_JOURNALS", "ошибка парсинга");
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

		// The listener is null here once setListenerToNull has been called, for example after the
		// fragment is gone.
		if (listener != null) {
			// The page argument is always 0 for this list.
			if (item.innerError != 0)
				listener.finishDownloadPage(item.innerErrorInfo, 0, newsArrayList);
			else if (item.error != 0)
				listener.finishDownloadPage(item.error_info, 0, newsArrayList);
			else
				listener.finishDownloadPage(null, 0, newsArrayList);
		}

	}
}
