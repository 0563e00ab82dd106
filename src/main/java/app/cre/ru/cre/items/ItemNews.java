/*
 * Holds one feed item's fields with plain getters and setters, plus a list of related items of the
 * same class. The type is kept as the raw integer, so setType takes an int while getType returns a
 * Transfers value. createTime and journalId have setters but no getters. image, announcement, url,
 * journalNumber and rubric start as empty strings, while the other text fields start as null;
 * isFavorite is the only public field.
 */
package app.cre.ru.cre.items;

import app.cre.ru.cre.utilities.Transfers;

import java.util.ArrayList;

/**
 * Материал ленты (новость, статья, номер журнала, видео); arrayListOthers - "см. также".
 */
public class ItemNews extends BaseItemModel {

    private long id;
    private String title;
    private String date;
    /**
     * Written by setCreateTime; this class has no getter for it.
     */
    private String createTime;
    private String author;
    private String image = "";
    private String announcement = "";
    private String description;
    private String url = "";
    /**
     * Written by setJournalId; this class has no getter for it.
     */
    private String journalId;
    private String journalNumber = "";
    private String mounth;
    private String year;
    private String rubric = "";
    private long rubricId;
    private String radioFile;
    private String radioTime;
    /**
     * Both comment counters default to 0 until their setters are called.
     */
    private int countComment;
    private int newCountComment;
    /**
     * Null until setArrayListOthers is called; the getter returns the stored list itself, so
     * changes made through it change this item.
     */
    private ArrayList<ItemNews> arrayListOthers;
    /**
     * Defaults to 0 if setType is never called, and that 0 is what getType then passes to
     * Transfers.getEnumById.
     */
    private int type;

    /**
     * Public and false by default, read and written directly.
     */
    public boolean isFavorite = false;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJournalId(String journalId) {
        this.journalId = journalId;
    }

    public String getJournalNumber() {
        return journalNumber;
    }

    public void setJournalNumber(String journalNumber) {
        this.journalNumber = journalNumber;
    }

    public String getMounth() {
        return mounth;
    }

    public void setMounth(String mounth) {
        this.mounth = mounth;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getRubric() {
        return rubric;
    }

    public void setRubric(String rubric) {
        this.rubric = rubric;
    }

    public long getRubricId() {
        return rubricId;
    }

    public void setRubricId(long rubricId) {
        this.rubricId = rubricId;
    }

    public void setRadioFile(String radioFile) {
        this.radioFile = radioFile;
    }

    public String getRadioFile() {
        return radioFile;
    }

    public void setRadioTime(String radioTime) {
        this.radioTime = radioTime;
    }

    public String getRadioTime() {
        return radioTime;
    }

    public int getCountComment() {
        return countComment;
    }

    public void setCountComment(int countComment) {
        this.countComment = countComment;
    }

    public int getNewCountComment() {
        return newCountComment;
    }

    public void setNewCountComment(int newCountComment) {
        this.newCountComment = newCountComment;
    }

    public ArrayList<ItemNews> getArrayListOthers() {
        return arrayListOthers;
    }

    public void setArrayListOthers(ArrayList<ItemNews> arrayListOthers) {
        this.arrayListOthers = arrayListOthers;
    }

    /**
     * Stores the integer as given with no range check; it is only mapped in getType.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * type is the server's obj_type, mapped to Transfers on every read.
     */
    public Transfers getType() {
        return Transfers.getEnumById(type);
    }
}
