/*
 * Checks that AppComments.sortByRelevance ranks comments by their share of the largest mention
 * count within their own type. Because of this, the top comment of a rarely mentioned type can
 * outrank the lesser comments of a busier type.
 */
package com.melletro.safeinstall.appcrawlr;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class AppCommentsTest {

    /**
     * Gson fills AppComments straight from the JSON field names.
     */
    private static AppComments parse(String json) {
        return new Gson().fromJson(json, AppComments.class);
    }

    @Test
    public void sortByRelevancePutsTheMostMentionedOfEachTypeFirst() {
        // issues: 2 of 2 = 1.0; positive: 10 of 10 = 1.0, 5 of 10 = 0.5, 1 of 10 = 0.1
        AppComments comments = parse("{\"comments\": ["
                + "{\"type\": \"positive\", \"mentions\": 1, \"text\": \"a\"},"
                + "{\"type\": \"positive\", \"mentions\": 5, \"text\": \"b\"},"
                + "{\"type\": \"issues\", \"mentions\": 2, \"text\": \"c\"},"
                + "{\"type\": \"positive\", \"mentions\": 10, \"text\": \"d\"}]}");

        comments.sortByRelevance();

        StringBuilder order = new StringBuilder();
        for (AppComment comment : comments.getComments()) {
            order.append(comment.getText());
        }
        // c (2 mentions) ranks above b (5): it is the most mentioned of its type. The sort is
        // stable, so c stays before d.
        assertEquals("cdba", order.toString());
    }
}
