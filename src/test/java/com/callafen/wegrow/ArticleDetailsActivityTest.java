/*
 * Robolectric tests for article details, reached both from the about screen and from HTML content
 * built in the test. Helpers read the title texts and the content rows that the activity builds
 * from the HTML. tap clicks a row and returns the address sent to the browser with ACTION_VIEW.
 * The tests check the rows' text, that link rows open their address with a scheme added when it is
 * missing, and that about slots with no article start nothing.
 */
package com.callafen.wegrow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callafen.wegrow.adapter.MainPagerAdapter;
import com.callafen.wegrow.model.db.Article;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailsActivityTest extends AppTest {

    static String text(Activity activity, int id) {
        // Trimmed so spacing around HTML text does not affect the comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** The texts of the content rows. */
    static List<String> parts(ArticleDetailsActivity_ details) {
        ViewGroup content = (ViewGroup) details.findViewById(R.id.containerDesc);
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each content row is a TextView holding either plain text or a link's text.
            parts.add(((TextView) content.getChildAt(i)).getText().toString().trim());
        }
        return parts;
    }

    /** Taps content row i and returns the address the browser is asked to open. */
    static String tap(ArticleDetailsActivity_ details, int i) {
        ((ViewGroup) details.findViewById(R.id.containerDesc)).getChildAt(i).performClick();
        // Taking the next started activity consumes it, so each tap is checked against its own
        // intent.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    static ArticleDetailsActivity_ details(String content) {
        // toJson quotes and escapes the HTML so it can be embedded in the JSON string; only name
        // and content are set.
        Article article = new Gson().fromJson("{\"name\": \"N\", \"content\": " + new Gson().toJson(content) + "}", Article.class);
        return open(ArticleDetailsActivity_.class,
                ArticleDetailsActivity_.intent(RuntimeEnvironment.getApplication()).article(article).toolbarTitle("T").get());
    }

    @Test
    public void aboutOpensAnArticleWithLinks() {
        MainActivity_ main = loadData();
        // Home cell 6 opens the about screen.
        AboutActivity_ about = fromHome(main, 6, AboutActivity_.class);
        // The intros are filled in asynchronously, so the test waits for the last one to have
        // text.
        waitFor(() -> !text(about, R.id.intro4).isEmpty());
        assertEquals(asList("A Gothic town on the Vistula, on the UNESCO list.", "The mayor and the city council.",
                        "Founded in 1233 by the Teutonic Knights.", "The raftsman, the frogs and the leaning tower."),
                asList(text(about, R.id.intro1), text(about, R.id.intro2), text(about, R.id.intro3), text(about, R.id.intro4)));
        about.findViewById(R.id.container1).performClick();
        ArticleDetailsActivity_ details = next(about, ArticleDetailsActivity_.class);
        assertEquals("The city", text(details, R.id.title));
        assertEquals("About the city", text(details, R.id.articleTitle));
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewPager);
        // The media path from the data comes back as a full address under the stub server's base.
        assertEquals(server.base() + "/media/city.png",
                ((MainPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getString("photoUrl"));
        // When content holds links the single description view is hidden and the split rows are
        // shown instead.
        assertEquals(View.GONE, details.findViewById(R.id.desc).getVisibility());
        // Rows alternate text and link, so in this slice indexes 1 and 3 of the full list are
        // links; row 0 is skipped.
        assertEquals(asList("visitor guide", ",", "city map", "and", "public transport", ". Enjoy your stay!"),
                parts(details).subList(1, 7));
        assertEquals("http://www.example.org/visit", tap(details, 1));
        assertEquals("https://example.org/map", tap(details, 3));

        // The same slots in the home screen's about page.
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 6, 0);
        // The about page in MainActivity is a fragment whose views appear only after it loads, so
        // the view may still be null.
        waitFor(() -> main.findViewById(R.id.intro4) != null && !text(main, R.id.intro4).isEmpty());
        main.findViewById(R.id.container4).performClick();
        ArticleDetailsActivity_ legends = next(main, ArticleDetailsActivity_.class);
        assertEquals("Legends", text(legends, R.id.title));
        assertEquals("Legends", text(legends, R.id.articleTitle));
    }

    @Test
    public void aboutSlotsWithoutTheirArticleOpenNothing() throws Exception {
        MainActivity_ main = loadData();
        // Deletes every stored article so that each about slot has nothing to open.
        dao(Article.class).deleteBuilder().delete();
        AboutActivity_ about = fromHome(main, 6, AboutActivity_.class);
        // Shows the same about page inside MainActivity so both screens are tapped with the empty
        // table.
        drawer(main, 6);
        for (int slot : new int[]{R.id.container1, R.id.container2, R.id.container3, R.id.container4}) {
            about.findViewById(slot).performClick();
            main.findViewById(slot).performClick();
        }
        // Null means no tap started an activity.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void contentSplitsIntoTextAndLinks() {
        ArticleDetailsActivity_ plain = details("<p>Only <b>text</b></p>");
        assertEquals("Only text", text(plain, R.id.desc));
        // Without links the rows container stays hidden and the text goes to the description view.
        assertEquals(View.GONE, plain.findViewById(R.id.containerDesc).getVisibility());

        // An empty link text shows the address; nothing after the last link adds no row.
        ArticleDetailsActivity_ links = details("See <a href=\"www.a.org\"></a> or <a class=\"x\" href=\"https://b.org/x\">B</a>");
        assertEquals(View.GONE, links.findViewById(R.id.desc).getVisibility());
        assertEquals(asList("See", "www.a.org", "or", "B"), parts(links));
        assertEquals("http://www.a.org", tap(links, 1));
        assertEquals("https://b.org/x", tap(links, 3));
    }
}
