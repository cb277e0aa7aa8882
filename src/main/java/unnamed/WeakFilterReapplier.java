/*
 * Re-runs the shared TextProcessor over a TextView's whole text, but only when the view and filter
 * are still reachable, the filter is still installed on the view, and the view is attached. If
 * processing returns a different object, the text is replaced and the selection read from the
 * result is restored.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Re-runs text processing on a view's current text, provided the view still holds the filter.
 *
 * <p>Both the view and the filter are held weakly.
 */
public final class WeakFilterReapplier extends ReapplyCallback {
    /**
     * Once cleared, reapplyFilter returns without doing anything.
     */
    public final WeakReference<TextView> viewRef;

    public final WeakReference<InputFilter> filterRef;

    public WeakFilterReapplier(TextView view, ProcessingInputFilter filter) {
        viewRef = new WeakReference<>(view);
        filterRef = new WeakReference<>(filter);
    }

    @Override
    public final void reapplyFilter() {
        TextView view = viewRef.get();
        InputFilter filter = filterRef.get();
        if (filter == null || view == null) {
            return;
        }

        InputFilter[] filters = view.getFilters();
        if (filters == null) {
            return;
        }

        for (int j = 0; j < filters.length; j++) {
            InputFilter f = filters[j];
            // Compared by identity: only this exact filter instance counts, not an equal one.
            if (f == filter) {
                if (view.isAttachedToWindow()) {
                    CharSequence text = view.getText();
                    TextProcessor processor = TextProcessor.get();
                    // Processes the range 0 to length; null text is passed with end 0.
                    CharSequence result = processor.process(text, 0, (text == null) ? 0
                            : text.length());
                    // A reference check: if the processor returns the same object, setText and the
                    // selection handling are skipped.
                    if (text != result) {
                        // Either value is negative when the result has no such selection end.
                        int selStart = Selection.getSelectionStart(result);
                        int selEnd = Selection.getSelectionEnd(result);

                        view.setText(result);
                        if (result instanceof Spannable) {
                            Spannable sp = (Spannable) result;
                            // When only one end is known, the cursor is collapsed at that end;
                            // when neither is known, no selection is set.
                            if (selStart >= 0 && selEnd >= 0) {
                                Selection.setSelection(sp, selStart, selEnd);
                            } else if (selStart >= 0) {
                                Selection.setSelection(sp, selStart);
                            } else if (selEnd >= 0) {
                                Selection.setSelection(sp, selEnd);
                            }
                        }
                    }
                }
                // Stops at the first matching filter, even when the view was detached and nothing
                // ran.
                return;
            }
        }

    }
}
