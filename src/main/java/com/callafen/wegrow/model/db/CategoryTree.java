/*
 * Maps one category row of the local database, with the id and parent code that tell main
 * categories from their children.
 */
package com.callafen.wegrow.model.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A place category; parent 0 marks a main category.
 */
@DatabaseTable
public class CategoryTree implements Serializable {
    @DatabaseField(id = true)
    long id;
    @DatabaseField(columnName = "parent")
    int parent;
    @DatabaseField
    String name;

    public long getId() {
        return id;
    }

    public int getParent() {
        return parent;
    }
}
