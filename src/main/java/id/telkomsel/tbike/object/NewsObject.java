/*
 * Holds one news item: id, image, date, title, description and URL, behind private fields with a
 * getter and setter for each. It can be filled through the six-argument constructor, or built
 * empty and filled with setters.
 */
package id.telkomsel.tbike.object;

public class NewsObject {
    private int newsId;

    private String newsImg;

    /**
     * This is a boxed Long, so it stays null after the no-argument constructor, and unboxing
     * getNewsDate into a long would then throw NullPointerException; newsId instead defaults to 0.
     */
    private Long newsDate;

    private String newsTitle;

    private String newsDescription;

    private String newsUrl;

    /**
     * Leaves every String field and newsDate null until the setters run.
     */
    public NewsObject() {
    }

    public NewsObject(int newsId, String newsImg, Long newsDate, String newsTitle, String newsDescription, String newsUrl) {
        this.newsId = newsId;
        this.newsImg = newsImg;
        this.newsDate = newsDate;
        this.newsTitle = newsTitle;
        this.newsDescription = newsDescription;
        this.newsUrl = newsUrl;
    }

    public Long getNewsDate() {
        return newsDate;
    }

    public String getNewsDescription() {
        return newsDescription;
    }

    public int getNewsId() {
        return newsId;
    }

    public String getNewsImg() {
        return newsImg;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsDate(Long newsDate) {
        this.newsDate = newsDate;
    }

    public void setNewsDescription(String newsDescription) {
        this.newsDescription = newsDescription;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setNewsImg(String newsImg) {
        this.newsImg = newsImg;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }
}
