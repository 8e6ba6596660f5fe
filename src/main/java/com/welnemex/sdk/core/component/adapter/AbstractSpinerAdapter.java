/*
 * Backs an account drop-down list in which each stored item is shown by its toString text in an
 * inflated row with a username label and a delete icon. When built with showDelete true, tapping
 * the icon opens a confirm prompt. On confirmation the account is removed through
 * AccountInfoControl, and only if that reports success is the item dropped from the list and the
 * view told to redraw. The list comes from refreshData; until that is called the adapter holds an
 * empty list.
 */
package com.welnemex.sdk.core.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class AbstractSpinerAdapter<T> extends BaseAdapter {

    /**
     * Set once in the constructor; decides for every row whether the delete icon is shown and
     * wired.
     */
    private boolean showDelete;
    private List<T> mObjects = new ArrayList<T>();
    private Activity mActivity;

    private LayoutInflater mInflater;

    public interface IOnItemSelectListener {
        void onItemClick(String username);
    }


    public AbstractSpinerAdapter(Activity act, boolean showDelete) {
        initActivity(act);
        this.showDelete = showDelete;
    }

    /**
     * The inflater comes from the activity's system service and is the one getView uses to build
     * new rows.
     */
    private void initActivity(Activity act) {
        mActivity = act;
        mInflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item's toString result, which lets getView cast to String whatever T is.
        return mObjects.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A holder is built only for a freshly inflated row; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.vsdk_view_accountdrop, null);
            holder = new ViewHolder();
            holder.mUsernameTv = convertView
                    .findViewById(R.id.view_accountdrop_username_tv);
            holder.mDelIv = convertView
                    .findViewById(R.id.view_accountdrop_del_iv);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        // The item and pos are final so the delete callback below can use them after getView
        // returns.
        final String item = (String) getItem(pos);

        holder.mUsernameTv.setText(item);
        if (showDelete) {
            holder.mDelIv.setVisibility(View.VISIBLE);
            // The listener is set again on each bind, so a recycled row deletes the item it now
            // shows rather than an earlier one.
            holder.mDelIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromptDialog.create(mActivity)
                            .showWithCallback(PromptDialog.DialogTags.ASK_REMOVE_USERINFO, new ISDK.Callback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    // The in-memory list changes only when the stored account was
                                    // really removed; pos is the position the row had when it was
                                    // bound.
                                    if (AccountInfoControl.removeAccountData(mActivity, item)) {
                                        mObjects.remove(pos);
                                        AbstractSpinerAdapter.this.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(ErrorInfo info) {
                                }
                            })
                            .show();
                }
            });
        } else {
            holder.mDelIv.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void refreshData(List<T> objects) {
        BlackLog.showLogI(objects == null ? "objects -> null"
                : ("objects.size() = " + objects.size()));

        // The given list is kept by reference, so deletions made through the delete icon also
        // change the caller's list.
        this.mObjects = objects;
    }


    public static class ViewHolder {
        public TextView mUsernameTv;
        public ImageView mDelIv;
    }

}
