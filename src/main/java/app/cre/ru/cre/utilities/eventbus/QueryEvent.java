/*
 * Immutable event message that carries a query string together with an integer number, both set
 * once in the constructor.
 */
package app.cre.ru.cre.utilities.eventbus;

public class QueryEvent {

    private String query;
    private int number;

    public QueryEvent(String query, int number){
        this.query = query;
        this.number = number;
    }

    public String getQuery() {
        return query;
    }

    public int getNumber() {
        return number;
    }
}
