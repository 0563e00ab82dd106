/*
 * Holds one person's profile as mostly public fields, with getters and a few setters for part of
 * them. Text fields start as empty strings, so readers get an empty string rather than null unless
 * null is assigned. deletePhoto is the only private field and is reached through its accessor
 * pair.
 */
package app.cre.ru.cre.items;

/**
 * Участник рынка (человек). sex: "1" - мужской, "0" - женский, "-1" - не указан;
 * actualCompany == 1: по компании можно отфильтровать список.
 */
public class ItemGamersPeople {

    public long id;
    public String fio = "";
    public String year = "";
    public String sex = "";
    public String company = "";
    /**
     * Defaults to 0 when never assigned, so filtering by company applies only once it is set to 1.
     */
    public int actualCompany;
    public String activityNames = "";
    public String post = "";
    public String email = "";
    public String phone = "";
    public String photo = "";
    public String descr = "";
    /**
     * Public with no accessor and false by default.
     */
    public boolean isMy = false;

    /**
     * Set and read only through setDeletePhoto and isDeletePhoto.
     */
    private boolean deletePhoto;

    public long getId() {
        return id;
    }

    public String getFio() {
        return fio;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public String getYear() {
        return year;
    }

    public String getSex() {
        return sex;
    }

    public String getCompany() {
        return company;
    }

    public int getActualCompany() {
        return actualCompany;
    }

    public String getPost() {
        return post;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isDeletePhoto() {
        return deletePhoto;
    }

    public void setDeletePhoto(boolean deletePhoto) {
        this.deletePhoto = deletePhoto;
    }
}
