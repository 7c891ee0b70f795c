/*
 * Holds one catalog comment behind read-only getters; nothing in the class assigns its fields, so
 * they keep Java's defaults until filled from outside.
 */
package com.melletro.safeinstall.appcrawlr;

import java.io.Serializable;

/**
 * One comment from the API: its type ("positive", "minor pains" or "issues"), how many users
 * mention it, the full text and the part of that text to highlight.
 */
public class AppComment implements Serializable
{
    // =============================================================================================
    // MEMBERS
    // =============================================================================================
    private String type;
    /**
     * Reads 0 when the count was never set.
     */
    private int mentions;
    private String text;
    private String comment;

    // =============================================================================================
    // GETTERS & SETTERS
    // =============================================================================================
    public String getType() {
        // Nothing here limits the value to the three type names; it is returned as it came.
        return type;
    }

    public int getMentions() {
        return mentions;
    }

    public String getText() {
        return text;
    }

    public String getComment() {
        return comment;
    }
}
