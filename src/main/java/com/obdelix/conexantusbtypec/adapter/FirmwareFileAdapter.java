/*
 * Binds a list of firmware file entries to list rows, showing each entry's name in one text view.
 * The list is held by reference, so changes to it show only after the adapter is asked to redraw.
 * Rows reuse recycled views through a ViewHolder stored in the view's tag.
 */
package com.obdelix.conexantusbtypec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdelix.conexantusbtypec.entity.FirmwareFileBean;
import com.obdelix.conexantusbtypec.view.CustomTextView;
import com.cylevia.moondrop.moondrop_app.R;

import java.util.List;

public class FirmwareFileAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Same list object the caller passed in; getCount and getView read it on every call.
     */
    private final List<FirmwareFileBean> mFirmwareFileList;

    public FirmwareFileAdapter(Context context, List<FirmwareFileBean> firmwareFileList){
        mContext = context;
        mFirmwareFileList = firmwareFileList;
    }

    @Override
    public int getCount() {
        return mFirmwareFileList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFirmwareFileList.get(i);
    }

    /**
     * The row position doubles as the id, so ids are not stable when the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // A null view means nothing to recycle: inflate a row, look up the text view once and
        // cache it in the tag so later reuse skips findViewById.
        if (view == null){
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the row its layout params while
            // leaving it to the list to attach.
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item_firmware_file, viewGroup, false);

            holder.tv_firmware_name = view.findViewById(R.id.tv_firmware_name);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        FirmwareFileBean firmwareFileBean = mFirmwareFileList.get(i);

        holder.tv_firmware_name.setText(firmwareFileBean.getName());
        return view;
    }

    public class ViewHolder{
        public CustomTextView tv_firmware_name;
    }
}
