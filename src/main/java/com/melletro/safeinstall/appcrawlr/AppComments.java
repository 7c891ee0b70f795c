package com.melletro.safeinstall.appcrawlr;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Holds the comment list parsed from the comments endpoint and can reorder it in place by
 * relevance. Relevance is a comment's mention count divided by the highest count among comments of
 * the same type, so the top comment of each type scores 1.
 */
public class AppComments implements Serializable
{
    // =============================================================================================
    // MEMBERS
    // =============================================================================================
    private AppComment[] comments;

    // =============================================================================================
    // GETTERS & SETTERS
    // =============================================================================================
    public AppComment[] getComments() {
        return comments;
    }

    public void setComments(AppComment[] comments) {
        this.comments = comments;
    }

    /**
     * Example: type A with mentions 4 and 2 and type B with 10 give ratios 1.0, 0.5 and 1.0, so
     * the order becomes A(4), B(10), A(2). Ties keep their original order because Arrays.sort on
     * objects is stable. A null or empty array is left untouched.
     */
    public void sortByRelevance()
    {
        if (comments != null && comments.length != 0)
        {
            final HashMap<AppComment, Float> normalizedMentions = new HashMap<>();
            final HashMap<String, Integer> maxMentionsByType = new HashMap<>();

            // highest mention count per comment type
            for(AppComment comment : comments)
            {
                // Starting from 0 means a type seen for the first time takes its first comment's
                // count as the maximum.
                int curMentions = 0;
                String type = comment.getType();

                if (maxMentionsByType.containsKey(type))
                    curMentions = maxMentionsByType.get(type);

                maxMentionsByType.put(type, Math.max(comment.getMentions(), curMentions));
            }

            // mentions relative to the maximum of the same type
            for(AppComment comment : comments)
            {
                int maxMentions = maxMentionsByType.get(comment.getType());
                // The float cast avoids integer division; for example, 2 mentions against a
                // maximum of 4 gives 0.5, not 0.
                normalizedMentions.put(comment, (float)comment.getMentions() / maxMentions);
            }

            // The sort is in place on the array getComments returns. Comparing rhs to lhs puts
            // higher ratios, the most relevant comments, first; any NaN sorts before them.
            Arrays.sort(comments, new Comparator<AppComment>()
            {
                @Override
                public int compare(AppComment lhs, AppComment rhs)
                {
                    float lhsMentions, rhsMentions;

                    lhsMentions = normalizedMentions.get(lhs);
                    rhsMentions = normalizedMentions.get(rhs);

                    return Float.compare(rhsMentions, lhsMentions);
                }
            });
        }
    }
}
