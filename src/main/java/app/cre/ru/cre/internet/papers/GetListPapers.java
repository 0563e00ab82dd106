/*
 * Fetches one page of article summaries for a section on a background thread and hands them to a
 * BaseListFragment. The constructors record the section, the page number and an optional query.
 * doInBackground picks the endpoint and log tag from the section, builds the query string and
 * calls Make.getJsonObject. It turns each element of the response's "data" array into an ItemNews
 * appended to newsArrayList. onPostExecute then reports that list with the first error message
 * found, with innerError taking precedence over error.
 */
package app.cre.ru.cre.internet.papers;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemNews;
import app.cre.ru.cre.screens.download_base.BaseListFragment;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Transfers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListPapers extends AsyncTask<Void, Void, ReturnTypeData> {
    /**
     * Log tag and request tag, chosen per section in doInBackground; it stays null until then.
     */
    private String TAG_URL;
    /**
     * Filled on the background thread and handed to the listener in onPostExecute, so it may be
     * empty or partly filled when an error is reported.
     */
    public ArrayList<ItemNews> newsArrayList;
    private int numPage;
    public BaseListFragment listener;
    private ReturnTypeData itemResult;
    private Transfers sectionType;
    /**
     * Null means no extra parameters; doInBackground rewrites it in place, so afterwards it holds
     * the full query string that was sent.
     */
    private String m_params = null;
    public GetListPapers(BaseListFragment listener, int numPage, Transfers sectionType) {
        this.numPage = numPage;
        this.listener = listener;
        this.sectionType = sectionType;
        newsArrayList = new ArrayList<>();
    }

    /**
     * params is extra query text: for Search it is the raw search phrase, encoded later, and for
     * other sections it is sent as is before the page number.
     */
    public GetListPapers(BaseListFragment listener, int numPage, Transfers sectionType, String params) {
        this.numPage = numPage;
        this.listener = listener;
        this.sectionType = sectionType;
        newsArrayList = new ArrayList<>();
        m_params = params;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        String _LIST_PAPERS = "";
        // Each case sets both the tag and the endpoint; a section with no case here leaves the
        // endpoint empty and the tag null when the request is made.
        switch (sectionType) {
            case Main:
                TAG_URL = "GET_MAIN";
                _LIST_PAPERS = "http://api.newsportal.example/api10/mainList";
                break;
            case News:
                TAG_URL = "GET_NEWS";
                _LIST_PAPERS = "http://api.newsportal.example/api10/newsList";
                break;
            case Analytics:
                TAG_URL = "GET_ANALYTICS";
                _LIST_PAPERS = "http://api.newsportal.example/api10/analitList";
                break;
            case Interview:
            // Radio shares the interview list endpoint and tag.
            case Radio:
                TAG_URL = "GET_INTERVIEWS";
                _LIST_PAPERS = "http://api.newsportal.example/api10/interviewList";
                break;
            case Journal:
                TAG_URL = "GET_JOURNAL_PAPERS";
                _LIST_PAPERS = "http://api.newsportal.example/api10/JournalArticleList";
                break;
            case Favorites:
                TAG_URL = "GET_FAVORITES";
                _LIST_PAPERS = "http://api.newsportal.example/api10/FavouriteList";
                break;
            case Search:
                TAG_URL = "SEARCH_ARTICLES";
                _LIST_PAPERS = "http://api.newsportal.example/api10/Search";
                // For Search, the query is percent-encoded and wrapped as key=<query>&section=1.
                if(m_params != null)
                {
                    m_params = "key="+Uri.encode(m_params)+"&section=1";
                }
                break;
            case GamersPeople:
                TAG_URL = "GAMERS_PEOPLE_PERSON_ITEMS";
                _LIST_PAPERS = "http://api.newsportal.example/api10/PlayersPersonItems";
                break;
            case GamersCompany:
                TAG_URL = "GAMERS_PEOPLE_COMPANY_ITEMS";
                _LIST_PAPERS = "http://api.newsportal.example/api10/PlayersCompanyItems";
                break;
            case Objects:
                TAG_URL = "OBJECT_ITEMS";
                _LIST_PAPERS = "http://api.newsportal.example/api10/PlayersObjectItems";
                break;
        }
        // The page number is always appended last, after any section-specific parameters. Example:
        // a Search for "a b" on page 2 sends key=a%20b&section=1&page=2.
        if(m_params != null)
            m_params += "&page=" + numPage;
        else
            m_params = "page=" + numPage;

        // Make returns a ReturnTypeData with two error levels, innerError and error, and parsing
        // runs only when both are zero.
        itemResult = new Make().getJsonObject("GET", _LIST_PAPERS, m_params, TAG_URL);
        if( itemResult.innerError == 0 && itemResult.error == 0 ) {
            try {
                // getJSONArray throws when "data" is missing or not an array, which the catch
                // below turns into an error; the opt getters give an empty string or 0 for absent
                // fields instead of throwing.
                JSONArray jsonListPapers = itemResult.jsonObject.getJSONArray("data");
                for(int i = 0; i < jsonListPapers.length(); i++){
                    JSONObject  item = jsonListPapers.getJSONObject(i);
                    ItemNews cur_object = new ItemNews();
                    // optString accepts a numeric or a string id, so both 42 and "42" become 42L
                    // here.
                    cur_object.setId( Long.parseLong(item.optString("id")) );
                    cur_object.setTitle(item.optString("title"));
                    cur_object.setImage(item.optString("image"));
                    cur_object.setDate(item.optString("date"));
                    cur_object.setCreateTime(item.optString("create_time"));
                    cur_object.setAuthor(item.optString("author"));
                    cur_object.setJournalId(item.optString("j_number_id"));
                    cur_object.setJournalNumber(item.optString("journal_number"));
                    cur_object.setRubric(item.optString("rubric"));
                    cur_object.setRubricId(item.optLong("rubric_id"));
                    cur_object.setType(item.optInt("obj_type"));
                    cur_object.setUrl(item.optString("url"));
                    cur_object.setRadioFile(item.optString("radio_file"));
                    cur_object.setMounth(item.optString("month"));
                    cur_object.setYear(item.optString("year"));
                    // Items keep the server's order.
                    newsArrayList.add(cur_object);
                }
            }
            catch (JSONException e){
                e.printStackTrace();
                Log.e(TAG_URL, "ошибка парсинга");
                // Items parsed before the failing element remain in newsArrayList, and the generic
                // localized message set here is what onPostExecute reports.
                itemResult.error = 1;
                itemResult.error_info = ApplicationContext.getAppContext().getResources().getString(R.string.just_error);
            }
        }
        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if( listener != null ){
            // For these three sections the first page gets a blank ItemNews at index 0, even on
            // error, so a page 0 response with 10 items delivers 11 entries and real items start
            // at index 1.
            if( sectionType == Transfers.GamersCompany || sectionType == Transfers.GamersPeople || sectionType == Transfers.Objects){
                if(numPage == 0){
                    newsArrayList.add(0, new ItemNews());
                }
            }
            // The list is passed in every branch; a null message means success.
            if( item.innerError != 0 ){
                listener.finishDownloadPage(item.innerErrorInfo, numPage, newsArrayList);
            }
            else {
                if (item.error != 0) {
                    listener.finishDownloadPage(item.error_info, numPage, newsArrayList);
                }
                else {
                    listener.finishDownloadPage(null, numPage, newsArrayList);
                }
            }
        }
    }


    /**
     * Afterwards onPostExecute delivers nothing, although the request itself still completes.
     */
    public void setListenerToNull() {
        listener = null;
    }

}
