package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view the headset SDK's own text views build on. */
public class ei extends TextView {
    public ei(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ei(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
