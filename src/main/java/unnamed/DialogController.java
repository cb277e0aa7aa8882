/*
 * Keeps an alert dialog's views, button texts and button click Messages, and reads layout resource
 * ids from the theme's alertDialog styleable when it is built. The constructor creates a
 * DialogHandler that reaches the dialog only through a WeakReference. It also calls
 * requestFeature, which Android accepts only before the window's content is set. setButton turns a
 * listener into a Message from that handler and stores it with the text in one of three button
 * slots.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import java.lang.ref.WeakReference;

public final class DialogController {
    public Drawable icon;
    public TextView messageView;
    public TextView titleView;
    public View customView;
    public int checkedItem = -1;
    public final Context context;
    public final AlertDialogBase dialog;
    public final Window window;
    public CharSequence title;

    public ListAdapter adapter;
    public final int listItemLayoutResId;
    public boolean hasViewSpacing = false;
    public final ButtonClickListener buttonHandler = new ButtonClickListener(this, 1);
    public ImageView iconView;
    public String dialogName;
    public FrameLayout customPanel;
    public Button positiveButton;
    public Message positiveButtonMessage;
    public Button negativeButton;
    public Message negativeButtonMessage;
    public NestedScrollView scrollView;
    public Button neutralButton;
    public Message neutralButtonMessage;
    public AlertController$RecycleListView listView;
    public CharSequence positiveButtonText;
    public CharSequence negativeButtonText;
    public CharSequence neutralButtonText;

    public final boolean showTitle;
    public final int contentLayoutResId;
    public final int titleTemplateResId;
    public final DialogHandler handler;
    public final int customLayoutResId;

    public DialogController(Context context, AlertDialogBase dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        this.handler = new DialogHandler();
        // A weak reference means the handler does not keep the dialog from being garbage
        // collected.
        handler.dialogRef = new WeakReference(dialog);

        // Each getResourceId index follows the order of Styleables.alertDialog; a missing
        // attribute falls back to 0, or to true for the boolean.
        TypedArray a = context.obtainStyledAttributes(null, Styleables.alertDialog, 2130903088, 0);
        this.customLayoutResId = a.getResourceId(0, 0);
        a.getResourceId(2, 0);
        this.contentLayoutResId = a.getResourceId(4, 0);
        a.getResourceId(5, 0);
        this.titleTemplateResId = a.getResourceId(7, 0);
        this.listItemLayoutResId = a.getResourceId(3, 0);
        this.showTitle = a.getBoolean(6, true);
        a.getDimensionPixelSize(1, 0);
        // recycle must follow the last read, and the TypedArray must not be used after it.
        a.recycle();
        dialog.getDelegate().requestFeature(1);
    }

    /**
     * Depth-first search: checks the view itself, then each child subtree from the last child back
     * to the first, and stops at the first view whose onCheckIsTextEditor is true.
     */
    public static boolean hasTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) view;
        int childCount = vg.getChildCount();
        while (childCount > 0) {
            childCount--;
            if (hasTextEditor(vg.getChildAt(childCount))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no parent, the child is returned, inflated first if it is a ViewStub. Otherwise the
     * child is detached from any ViewGroup parent, and the parent is returned, inflated if it is a
     * stub. The result is cast to ViewGroup, so a view that is not one throws ClassCastException.
     */
    public static ViewGroup inflateViewStub(View parent, View child) {
        if (parent == null) {
            ViewStub stub = (child instanceof ViewStub) ? (ViewStub) child : null;
            return (ViewGroup) (stub != null ? stub.inflate() : child);
        }

        if (child != null) {
            ViewParent cp = child.getParent();
            if (cp instanceof ViewGroup) {
                ((ViewGroup) cp).removeView(child);
            }
        }
        ViewStub stub = (parent instanceof ViewStub) ? (ViewStub) parent : null;
        return (ViewGroup) (stub != null ? stub.inflate() : parent);
    }

    public final void setButton(int i, CharSequence text, DialogInterface.OnClickListener listener) {
        Message message;
        // With a listener, the Message carries the button id as what and the listener as obj;
        // without one, the slot holds null.
        if (listener != null) {
            message = this.handler.obtainMessage(i, listener);
        } else {
            message = null;
        }

        // -3, -2 and -1 are DialogInterface.BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE;
        // any other id only logs and changes nothing.
        if (i == -3) {
            this.neutralButtonText = text;
            this.neutralButtonMessage = message;
        } else if (i == -2) {
            this.negativeButtonText = text;
            this.negativeButtonMessage = message;
        } else if (i == -1) {
            this.positiveButtonText = text;
            this.positiveButtonMessage = message;
        } else {
            Log2.i("Button does not exist");
        }
    }
}
