/*
 * Orders objects by title: Cyrillic-initial titles first, then Latin, then digit-initial, with
 * ties broken by case-sensitive string order.
 */
package app.cre.ru.cre.utilities.sorting;

import app.cre.ru.cre.items.ItemObjects;

import java.util.Comparator;

public class ComparatorForObjects implements Comparator<ItemObjects> {

    public ComparatorForObjects() {
        super();
    }

    @Override
    public int compare(ItemObjects object1, ItemObjects object2) {

        // Case-sensitive, so "Zeta" precedes "alpha".
        return (Sort.compareByType(object1.getTitle(),object2.getTitle()) != 0)
                ? Sort.compareByType(object1.getTitle(), object2.getTitle()) :
                (object1.getTitle().compareTo(object2.getTitle()));
    }
}
