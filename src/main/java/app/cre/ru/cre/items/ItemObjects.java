/*
 * Holds a property object's fields: type1Id, type2 with type2Id, contact details, five photo slots
 * each with its own delete flag, and a list of attribute key and value pairs. Every field except
 * isMy is private behind a getter and setter. getFotoArray collects the non-empty photo paths in
 * slot order, so empty slots close up in the returned list.
 */
package app.cre.ru.cre.items;

import java.util.ArrayList;

/**
 * Объект недвижимости. Фото 1-5; deletePhotoN просит сервер удалить фото N при сохранении.
 */
public class ItemObjects {

    private long id;
    private String title = "";
    /**
     * type1Id has no matching title field, unlike type2, which keeps both a title and an id.
     */
    private long type1Id;
    private String type2 = "";
    private long type2Id;
    private String city = "";
    private String phone = "";
    private String email = "";
    private String site = "";
    /**
     * The only text field that starts as null; the others start as empty strings.
     */
    private String additionalInfo;
    private String photo = "";
    private String photo2 = "";
    private String photo3 = "";
    private String photo4 = "";
    private String photo5 = "";
    /**
     * The five delete flags default to false and are independent of the photo strings: setting a
     * flag does not clear its path.
     */
    private boolean deletePhoto;
    private boolean deletePhoto2;
    private boolean deletePhoto3;
    private boolean deletePhoto4;
    private boolean deletePhoto5;
    /**
     * An ArrayList of ItemAttrs, so entries keep insertion order and duplicate keys are allowed;
     * null until setAttrsMap is called, and the getter hands back this same list.
     */
    private ArrayList<ItemAttrs> attrsMap;

    /**
     * Public and false by default, read and written directly.
     */
    public boolean isMy = false;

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

    public long getType1Id() {
        return type1Id;
    }

    public void setType1Id(long type1Id) {
        this.type1Id = type1Id;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public long getType2Id() {
        return type2Id;
    }

    public void setType2Id(long type2Id) {
        this.type2Id = type2Id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto2() {
        return photo2;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public String getPhoto3() {
        return photo3;
    }

    public void setPhoto3(String photo3) {
        this.photo3 = photo3;
    }

    public String getPhoto4() {
        return photo4;
    }

    public void setPhoto4(String photo4) {
        this.photo4 = photo4;
    }

    public String getPhoto5() {
        return photo5;
    }

    public void setPhoto5(String photo5) {
        this.photo5 = photo5;
    }

    public boolean isDeletePhoto() {
        return deletePhoto;
    }

    public void setDeletePhoto(boolean deletePhoto) {
        this.deletePhoto = deletePhoto;
    }

    public boolean isDeletePhoto2() {
        return deletePhoto2;
    }

    public void setDeletePhoto2(boolean deletePhoto2) {
        this.deletePhoto2 = deletePhoto2;
    }

    public boolean isDeletePhoto3() {
        return deletePhoto3;
    }

    public void setDeletePhoto3(boolean deletePhoto3) {
        this.deletePhoto3 = deletePhoto3;
    }

    public boolean isDeletePhoto4() {
        return deletePhoto4;
    }

    public void setDeletePhoto4(boolean deletePhoto4) {
        this.deletePhoto4 = deletePhoto4;
    }

    public boolean isDeletePhoto5() {
        return deletePhoto5;
    }

    public void setDeletePhoto5(boolean deletePhoto5) {
        this.deletePhoto5 = deletePhoto5;
    }

    public ArrayList<ItemAttrs> getAttrsMap() {
        return attrsMap;
    }

    public void setAttrsMap(ArrayList<ItemAttrs> attrsMap) {
        this.attrsMap = attrsMap;
    }

    /**
     * Непустые фото по порядку (photo, photo2 ... photo5), для слайдера.
     */
    public ArrayList<String> getFotoArray() {
        // A fresh list on each call, so callers may change it without touching the photo fields.
        ArrayList<String> list = new ArrayList<>();
        // With photo "a", photo2 empty, photo3 "c" and the rest empty, the result is [a, c]; "c"
        // sits at index 1, so list indices do not match slot numbers.
        for (String p : new String[]{photo, photo2, photo3, photo4, photo5}) {
            // The null check matters because the setters accept null and replace the empty-string
            // defaults.
            if (p != null && !p.isEmpty()) {
                list.add(p);
            }
        }
        return list;
    }
}
