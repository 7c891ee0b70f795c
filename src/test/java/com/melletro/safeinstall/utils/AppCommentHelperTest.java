/*
 * Checks how AppCommentHelper renders an AppComment. getComposedComment returns the text wrapped
 * by one character on each side, with the highlighted excerpt in bold, or the plain text itself
 * when the excerpt is not found. getTypeIcon gives 0 for a type it does not know.
 */
package com.melletro.safeinstall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.melletro.safeinstall.appcrawlr.AppComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCommentHelperTest {

    private static AppComment comment(String type, String text, String highlighted) {
        // The arguments are pasted into the JSON unescaped, so they must hold no quote or
        // backslash.
        return new Gson().fromJson("{\"type\": \"" + type + "\", \"text\": \"" + text + "\", \"comment\": \""
                + highlighted + "\"}", AppComment.class);
    }

    @Test
    public void highlightedPartIsBoldInsideTheQuotedText() {
        Spanned text = (Spanned) AppCommentHelper.getComposedComment(comment("positive", "Fast and never crashes.", "never crashes"));

        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals("never crashes", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // One character on each side wraps the text, so the inner text is compared without them.
        assertEquals("Fast and never crashes.", text.toString().substring(1, text.length() - 1));
    }

    @Test
    public void textWithoutTheHighlightedPartAndUnknownTypesStayPlain() {
        AppComment other = comment("neutral", "Fine.", "missing");

        // assertSame shows that the very same object comes back, not a copy, when there is nothing
        // to set in bold.
        assertSame(other.getText(), AppCommentHelper.getComposedComment(other));
        assertEquals(0, AppCommentHelper.getTypeIcon(other));
    }
}
