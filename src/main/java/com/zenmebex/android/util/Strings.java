/*
 * Builds the styled comment preview for a post from one packed string. Entries are separated by
 * three bars, and each starts with a prefix up to its first bar. The rest splits at two bars into
 * author and text. Authors are bold in the secondary color and text is in the body color, one
 * entry per line. A tertiary "View all N comments" line comes first when the count is higher than
 * the entries present.
 */
package com.zenmebex.android.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.zenmebex.android.data.configuration.ColorMap;

public class Strings {
    public SpannableString buildSpannableComments(String comments, int commentCount, ColorMap colors) {
        // The lookahead makes a run of four bars split before its last three, so an entry can end
        // with a single bar. An empty comments string still gives one empty entry.
        String[] entries = comments.split("\\|\\|\\|(?!\\|)");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // With commentCount 5 and 2 entries, the first line reads "View all 5 comments".
        if (commentCount > entries.length) {
            append(builder, "View all " + commentCount + " comments", colors.getColor(ColorMap.TextColor.TERTIARY));
        }
        for (String entry : entries) {
            // A newline goes before every entry except the very first output, so the header is
            // also followed by one.
            if (builder.length() > 0) {
                builder.append("\n");
            }
            // "7|Ann||Nice" drops the 7 prefix, making Ann the bold author and Nice the text,
            // shown as "Ann Nice". An entry with no bar keeps its whole text, and one with no
            // double bar has no author part.
            String text = entry.substring(entry.indexOf('|') + 1);
            int authorEnd = text.indexOf("||");
            if (authorEnd >= 0) {
                int start = builder.length();
                append(builder, text.substring(0, authorEnd), colors.getColor(ColorMap.TextColor.SECONDARY));
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                text = text.substring(authorEnd + 2);
            }
            append(builder, text, colors.getColor(ColorMap.TextColor.BODY));
        }
        return new SpannableString(builder);
    }

    /**
     * Each piece gets its own color span over exactly the characters just appended.
     */
    private void append(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
