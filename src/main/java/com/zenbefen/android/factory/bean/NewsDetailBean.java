/*
 * Data holder for one news item of the detail API, filled by fastjson through DetailJsonUtil,
 * whose JSON keys match these snake_case fields. Every value is kept as a String, numbers and the
 * publish time in seconds included, and callers convert them where needed.
 */
package com.zenbefen.android.factory.bean;

/**
 * One news item as the detail API gives it; publish_time is in seconds.
 */
public class NewsDetailBean {

    private String id;
    private String column_id;
    private String title;
    private String brief;
    private String source;
    /**
     * Seconds as text; timestampToLong turns it into milliseconds, and null or non-digit text
     * throws there.
     */
    private String publish_time;
    /**
     * HTML that is put into the template's {content} placeholder.
     */
    private String content;
    private String content_read;
    private String voice_read;
    private String indexpic;
    /**
     * Kept as text and handed as it is to the bottom bar's comment count.
     */
    private String comment_num;
    /**
     * Added after the title in the shared text; it may be null.
     */
    private String link;
    /**
     * Video URL; it matters only when the page sets needVideoDownload and the value is not empty.
     */
    private String video;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_read() {
        return content_read;
    }

    public void setContent_read(String content_read) {
        this.content_read = content_read;
    }

    public String getVoice_read() {
        return voice_read;
    }

    public void setVoice_read(String voice_read) {
        this.voice_read = voice_read;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
