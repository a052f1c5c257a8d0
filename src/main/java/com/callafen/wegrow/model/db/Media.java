package com.callafen.wegrow.model.db;

import java.io.Serializable;

/**
 * One image of a place, route or article; stored inside its owner's row.
 */
public class Media implements Serializable {
    String path;
    String file;
    String author;

    public String getPath() {
        return path;
    }

    public String getFile() {
        return file;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * The full-size image URL.
     */
    public String normal() {
        return path + file;
    }
}
