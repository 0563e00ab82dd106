/*
 * Base for tasks that deliver a list result through RequestListenerJustObject. A subclass supplies
 * doInBackground and stores its list with setArrayList. onPostExecute maps the response to an
 * error code and text, or to zero and an empty string, always with the tag ONE_GAMERS_PEOPLE.
 */
package app.cre.ru.cre.internet;

import android.os.AsyncTask;

import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;

import java.util.ArrayList;

public abstract class ParentJustAsyncTask extends AsyncTask<Void, Void, ReturnTypeData> {

    private RequestListenerJustObject listener;
    private ArrayList arrayList = new ArrayList();

    public ParentJustAsyncTask(RequestListenerJustObject listenerJustObject) {
        this.listener = listenerJustObject;
    }

    /**
     * Replaces the default empty list; it must be called before the task finishes for the listener
     * to receive the new list.
     */
    public void setArrayList(ArrayList arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    protected void onPostExecute(ReturnTypeData response) {
        if (listener != null) {
            if (response.innerError != 0) {
                listener.queryJustResultObj(response.innerError, response.innerErrorInfo, arrayList, "ONE_GAMERS_PEOPLE");
            } else {
                if (response.error != 0) {
                    listener.queryJustResultObj(response.error, response.error_info, arrayList, "ONE_GAMERS_PEOPLE");
                } else {
                    listener.queryJustResultObj(0, "", arrayList, "ONE_GAMERS_PEOPLE");
                }
            }
            // super.onPostExecute runs only when a listener is set.
            super.onPostExecute(response);
        }
    }
}
