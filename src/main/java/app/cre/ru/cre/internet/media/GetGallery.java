/*
 * Loads one page of one gallery on a background thread. It reads the gallery header (id, title,
 * comment counts) into itemGallery and each entry of "list" into an ItemGallery in arrayList. It
 * then reports the code, text, page and list to a DownloadListenerPage. The public fields can be
 * read after completion; itemGallery stays null when the request fails or "data" is missing.
 */
package app.cre.ru.cre.internet.media;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemGallery;
import app.cre.ru.cre.items.ItemPhotoAndVideoDirectories;
import app.cre.ru.cre.listeners.DownloadListenerPage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGallery extends AsyncTask<Void, Void, ReturnTypeData> {
	public DownloadListenerPage listener;
	public ArrayList<ItemGallery> arrayList = new ArrayList<>();
	public ItemPhotoAndVideoDirectories itemGallery = null;
	private long id;
	private int page;
	private ReturnTypeData itemResult;

	/**
	 * numPage is echoed back in the callback so the listener can tell which page finished.
	 */
	public GetGallery(DownloadListenerPage listener, int numPage, long id) {
		this.page = numPage;
		this.id = id;
		this.listener = listener;
	}

	@Override
	protected ReturnTypeData doInBackground(Void... params) {
		// The query string joins both values; for example id 42 and page 3 give "id=42&page=3".
		itemResult = new Make().getJsonObject("GET",
				"http://api.host.example/api10/galleryPhotos",
				"id=" + id + "&page=" + page, "GET_GALLERY");

		if (itemResult.innerError == 0 && itemResult.error == 0) {
			try {

				final JSONObject dataObj = itemResult.jsonObject.getJSONObject("data");

				// The header is built before "list" is read, so a missing "list" array leaves
				// itemGallery filled but arrayList empty.
				itemGallery = new ItemPhotoAndVideoDirectories();
				itemGallery.setId(dataObj.optLong("id"));
				itemGallery.setTitle(dataObj.optString("title"));
				itemGallery.setCountComment(dataObj.optInt("comment_count"));
				itemGallery.setNewCountComment(dataObj.optInt("new_comment_count"));

				final JSONArray array = dataObj.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);

					ItemGallery itemPhoto = new ItemGallery();

					// Only the "file" field of each photo is read; other fields of ItemGallery
					// stay at their defaults.
					itemPhoto.setImage(item.optString("file"));

					arrayList.add(itemPhoto);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("GET_GALLERY", "ошибка парсинга");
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

		// A local error code wins over a server error code, and success sends code 0 with a null
		// text.
		if (listener != null) {
			if (item.innerError != 0)
				listener.finishDownloadPage(item.innerError, item.innerErrorInfo, page, arrayList);
			else if (item.error != 0)
				listener.finishDownloadPage(item.error, item.error_info, page, arrayList);
			else
				listener.finishDownloadPage(0, null, page, arrayList);
		}
	}
}
