package com.callafen.wegrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.callafen.wegrow.model.db.Article;
import com.callafen.wegrow.model.db.CategoryTree;
import com.callafen.wegrow.model.db.Event;
import com.callafen.wegrow.model.db.Place;
import com.callafen.wegrow.model.db.Route;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class LoaderActivityTest extends AppTest {

    @Test
    public void firstRunStoresTheDataAndOpensTheHomeScreen() throws Exception {
        Locale.setDefault(Locale.UK);
        LoaderActivity_ loader = launch();
        assertEquals("100%", ((TextView) loader.findViewById(R.id.progress)).getText().toString());
        assertEquals("Old Town Hall", dao(Place.class).queryForId(101L).getName());
        assertTrue(dao(Route.class).countOf() > 1);
        assertTrue(dao(Event.class).countOf() > 1);
        assertTrue(dao(CategoryTree.class).countOf() > 1);
        assertTrue(dao(Article.class).countOf() > 3);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        assertEquals(1f, prefs.getFloat("dataVersion", 0), 0);
        assertEquals("GB", prefs.getString("lastLang", ""));
        answer(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertTrue(loader.isFinishing());
        next(loader, MainActivity_.class);
    }
}
