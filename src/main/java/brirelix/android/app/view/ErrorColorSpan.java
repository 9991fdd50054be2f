/*
 * Adds only a type of its own to ForegroundColorSpan, so getSpans can tell error spans from other
 * colour spans.
 */
package brirelix.android.app.view;

import android.text.style.ForegroundColorSpan;

/**
 * The span of a form field's error text: shows the text in the given error colour.
 */
public class ErrorColorSpan extends ForegroundColorSpan {
    public ErrorColorSpan(int color) {
        super(color);
    }
}
