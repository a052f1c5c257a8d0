/*
 * Maps one article row of the local database to an object, with getters for its text and images.
 */
package com.callafen.wegrow.model.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Article implements Serializable {
    /**
     * The id comes from the data itself rather than being generated by the database.
     */
    @DatabaseField(id = true)
    long id;
    @DatabaseField
    String name;
    @DatabaseField
    String intro;
    @DatabaseField
    String content;
    @DatabaseField
    String path;
    @DatabaseField
    String file;
    /**
     * The whole array is Java-serialized into a single column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Media[] media;

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getContent() {
        return content;
    }

    public String getPath() {
        return path;
    }

    public String getFile() {
        return file;
    }

    public Media[] getMedia() {
        return media;
    }
}
