/*
 * A stored tour route whose server-assigned id is its primary key, with text fields, a picture,
 * media, place codes and waypoints; the class only exposes getters, so rows are filled by ORMLite
 * or by deserialisation.
 */
package com.callafen.wegrow.model.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A route: its places are place codes, its waypoints "lat,lng" points separated by ";".
 */
@DatabaseTable
public class Route implements Serializable {
    /**
     * id = true makes this the table's key as given in the data rather than one the database
     * generates.
     */
    @DatabaseField(id = true)
    long id;
    @DatabaseField
    String code;
    @DatabaseField
    String name;
    @DatabaseField
    String content;
    @DatabaseField
    String bigThumb;
    /**
     * SERIALIZABLE keeps the whole array as one Java-serialized column, so Media must itself be
     * serializable for a save to succeed.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Media[] media;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    String[] places;
    @DatabaseField
    String waypoints;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public Media[] getMedia() {
        return media;
    }

    public String[] getPlaces() {
        return places;
    }

    public String getWaypoints() {
        return waypoints;
    }
}
