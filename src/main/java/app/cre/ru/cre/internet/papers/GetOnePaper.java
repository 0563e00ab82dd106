/*
 * Loads the full record of a single article on a background thread and hands it to a
 * DownloadPaperListener. doInBackground chooses a view endpoint from the section type and sends
 * the article id. On success it maps the response's "data" object, including its optional
 * "see_also" array of related items, into one ItemNews. onPostExecute reports an error code, a
 * message and that item, with innerError taking precedence over error; setListenerToNull
 * suppresses the callback.
 */
package app.cre.ru.cre.internet.papers;

import android.os.AsyncTask;
import android.util.Log;

import app.cre.ru.cre.internet.base.Make;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.items.ItemNews;
import app.cre.ru.cre.listeners.DownloadPaperListener;
import app.cre.ru.cre.utilities.Transfers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOnePaper extends AsyncTask<Void, Void, ReturnTypeData> {
    private ReturnTypeData itemResult;
    private DownloadPaperListener listener;
    private long newsId;
    /**
     * Stays null when the request fails or "data" is absent, and the listener then receives null.
     */
    private ItemNews itemNews;
    private Transfers sectionType = Transfers.Default;

    public GetOnePaper(DownloadPaperListener listener, long newsId, Transfers sectionType){
        this.newsId = newsId;
        this.listener = listener;
        this.sectionType = sectionType;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {
        // Journal, Analytics and Interview/Radio have their own endpoints and tags; every other
        // section, including Main, News and Search, falls through to the news view. The query is
        // just the id, e.g. id=42.
        switch (sectionType){
            case Journal:
                itemResult = new Make().getJsonObject("GET", "http://api.newsportal.example/api10/JournalArticleView", "id=" + newsId, "GET_ONE_JOURNAL");
                break;
            case Analytics:
                itemResult = new Make().getJsonObject("GET", "http://api.newsportal.example/api10/analitView", "id=" + newsId, "GET_PAPER_ANALIT");
                break;
            case Interview:
            case Radio:
                itemResult = new Make().getJsonObject("GET", "http://api.newsportal.example/api10/interviewView", "id=" + newsId, "GET_PAPER_INTERVIEW");
                break;
            default:
                itemResult = new Make().getJsonObject("GET", "http://api.newsportal.example/api10/newsView", "id=" + newsId, "GET_PAPER");
                break;
        }


        if( itemResult.innerError == 0 && itemResult.error == 0 ) {
            try {
                // getJSONObject throws when "data" is missing, so the catch is reached before
                // itemNews is created.
                JSONObject  item = itemResult.jsonObject.getJSONObject("data");
                    itemNews = new ItemNews();
                    itemNews.setId( Long.parseLong(item.optString("id")) );
                    itemNews.setTitle(item.optString("title"));
                    itemNews.setDate(item.optString("date"));
                    itemNews.setJournalNumber(item.optString("journal_number"));
                    itemNews.setRubric(item.optString("rubric"));
                    itemNews.setRubricId(item.optLong("rubric_id"));
                    itemNews.setAuthor(item.optString("author"));
                    itemNews.setImage(item.optString("image"));
                    itemNews.setAnnouncement(item.optString("announcement"));
                    itemNews.setDescription(item.optString("description"));
                    itemNews.setUrl(item.optString("url"));
                    // Any nonzero value counts as favourite, and a missing key reads as 0, which
                    // is false.
                    itemNews.isFavorite = ( item.optInt("is_favorite") != 0 );
                    itemNews.setType(item.optInt("obj_type"));
                    itemNews.setRadioFile(item.optString("radio_file"));
                    itemNews.setRadioTime(item.optString("radio_time"));
                    itemNews.setMounth(item.optString("month"));
                    itemNews.setYear(item.optString("year"));
                    itemNews.setCountComment(item.optInt("comment_count"));
                    itemNews.setNewCountComment(item.optInt("new_comment_count"));

                    // optJSONArray returns null when the key is absent or not an array, and the
                    // related list is then never set.
                    JSONArray jsonListOthers = item.optJSONArray("see_also");
                    if(jsonListOthers != null){
                        ArrayList<ItemNews> arrayListOthers = new ArrayList<ItemNews>();
                        for(int j=0; j<jsonListOthers.length(); j++){
                            JSONObject itemOther = jsonListOthers.getJSONObject(j);
                            ItemNews cur_others = new ItemNews();
                            // Related items carry only id, title, date, journal number, rubric,
                            // author and image.
                            cur_others.setId( Long.parseLong(itemOther.optString("id")) );
                            cur_others.setTitle(itemOther.optString("title"));
                            cur_others.setDate(itemOther.optString("date"));
                            cur_others.setJournalNumber(itemOther.optString("journal_number"));
                            cur_others.setRubric(itemOther.optString("rubric"));
                            cur_others.setAuthor(itemOther.optString("author"));
                            cur_others.setImage(itemOther.optString("image"));
                            // related items take the type of the opened paper
                            cur_others.setType(item.optInt("obj_type"));
                            arrayListOthers.add(cur_others);
                        }
                        itemNews.setArrayListOthers(arrayListOthers);
                    }

            }
            catch (JSONException e){
                e.printStackTrace();
                // Only Journal gets its own tag; parse errors in the other sections are all logged
                // as GET_PAPER.
                if(sectionType == Transfers.Journal)
                    Log.e("GET_ONE_JOURNAL", "ошибка парсинга");
                else
                    Log.e("GET_PAPER", "ошибка парсинга");
            }
        }
        return itemResult;
    }

    @Override
    protected void onPostExecute(ReturnTypeData item) {
        super.onPostExecute(item);
        if( listener != null ){
            // The item is passed in every branch, and code 0 with a null message means success.
            if( item.innerError != 0 ){
                listener.finishDownloadPaper(item.innerError, item.innerErrorInfo, itemNews);
            } else{
                if( item.error != 0 ){
                    listener.finishDownloadPaper(item.error, item.error_info, itemNews);
                }
                else{
                    listener.finishDownloadPaper(0, null, itemNews);
                }
            }
        }
    }

    public void setListenerToNull() {
        listener = null;
    }
}
