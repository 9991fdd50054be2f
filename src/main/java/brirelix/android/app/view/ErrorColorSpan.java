package brirelix.android.app.view;

import android.text.style.ForegroundColorSpan;

/**
 * The span of a form field's error text: shows the text in the given error colour.
 */
public class ClickableErrorSpan extends ForegroundColorSpan {
    public ClickableErrorSpan(int color) {
        super(color);
    }
}
