/*
 * Models a three-level tree: an ItemTypes with an id and title holds a list of Child entries, and
 * each Child holds a list of Attrs, each with an id, title and integer type. Each level has plain
 * getters and setters. The lists are returned as stored, so edits through a getter change the tree
 * itself, and they stay null until set.
 */
package app.cre.ru.cre.items;

import java.util.List;

/**
 * Тип объекта с подтипами (children), у каждого подтипа свой список атрибутов.
 */
public class ItemTypes {

    private long id;
    private String title;
    private List<Child> children;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Child> getChildren() {
        return children;
    }

    public void setChildren(List<Child> children) {
        this.children = children;
    }

    /**
     * Static, so a Child is created on its own and keeps no reference to an enclosing ItemTypes.
     */
    public static class Child {

        private long id;
        private String title;
        private List<Attrs> attrs;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Attrs> getAttrs() {
            return attrs;
        }

        public void setAttrs(List<Attrs> attrs) {
            this.attrs = attrs;
        }

        /**
         * type: 3 - число, 5 - дата, иначе текст.
         */
        public static class Attrs {

            private long id;
            /**
             * Starts as an empty string, while the ItemTypes and Child titles start as null.
             */
            private String title = "";
            /**
             * Defaults to 0 when never set, which falls into the text case.
             */
            private int type;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
