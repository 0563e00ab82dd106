/*
 * Loads one page of photo galleries or videos, or of search results within either section, on a
 * background thread. doInBackground picks the endpoint from sectionType and searchString, maps
 * each entry of the "data" array into an ItemPhotoAndVideoDirectories, and returns the raw result.
 * onPostExecute hands the error text, page and list to an AbstractListFragment, with a local error
 * winning over a server error. setListenerToNull stops that callback from reaching a fragment that
 * has gone away.
 */
package app.cre.ru.cre.internet.media;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemPhotoAndVideoDirectories;
import app.cre.ru.cre.screens.download_base.AbstractListFragment;
import app.cre.ru.cre.utilities.Transfers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhotoAndVideoDirectories extends AsyncTask<Void, Void, ReturnTypeData> {
    private AbstractListFragment listener;
    private ArrayList<ItemPhotoAndVideoDirectories> arrayList = new ArrayList<>();
    private Transfers sectionType;

    private int page;
    /**
     * A null or empty value means a plain listing; anything else switches to the search endpoint.
     */
    private String searchString;
    private ReturnTypeData itemResult;

    public GetPhotoAndVideoDirectories(AbstractListFragment listener, int numPage, Transfers type,
                                       String searchString) {
        this.page = numPage;
        this.listener = listener;
        this.sectionType = type;
        this.searchString = searchString;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        // A search sends section 3 for photos and 2 for videos. The key is URL-encoded, so "a b"
        // becomes "a%20b", for example "key=a%20b&section=3&page=1".
        if (sectionType == Transfers.Photo) {
            if (searchString != null && !searchString.equals(""))
                itemResult = new Make().getJsonObject("GET",
                        "http://api.host.example/api10/Search",
                        "key=" + Uri.encode(searchString) + "&section=3&page=" + page,
                        "SEARCH_PHOTOS");
            else
                itemResult = new Make().getJsonObject("GET",
                        "http://api.host.example/api10/galleryList", "page=" + page,
                        "GET_PHOTO_DIR");
        } else if (sectionType == Transfers.Video) {
            if (searchString != null && !searchString.equals(""))
                itemResult = new Make().getJsonObject("GET",
                        "http://api.host.example/api10/Search",
                        "key=" + Uri.encode(searchString) + "&section=2&page=" + page,
                        "SEARCH_VIDEOS");
            else
                itemResult = new Make().getJsonObject("GET",
                        "http://api.host.example/api10/videoList", "page=" + page,
                        "GET_VIDEO_LIST");
        }

        // Parsing runs only when both error codes are 0; otherwise the fragment gets an empty list
        // with the error text.
        if (itemResult.innerError == 0 && itemResult.error == 0) {
            try {
                final JSONArray array = itemResult.jsonObject.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = array.getJSONObject(i);

                    ItemPhotoAndVideoDirectories itemDirectory = new ItemPhotoAndVideoDirectories();
                    // The id arrives as a JSON string and is parsed to a long.
                    itemDirectory.setId(Long.parseLong(item.optString("id")));
                    itemDirectory.setTitle(item.optString("title"));
                    itemDirectory.setDate(item.optString("date"));
                    itemDirectory.setImage(item.optString("image"));
                    itemDirectory.setUrl(item.optString("url"));
                    // Any non-zero is_favorite counts as a favourite; a missing field reads as 0,
                    // so false.
                    itemDirectory.isFavorite = item.optInt("is_favorite") != 0;

                    // The count is set only when "size" is a non-empty string, for example "12"
                    // gives 12; otherwise the count keeps its default.
                    final String t_size = item.optString("size");
                    if (t_size != null && !t_size.isEmpty())
                        itemDirectory.setCount(Integer.parseInt(item.optString("size")));

                    // strip the YouTube prefix so only the video id remains
                    itemDirectory.setVideoId(item.optString("url"));
                    if (itemDirectory.getVideoId() != null
                            || !itemDirectory.getVideoId().isEmpty()) {
                        itemDirectory.setVideoId(itemDirectory.getVideoId().replace(
                                "http://www.youtube.com/watch?v=", ""));
                    }

                    // Each parsed entry is appended, so entries before a failing one survive a
                    // JSONException below.
                    arrayList.add(itemDirectory);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The log tag follows the section only, so parse failures from search requests are
                // logged under the same tags as plain listings.
                if (sectionType == Transfers.Photo)
                    Log.e("GET_PHOTO_DIR", "ошибка парсинга");
                else if (sectionType == Transfers.Video)
                    Log.e("GET_VIDEO_LIST", "ошибка парсинга");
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

        // The listener is null after setListenerToNull, in which case the loaded list is dropped.
        if (listener != null) {
            // A local error text wins over a server error text, and success is reported with a
            // null text.
            if (item.innerError != 0)
                listener.finishDownloadPage(item.innerErrorInfo, page, arrayList);
            else if (item.error != 0)
                listener.finishDownloadPage(item.error_info, page, arrayList);
            else
                listener.finishDownloadPage(null, page, arrayList);
        }

    }
}
