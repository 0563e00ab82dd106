/*
 * Sorts the three item kinds with their comparators, and each comparator first calls
 * compareByType, which ranks a string by its first character using three regex tests. Each sort
 * copies the list into an array, sorts it with Arrays.sort, and returns a new list without
 * reordering the input. Arrays.sort with a comparator is stable, so items that compare equal keep
 * their input order.
 */
package app.cre.ru.cre.utilities.sorting;

import app.cre.ru.cre.items.ItemGamersCompany;
import app.cre.ru.cre.items.ItemGamersPeople;
import app.cre.ru.cre.items.ItemObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sort {

    public static ArrayList sortListCompany(ArrayList<ItemGamersCompany> list) {
        // The array is sized to the list so toArray fills it rather than allocating another.
        ItemGamersCompany[] itemArray = new ItemGamersCompany[list.size()];
        itemArray = list.toArray(itemArray);
        Arrays.sort(itemArray, new ComparatorForCompany());
        return new ArrayList(Arrays.asList(itemArray));
    }

    public static ArrayList sortListPeople(ArrayList<ItemGamersPeople> list) {
        ItemGamersPeople[] itemArray = new ItemGamersPeople[list.size()];
        itemArray = list.toArray(itemArray);
        Arrays.sort(itemArray, new ComparatorForPeople());
        return new ArrayList(Arrays.asList(itemArray));
    }

    public static ArrayList sortObjects(ArrayList<ItemObjects> list) {
        ItemObjects[] itemArray = new ItemObjects[list.size()];
        itemArray = list.toArray(itemArray);
        Arrays.sort(itemArray, new ComparatorForObjects());
        return new ArrayList(Arrays.asList(itemArray));
    }

    /**
     * Returns -1 when object1's group ranks earlier, 1 when it ranks later, and 0 when both share
     * a group or either string starts with some other character, such as punctuation or an empty
     * string. The ranking is Cyrillic < Latin < digit: ("Мир", "Apple") gives -1, and ("7up",
     * "Мир") gives 1.
     */
    public static int compareByType(String object1, String object2) {
        if ((isRussian(object1) && (isEnglish(object2) || isDigital(object2)))
                || (isEnglish(object1) && isDigital(object2))) {
            return -1;
        } else if (isEnglish(object1) && isRussian(object2)) {
            return 1;
        } else if (isDigital(object1) && (isEnglish(object2) || isRussian(object2))) {
            return 1;
        }
        return 0;
    }

    public static boolean isRussian(String testString) {// строка начинается с русской буквы
        // Only the first character decides, because .* accepts any remainder.
        Pattern p = Pattern.compile("^[а-я|А-Я]+.*$");// + - один или более, .* - любые символы или их отсутствие
        Matcher m = p.matcher(testString);
        return m.matches();
    }

    public static boolean isEnglish(String testString) {// строка начинается с латинской буквы
        Pattern p = Pattern.compile("^[a-z|A-Z]+.*$");// + - один или более, .* - любые символы или их отсутствие
        Matcher m = p.matcher(testString);
        return m.matches();
    }

    public static boolean isDigital(String testString) {// строка начинается с цифры
        Pattern p = Pattern.compile("^\\d+.*$");// + - один или более, .* - любые символы или их отсутствие
        Matcher m = p.matcher(testString);
        return m.matches();
    }
}//END класс
