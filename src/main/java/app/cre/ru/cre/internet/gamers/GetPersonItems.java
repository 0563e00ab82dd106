/*
 * Background task built on ParentJustAsyncTask that stores a person id next to the listener handed
 * to the parent. Its doInBackground returns null without making any request.
 */
package app.cre.ru.cre.internet.gamers;

import app.cre.ru.cre.internet.ParentJustAsyncTask;
import app.cre.ru.cre.internet.base.ReturnTypeData;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;

public class GetPersonItems extends ParentJustAsyncTask {

    private ReturnTypeData response;
    private int idPerson;

    public GetPersonItems(RequestListenerJustObject listener, int idPerson) {
        super(listener);
        this.idPerson = idPerson;
    }

    @Override
    protected ReturnTypeData doInBackground(Void... params) {

        return null;
    }
}
