/*
 * Holds one photo's image path, which the gallery adapter passes straight to Picasso.
 */
package app.cre.ru.cre.items;

/**
 * Одна фотография галереи.
 */
public class ItemGallery {

    private String image;

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
