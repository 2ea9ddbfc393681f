/*
 * Binds a list of emergency contacts to rows that show the name, the phone and a default tag. Taps
 * on a row's phone, edit and delete areas go back to the owner through ContactCallback, with that
 * row's position. The owner supplies the list in the constructor and the callback through
 * setCallback, and the adapter keeps the list reference and reads it on each bind.
 */
package com.zc.hsxy.phaset.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.entity.EmergencyContactEntity;

import java.util.List;

public class EmergencyContactAdapter extends BaseAdapter {

    private Context mContext;
    private List<EmergencyContactEntity.ItemBean> mEmergencyContactList;
    private ContactCallback mCallback;

    public EmergencyContactAdapter(Context context, List<EmergencyContactEntity.ItemBean> list) {
        mContext = context;
        mEmergencyContactList = list;
    }

    /**
     * Must be set before any row is tapped, since the click listeners call mCallback without
     * checking it.
     */
    public void setCallback(ContactCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getItemId make no such check, so they need
        // a list to be set.
        return mEmergencyContactList == null ? 0 : mEmergencyContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEmergencyContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mEmergencyContactList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused through the ViewHolder kept in the tag, so the findViewById lookups run
        // once per inflated row.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emergency_contact, null);
            holder = new ViewHolder();
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mTvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.mLlPhone = (LinearLayout) convertView.findViewById(R.id.ll_phone);
            holder.mTvDefault = (TextView) convertView.findViewById(R.id.tv_default);
            holder.mLlEdit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            holder.mLlDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTvName.setText(mEmergencyContactList.get(position).getXm());
        holder.mTvPhone.setText(mEmergencyContactList.get(position).getPhone());
        // Only an isDefault of exactly 1 shows the default tag, and any other value hides it,
        // which also clears it from a reused row.
        holder.mTvDefault.setVisibility(mEmergencyContactList.get(position).getIsDefault() == 1 ? View.VISIBLE : View.GONE);
            // Listeners are set again on every bind, so a reused row reports its current position
            // and not the one it was first built for.
            holder.mLlPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.callPhone(position);
                }
            });
        holder.mLlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.editItem(position);
            }
        });
        holder.mLlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.deleteItem(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView mTvName;
        TextView mTvPhone;
        TextView mTvDefault;
        LinearLayout mLlPhone;
        LinearLayout mLlEdit;
        LinearLayout mLlDelete;
    }

    public interface ContactCallback {
        void callPhone(int position);

        void editItem(int position);

        void deleteItem(int position);
    }
}
