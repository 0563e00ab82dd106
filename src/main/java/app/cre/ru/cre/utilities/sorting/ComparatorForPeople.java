/*
 * Orders people by their fio string: Cyrillic-initial first, then Latin, then digit-initial, then
 * case-sensitive string order within a group.
 */
package app.cre.ru.cre.utilities.sorting;

import app.cre.ru.cre.items.ItemGamersPeople;

import java.util.Comparator;

public class ComparatorForPeople implements Comparator<ItemGamersPeople> {

    public ComparatorForPeople() {
        super();
    }

    @Override
    public int compare(ItemGamersPeople object1, ItemGamersPeople object2) {

        // fio must not be null for either argument.
        return (Sort.compareByType(object1.fio, object2.fio) != 0)
                ? Sort.compareByType(object1.fio, object2.fio) :
                (object1.fio.compareTo(object2.fio));
    }

}
