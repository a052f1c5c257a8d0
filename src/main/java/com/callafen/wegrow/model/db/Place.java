/*
 * Maps one place row of the local guide database to an object that is only read through getters.
 * Contact fields, coordinates, category ids, images and an audio field all sit in the same row.
 * The class is Serializable, so a place can travel as an intent extra, as PlaceActivity's place
 * extra does.
 */
package com.callafen.wegrow.model.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A place of the city guide. Phone, www and email hold comma-separated values, "" when none.
 */
@DatabaseTable
public class Place implements Serializable {
    @DatabaseField(id = true)
    long id;
    /**
     * The column name is given explicitly and is the same as the field name.
     */
    @DatabaseField(columnName = "code")
    String code;
    @DatabaseField
    String name;
    @DatabaseField
    String intro;
    @DatabaseField
    String content;
    @DatabaseField
    String address;
    @DatabaseField
    String phone;
    @DatabaseField
    String www;
    @DatabaseField
    String email;
    /**
     * A boxed Double, so a place may have no coordinates; callers must check for null before
     * unboxing.
     */
    @DatabaseField
    Double lat;
    @DatabaseField
    Double lng;
    @DatabaseField
    int rating;
    /**
     * Serialized into a single column, so the database can't filter on single category ids; any
     * matching has to happen on loaded objects.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    int[] category;
    /**
     * Each place's images are stored inside its own row as one serialized array.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Media[] media;
    @DatabaseField
    String path;
    @DatabaseField
    String file;
    @DatabaseField
    String smallThumb;
    @DatabaseField
    String audiocontent;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getWww() {
        return www;
    }

    public String getEmail() {
        return email;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public int getRating() {
        return rating;
    }

    public int[] getCategory() {
        return category;
    }

    public Media[] getMedia() {
        return media;
    }

    public String getPath() {
        return path;
    }

    public String getFile() {
        return file;
    }

    public String getSmallThumb() {
        return smallThumb;
    }

    public String getAudiocontent() {
        return audiocontent;
    }
}
