/*
 * Implements an action mode that keeps no title or subtitle of its own: text, the custom view and
 * the title-optional flag are pushed into an ActionBarContextView and read back from it, while
 * lifecycle and menu events go to the callbacks object. finish notifies the callbacks once,
 * invalidate and onCloseMenu ask them to prepare the menu again, and item clicks are forwarded to
 * the handler the callbacks hold. There is no constructor here, so callback, context, contextView
 * and menu must be assigned before most methods are called, because those methods use them without
 * a null check.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class ActionModeImpl extends ActionModeBase implements ActionModeContract{
    /**
     * Receives finishMode and prepareMenu calls; its handler field must be an ActionModeHandler
     * for item clicks to be dispatched.
     */
    public ActionModeCallbacks callback;
    public Context context;
    public ActionBarContextView contextView;
    /**
     * Weak, so this mode does not keep a detached custom view alive; it is null when no view was
     * set or the last view set was null.
     */
    public WeakReference customViewRef;
    public boolean finished;
    public MenuBuilder menu;

    @Override
    public final void finish() {
        // The flag makes finish idempotent: the callbacks hear finishMode at most once, however
        // often finish is called.
        if (this.finished) {
            return;
        }

        this.finished = true;
        this.callback.finishMode(this);
    }

    @Override
    public final View getCustomView() {
        final WeakReference customViewRef = this.customViewRef;
        if (customViewRef != null) {
            return (View) customViewRef.get();
        }
        return null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // A new inflater is made on every call, built from the context view's context rather than
        // from the context field.
        return new ActionMenuInflater(this.contextView.getContext());
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        this.callback.prepareMenu(this, this.menu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.G;
    }

    @Override
    public final boolean onActionItemClicked(final MenuBuilder menuBuilder, final MenuItem menuItem) {
        // The menuBuilder argument is ignored; the click goes to the handler together with this
        // mode.
        return ((ActionModeHandler) this.callback.handler).onActionItemClicked(this, menuItem);
    }

    @Override
    public final void onCloseMenu(final MenuBuilder menuBuilder) {
        // The menu is re-prepared through the callbacks first, then the context view's presenter,
        // when one is set, has its overflow menu hidden.
        this.invalidate();
        final ActionMenuPresenter presenter = this.contextView.d;
        if (presenter != null) {
            presenter.hideOverflowMenu();
        }
    }

    @Override
    public final void setCustomView(final View view) {
        this.contextView.setCustomView(view);
        WeakReference<View> customViewRef;
        if (view != null) {
            customViewRef = new WeakReference<View>(view);
        } else {
            customViewRef = null;
        }
        this.customViewRef = customViewRef;
    }

    @Override
    public final void setSubtitle(final int n) {
        // Resolves the resource with the context field, then goes through the CharSequence
        // overload so the view receives the text.
        this.setSubtitle(this.context.getString(n));
    }

    @Override
    public final void setSubtitle(final CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public final void setTitle(final int n) {
        this.setTitle(this.context.getString(n));
    }

    @Override
    public final void setTitle(final CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptional(final boolean titleOptional) {
        // Stored in the base field and also pushed to the view, but isTitleOptional reads the
        // value back from the view, not from this field.
        this.titleOptional = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }
}
