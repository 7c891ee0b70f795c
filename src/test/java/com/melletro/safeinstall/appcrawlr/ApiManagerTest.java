/*
 * Runs ApiManager's catalog calls under a PhoneHost rule and checks both outcomes. A known package
 * yields the parsed object through onResponse. An unknown one yields a VolleyError through
 * onError, carrying the HTTP status. Each call answers asynchronously, so every test fires both
 * requests and then idles until each Answer has been called back.
 */
package com.melletro.safeinstall.appcrawlr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.volley.VolleyError;
import com.melletro.safeinstall.PhoneHost;
import com.melletro.safeinstall.main.MainApplication_;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Rule
    public final PhoneHost mHost = new PhoneHost();

    private ApiManager mApiManager;

    @Before
    public void setUp() throws Exception {
        // The manager comes from the application singleton, so the test uses the same instance the
        // app does.
        mApiManager = MainApplication_.getInstance().getAppCrawlrApiManager();
    }

    @Test
    public void basicInfoComesFromTheCatalogAtConfigsAddress() throws Exception {
        Answer<AppBasicInfo> notes = new Answer<>();
        Answer<AppBasicInfo> unknown = new Answer<>();
        mApiManager.getAppBasicInfo("com.example.notes", notes);
        mApiManager.getAppBasicInfo("com.example.unknown", unknown);
        // Waits until both callbacks have run; asserting earlier would see null fields.
        PhoneHost.idleUntil(() -> notes.done() && unknown.done());

        assertEquals("Notes", notes.response.getName());
        assertEquals(4.57f, notes.response.getRating().getScore(), 0f);
        // The icon address comes back absolute, built from the catalog's address and base path.
        assertEquals("http://catalog.example/appcrawlr-api/icons/app.png", notes.response.getIcon());
        assertNull(notes.error);
        // A package the catalog lacks fails with 404, and the error reaches onError with the
        // network response attached.
        assertEquals(404, unknown.error.networkResponse.statusCode);
    }

    @Test
    public void commentsComeFromTheCatalog() throws Exception {
        Answer<AppComments> notes = new Answer<>();
        Answer<AppComments> unknown = new Answer<>();
        mApiManager.getAppComments("com.example.notes", notes);
        mApiManager.getAppComments("com.example.unknown", unknown);
        PhoneHost.idleUntil(() -> notes.done() && unknown.done());

        AppComment first = notes.response.getComments()[0];
        assertEquals(7, notes.response.getComments().length);
        assertEquals("positive", first.getType());
        assertEquals(12, first.getMentions());
        assertEquals("Syncs fast and never lost a note.", first.getText());
        // getComment holds the highlighted excerpt of getText, which AppCommentHelper later sets
        // in bold.
        assertEquals("never lost a note", first.getComment());
        assertNotNull(unknown.error);
    }

    /**
     * Records whichever callback arrives. done() turns true after either one, so a failed request
     * still ends the wait.
     */
    private static class Answer<T> implements ApiCallback<T> {
        T response;
        VolleyError error;

        @Override
        public void onResponse(T response) {
            this.response = response;
        }

        @Override
        public void onError(VolleyError error) {
            this.error = error;
        }

        boolean done() {
            return response != null || error != null;
        }
    }
}
