/*
 * Holds one app's catalog entry (name, icon address and a nested rating) behind read-only getters.
 * Nothing in the class assigns the fields, so each stays null, or 0 for the score, until it is
 * filled from outside.
 */
package com.melletro.safeinstall.appcrawlr;

import java.io.Serializable;

/**
 * An app's basic info as the API returns it: name, icon URL and rating. A score of 0 means the
 * catalog has no rating data for the app.
 */
public class AppBasicInfo implements Serializable
{
    // =============================================================================================
    // MEMBERS
    // =============================================================================================
    private String name;
    private String icon;
    /**
     * Rating must be Serializable too, because Java serialization writes this field along with the
     * object; a non-null rating of a non-serializable type would throw NotSerializableException.
     */
    private Rating rating;

    // =============================================================================================
    // GETTERS & SETTERS
    // =============================================================================================
    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public Rating getRating() {
        return rating;
    }

    // =============================================================================================
    // STATIC CLASS: Rating
    // =============================================================================================
    public static class Rating implements Serializable
    {
        /**
         * A float defaults to 0, so a score that was never set reads the same as the "no rating
         * data" case.
         */
        private float score;

        public float getScore() {
            return score;
        }
    }
}
