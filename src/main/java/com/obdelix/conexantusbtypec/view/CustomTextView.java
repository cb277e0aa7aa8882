/*
 * Rewraps the view's own text with explicit line breaks so that each line fits the width inside
 * the padding, putting a hyphen at a break between two letters. onMeasure runs autoSplitText only
 * when the view already has a nonzero size and the flag set by setAutoSplit is on. autoSplitText
 * builds the wrapped string, and copySpansShifted carries any spans over to it. The result
 * replaces the text before measuring, so a later pass rewraps text that already holds inserted
 * breaks.
 */
package com.obdelix.conexantusbtypec.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.BaseTextView;

public class CustomTextView extends BaseTextView {
    /**
     * Defaults to true. Turning it off stops further rewrapping but leaves text that has already
     * been wrapped unchanged.
     */
    private boolean mEnabled = true;

    public CustomTextView(Context context) {
        super(context, null);
    }

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Hard-wraps each line to the available width, hyphenating when the break falls between two letters.
    private CharSequence autoSplitText(TextView textView) {
        CharSequence text = textView.getText();
        String charSequence = text.toString();
        Paint paint = textView.getPaint();
        // Usable width in pixels, excluding the left and right padding.
        float width = ((float) textView.getWidth()) - (((float) textView.getPaddingLeft()) + ((float) textView.getPaddingRight()));
        // '\r' is dropped so that only '\n' separates the source lines. split also drops trailing
        // empty lines, so "a\n" yields just ["a"].
        String[] split = charSequence.replaceAll("\r", "").split("\n");
        StringBuilder sb = new StringBuilder();
        for (String str : split) {
            float measureText = paint.measureText(str);
            float lineWidth = 0.0f;
            // A line that fits is copied whole. Only overlong lines are measured character by
            // character.
            if (measureText <= width) {
                sb.append(str);
            } else {
                int i = 0;
                while (i != str.length()) {
                    char charAt = str.charAt(i);
                    lineWidth += paint.measureText(String.valueOf(charAt));
                    // The first character of a line is always kept, even if it alone is too wide.
                    if (lineWidth <= width || sb.length() == 0 || sb.charAt(sb.length() - 1) == '\n') {
                        sb.append(charAt);
                    } else {
                        // Hyphenation needs the two characters before the overflowing one to fall
                        // in the char range 'A' to 'z', and needs the current output line to be
                        // longer than one character. Otherwise a plain break is inserted, and i--
                        // makes the same character start the next line.
                        int beforePrevious = i - 2;
                        if (beforePrevious < 0 || sb.length() < 2 || sb.charAt(sb.length() - 2) == '\n' || str.charAt(i - 1) < 'A' || str.charAt(i - 1) > 'z' || str.charAt(beforePrevious) < 'A' || str.charAt(beforePrevious) > 'z') {
                            sb.append("\n");
                            i--;
                        } else {
                            // Example: width fits three chars and the line is "abcdef". At 'd'
                            // (i=3) the 'c' is removed, "-\n" is added and i goes back to 2, so
                            // 'c' is emitted again. Continuing gives "ab-\ncd-\nef".
                            sb.deleteCharAt(sb.length() - 1);
                            sb.append("-\n");
                            i -= 2;
                        }
                        lineWidth = 0.0f;
                    }
                    i++;
                }
            }
            // Each source line gets a trailing '\n'. For empty text the buffer is just "\n", which
            // the next step removes, leaving "".
            sb.append("\n");
        }
        // Removes the final added '\n' unless the original text ended with one.
        if (!charSequence.endsWith("\n")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        SpannableString spannableString = new SpannableString(sb.toString());
        if (text instanceof Spanned) {
            // Spans are copied to the offsets their characters have in the wrapped string.
            copySpansShifted((Spanned) text, spannableString);
        }
        return spannableString;
    }

    // Copies each span to the offsets its characters have in the wrapped text, which is the
    // original without '\r' and with inserted line breaks and hyphens.
    private static void copySpansShifted(Spanned source, SpannableString dest) {
        String from = source.toString();
        String to = dest.toString();
        // One extra slot, so that a span ending at the end of the text also has a mapped offset.
        int[] offsets = new int[from.length() + 1];
        int n = 0;
        for (int o = 0; o < from.length(); o++) {
            char c = from.charAt(o);
            // Scans forward past inserted '\n' and '-' characters until the next match. A '\r'
            // takes the current position without advancing, since it no longer exists in the
            // output.
            while (c != '\r' && n < to.length() && to.charAt(n) != c) {
                n++;
            }
            offsets[o] = n;
            if (c != '\r' && n < to.length()) {
                n++;
            }
        }
        offsets[from.length()] = n;
        for (Object span : source.getSpans(0, from.length(), Object.class)) {
            dest.setSpan(span, offsets[source.getSpanStart(span)], offsets[source.getSpanEnd(span)], source.getSpanFlags(span));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth() and getHeight() are zero until the first layout, so the first measure pass
        // never wraps. Empty results are not set.
        if (getWidth() > 0 && getHeight() > 0 && mEnabled) {
            CharSequence autoSplitText = autoSplitText(this);
            if (!TextUtils.isEmpty(autoSplitText)) {
                setText(autoSplitText);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Turns rewrapping on later measure passes on or off.
     */
    public void setAutoSplit(boolean enabled) {
        mEnabled = enabled;
    }
}
