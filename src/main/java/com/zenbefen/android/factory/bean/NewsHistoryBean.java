/*
 * Holds either a column's saved audio list or one entry of that list, so an instance uses only
 * some of its fields: columnname with audio_list for a list, or audioid, cid, url and title for
 * one item.
 */
package com.zenbefen.android.factory.bean;

/**
 * A column's saved audio list (columnname, audio_list: JSON items joined by ';'), or one item of it.
 */
public class NewsHistoryBean {

    private String columnname;
    /**
     * Several JSON items joined by ';', which a reader splits on ';' and parses one at a time.
     */
    private String audio_list;
    private String audioid;
    private String cid;
    private String url;
    private String title;

    public String getColumnname() {
        return columnname;
    }

    public void setColumnname(String columnname) {
        this.columnname = columnname;
    }

    public String getAudio_list() {
        return audio_list;
    }

    public void setAudio_list(String audio_list) {
        this.audio_list = audio_list;
    }

    public String getAudioid() {
        return audioid;
    }

    public void setAudioid(String audioid) {
        this.audioid = audioid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
