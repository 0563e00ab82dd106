/*
 * Orders companies by title: Cyrillic-initial titles first, then Latin, then digit-initial, with
 * ties broken by case-insensitive alphabetical order.
 */
package app.cre.ru.cre.utilities.sorting;

import app.cre.ru.cre.items.ItemGamersCompany;

import java.util.Comparator;

public class ComparatorForCompany implements Comparator<ItemGamersCompany> {

    public ComparatorForCompany() {
        super();
    }

    @Override
    public int compare(ItemGamersCompany object1, ItemGamersCompany object2) {

        // Titles must be non-null; lowercasing puts "apple" before "Banana".
        return (Sort.compareByType(object1.title, object2.title) != 0)
                ? Sort.compareByType(object1.title, object2.title) :
                (object1.title.toLowerCase().compareTo(object2.title.toLowerCase()));
    }
}
