package com.zenbefen.android.factory.bean;

/**
 * A saved news mp3: the news id, its image, its title and the folder holding title.mp3.
 */
public class NewsMp3Bean {

    private String id;
    private String indexpic;
    private String title;
    private String path;

    public NewsMp3Bean() {
    }

    public NewsMp3Bean(String id, String indexpic, String title, String path) {
        this.id = id;
        this.indexpic = indexpic;
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
