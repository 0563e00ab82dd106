/*
 * Holds one gallery or video list entry with private fields behind getters and setters, plus a
 * public isFavorite flag. image and videoId start as empty strings, title, date and url as null,
 * and the three counters as zero.
 */
package app.cre.ru.cre.items;

/**
 * Фотогалерея или видео в списке; count - число фото (у видео 0), videoId - id ролика YouTube.
 */
public class ItemPhotoAndVideoDirectories extends BaseItemModel {

    private long id;
    private String title;
    private String date;
    private String image = "";
    private String url;
    /**
     * Empty by default, so callers can test isEmpty() without a null check unless null is set.
     */
    private String videoId = "";
    /**
     * Defaults to 0, so an unset count and a count of zero look the same.
     */
    private int count;
    /**
     * Both comment counters default to 0 until their setters run.
     */
    private int countComment;
    private int newCountComment;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCountComment(int countComment) {
        this.countComment = countComment;
    }

    public int getCountComment() {
        return countComment;
    }

    public void setNewCountComment(int newCountComment) {
        this.newCountComment = newCountComment;
    }

    public int getNewCountComment() {
        return newCountComment;
    }
}
