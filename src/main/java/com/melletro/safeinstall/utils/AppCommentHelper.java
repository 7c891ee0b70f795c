/*
 * Builds display text and an icon for an AppComment: getComposedComment quotes the full text and
 * bolds the first occurrence of the comment inside it, and getTypeIcon maps the type string to a
 * drawable.
 */
package com.melletro.safeinstall.utils;

import android.text.Html;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.appcrawlr.AppComment;

/**
 * Helper class for AppComment
 */
public class AppCommentHelper {

	public static CharSequence getComposedComment(AppComment appComment) {
		String fullText = appComment.getText();
		CharSequence text = fullText;
		String comment = appComment.getComment();
		if (fullText != null && comment != null) {
			int start = fullText.indexOf(comment);
			// If either text is null or the comment is not found in the full text, the plain full
			// text is returned unformatted.
			if (start != -1) {
				StringBuilder sb = new StringBuilder("<big>&#147;</big>");
				// The texts are plain, so they are escaped; escaped line breaks become <br>.
				sb.append(Html.escapeHtml(fullText.substring(0, start)));
				sb.append("<strong>").append(Html.escapeHtml(comment)).append("</strong>");
				sb.append(Html.escapeHtml(fullText.substring(start + comment.length())));
				sb.append("<big>&#148;</big>");
				text = Html.fromHtml(sb.toString().replace("&#10;", "<br>"));
			}
		}
		return text;
	}

	public static int getTypeIcon(AppComment comment) {
		int typeIcon = 0;
		switch (comment.getType()) {
			case "positive":
				typeIcon = R.drawable.ic_positive;
				break;
			case "minor pains":
				typeIcon = R.drawable.ic_minor_pains;
				break;
			case "issues":
				typeIcon = R.drawable.ic_issues;
				break;
			// Any other type string, including different capitalisation, leaves typeIcon at 0.
			default:
				break;
		}
		return typeIcon;
	}
}
