/*
 * Presents a menu's items as list rows while hiding the one expanded item, whose index is cached
 * and recomputed on each data-set change. getCount and getItem read either the full item list or
 * the non-action items, depending on overflowOnly. Both use the cached index to shrink the count
 * and shift later positions past the hidden row. getView inflates rows as needed and draws a group
 * divider where the group id changes from the row above.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public final class MenuItemAdapter extends BaseAdapter {

    public final MenuBuilder menu;

    /**
     * -1 means no item is hidden; otherwise this is the index in menu.items of the expanded item.
     */
    public int expandedIndex = -1;
    public boolean forceShowIcon;
    public final boolean overflowOnly;
    public final LayoutInflater inflater;

    /**
     * Item layout to inflate for this adapter
     */
    public final int itemLayoutRes;

    public MenuItemAdapter(MenuBuilder menu, LayoutInflater inflater, boolean overflowOnly, int itemLayoutRes) {
        this.overflowOnly = overflowOnly;
        this.inflater = inflater;
        this.menu = menu;
        this.itemLayoutRes = itemLayoutRes;
        findExpandedIndex();
    }

    public final void findExpandedIndex() {
        MenuItemImpl expandedItem = this.menu.expandedItem;
        if (expandedItem != null) {
            // Refreshes the item list before searching it, so the index matches the current items.
            this.menu.ensureItemsUpToDate();
            ArrayList nonActionItems = this.menu.items;
            int size = nonActionItems.size();
            for (int i = 0; i < size; i++) {
                if (((MenuItemImpl) nonActionItems.get(i)) == expandedItem) {
                    this.expandedIndex = i;
                    return;
                }
            }
        }
        this.expandedIndex = -1;
    }

    @Override
    public final MenuItemImpl getItem(int position) {
        ArrayList items;
        if (this.overflowOnly) {
            this.menu.ensureItemsUpToDate();
            items = this.menu.items;
        } else {
            items = this.menu.getNonActionItems();
        }
        // Skips the hidden row: with items A, B, C, D and expandedIndex 2, positions 0, 1 and 2
        // return A, B and D.
        if (this.expandedIndex >= 0 && position >= this.expandedIndex) {
            position++;
        }
        return (MenuItemImpl) items.get(position);
    }

    @Override
    public final int getCount() {
        ArrayList items;
        if (this.overflowOnly) {
            this.menu.ensureItemsUpToDate();
            items = this.menu.items;
        } else {
            items = this.menu.getNonActionItems();
        }
        if (this.expandedIndex < 0) {
            return items.size();
        }
        // One fewer row, because the expanded item is hidden.
        return items.size() - 1;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(this.itemLayoutRes, parent, false);
        }
        int groupId = getItem(position).groupId;
        int i = position - 1;
        // The first row compares against itself, so it never gets a divider.
        int i2 = i >= 0 ? getItem(i).groupId : groupId;
        ListMenuItemView listMenuItemView = (ListMenuItemView) convertView;
        listMenuItemView.setGroupDividerEnabled(this.menu.isGroupDividerEnabled() && groupId != i2);
        MenuItemView menuItemView = (MenuItemView) convertView;
        if (this.forceShowIcon) {
            listMenuItemView.setForceShowIcon(true);
        }
        menuItemView.initialize(getItem(position));
        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Recomputes the hidden index before observers query the count and rows again.
        findExpandedIndex();
        super.notifyDataSetChanged();
    }
}
