/*
 * Backs the list inside a delete confirmation dialog: a message row, a local-on-device checkbox
 * row, then one checkbox row per provider name. Checkbox state lives in checkedProviders rather
 * than in the views, so recycled rows show the right tick. Each click writes one slot and tells
 * the optional listener the new count. getCheckedProviders turns those slots into the names a
 * caller acts on, with "LOCAL" first.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class DeleteMediaNetworkSelectionAdapter extends BaseAdapter {
    /**
     * The dialog type changes only the subtitle text of the checkbox rows.
     */
    public static final int DIALOG_TYPE_MEDIA = 101;
    public static final int DIALOG_TYPE_ALBUM = 102;
    private Context mContext;
    private LayoutInflater mInflater;
    private DeleteAdapterListener mListener;
    private String mDeleteDialogMessage;
    /**
     * Slot 0 is the local row, and slot i is provider i-1. The array is allocated only when the
     * provider list is non-empty.
     */
    private boolean[] checkedProviders;
    /**
     * The caller's list, kept by reference.
     */
    private ArrayList<String> mProviderDetails;
    private int mDialogType = 0;

    public interface DeleteAdapterListener {
        public void selectionChanged(int size);
    }

    private class ListItemHolder {
        CheckBox chkBox;
        TextView textView1;
        TextView textView2;
    }

    public DeleteMediaNetworkSelectionAdapter(Context context, String message, int dialogType,
            ArrayList<String> providerDetails) {
        mContext = context;
        mDialogType = dialogType;
        mInflater = LayoutInflater.from(context);
        mDeleteDialogMessage = mContext.getResources().getString(
                R.string.delete_from_the_location, message);
        mProviderDetails = providerDetails;
        if (mProviderDetails != null && mProviderDetails.size() != 0) {
            checkedProviders = new boolean[mProviderDetails.size() + 1];
        }
    }

    @Override
    public int getCount() {
        // Counts the message row, the local row and each provider. For example, two providers give
        // four rows.
        return (mProviderDetails.size() + 2);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The message row and the checkbox rows use different layouts, so a separate view type
        // keeps recycling from mixing them.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            TextView tv;
            // A recycled view is reused only if it actually holds the message layout.
            if (convertView != null && convertView.findViewById(R.id.delete_message) != null) {
                tv = (TextView) convertView.findViewById(R.id.delete_message);
            } else {
                convertView = mInflater.inflate(R.layout.delete_shared_media_message, null);
                tv = (TextView) convertView.findViewById(R.id.delete_message);
            }
            tv.setText(mDeleteDialogMessage);
        } else {
            ListItemHolder holder;
            // A recycled checkbox row carries its ListItemHolder as its tag, set below.
            if (convertView != null && convertView.findViewById(R.id.chkbox) != null) {
                holder = (ListItemHolder) convertView.getTag();
            } else {
                holder = new ListItemHolder();
                convertView = mInflater.inflate(R.layout.delete_shared_media_list, null);
                holder.chkBox = (CheckBox) convertView.findViewById(R.id.chkbox);
                holder.textView1 = (TextView) convertView.findViewById(R.id.text1);
                holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
                holder.chkBox.setOnClickListener(new CheckBoxOnClickListener());
            }
            // Row 1 is the local row. Its subtitle depends on whether media or albums are being
            // deleted.
            if (position == 1) {
                holder.textView1.setText(mContext.getResources().getString(
                        R.string.local_on_device));
                if (mDialogType == DIALOG_TYPE_MEDIA) {
                    holder.textView2.setText(mContext.getResources().getString(
                            R.string.files_deleted_from_all_album));
                } else {
                    holder.textView2.setText(mContext.getResources().getString(
                            R.string.files_not_deleted_from_phone));
                }
            } else {
                // Provider rows show the provider's display name, resolved from the provider id of
                // mProviderDetails entry position-2.
                holder.textView1.setText(
                        DeviceSetup.getProviderPrettyName(
                        mContext.getContentResolver(),
                        DeviceSetup.getProviderId(
                        mContext.getContentResolver(),
                        mProviderDetails.get(position - 2))));
                if (mDialogType == DIALOG_TYPE_MEDIA) {
                    holder.textView2.setText(mContext.getResources().getString(
                        R.string.files_deleted_from_all_album));
                } else {
                    holder.textView2.setText(mContext.getResources().getString(
                            R.string.files_deleted_from_snp));
                }
            }
            convertView.setTag(holder);
            // The checkbox tag carries the state slot for the click listener. Position 3 gives slot
            // 2, which maps to mProviderDetails index 1.
            holder.chkBox.setTag(position - 1);
            // The tick is restored from its slot on every bind, so a reused checkbox never keeps
            // another row's state.
            holder.chkBox.setChecked(checkedProviders[position - 1]);
        }
        return convertView;
    }

    private class CheckBoxOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stores the checkbox state in the slot named by its tag, which getView sets.
            checkedProviders[(Integer) v.getTag()] = ((CheckBox) v).isChecked();
            if (mListener != null) {
                mListener.selectionChanged(getCheckedProviders().size());
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Returns the live slot array, not a copy.
     */
    public boolean[] getCheckedTitles() {
        return checkedProviders;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Example: with providers [A, B] and slots [true, false, true], the result is ["LOCAL", "B"].
     */
    public ArrayList<String> getCheckedProviders() {
        ArrayList<String> checkedProviderNames = new ArrayList<String>();
        if (checkedProviders[0]) {
            checkedProviderNames.add("LOCAL");
        }
        for (int i = 1; i < checkedProviders.length; i++) {
            if (checkedProviders[i]) {
                checkedProviderNames.add(mProviderDetails.get(i - 1));
            }
        }

        return checkedProviderNames;
    }

    /**
     * The listener receives the number of checked entries, including LOCAL, after each click. The
     * result is always true.
     */
    public boolean regsiterListenet(DeleteAdapterListener listener) {
        mListener = listener;
        return true;
    }
}
