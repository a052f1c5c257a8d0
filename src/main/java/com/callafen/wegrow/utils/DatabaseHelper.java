/*
 * Creates every model table on a fresh database and, on a version change, drops them all and
 * builds them again. Both steps walk the same TABLES list, so a model added there is created and
 * upgraded alike. Any SQLException is rethrown unchecked, so a schema failure stops the caller.
 */
package com.callafen.wegrow.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callafen.wegrow.model.db.Article;
import com.callafen.wegrow.model.db.CategoryTree;
import com.callafen.wegrow.model.db.Event;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.model.db.Route;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's SQLite database: one table per downloaded model.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Tables are created and dropped in this order; a new downloaded model needs an entry here to
     * get a table.
     */
    static final Class[] TABLES = {Place.class, Route.class, Event.class, CategoryTree.class, Article.class};

    public DatabaseHelper(Context context) {
        // Raising this version makes SQLite call onUpgrade on existing installs, which discards
        // every stored row.
        super(context, "wegrow.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // Wrapped because onCreate cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class table : TABLES) {
                // The true argument ignores errors, so a table that was never created does not
                // abort the drop of the rest.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Rebuilds the now empty tables.
        onCreate(database, connectionSource);
    }
}
