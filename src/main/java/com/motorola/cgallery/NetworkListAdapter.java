/*
 * Backs the network filter list: one checkbox row per provider, an "all services" row when there
 * are several providers, and a last row that opens the system add-account screen. Names and
 * initial check states come from the provider details list when one is given, otherwise from the
 * account info list, and reset copies them into parallel arrays. Checkbox listeners update
 * checkedNetwork and the numChecked count, then call updateDialog. That method enables the
 * attached dialog's positive button only while at least one provider is checked, and posts
 * notifyDataSetChanged to the UI thread.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.MyFriendsCursorHelper.AccountInfo;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class NetworkListAdapter extends BaseAdapter {
    ProviderIconCache mProviderImagesCache;
    Activity context;
    private AlertDialog mDialog;

    ArrayList<ProviderDetailsOptions> mProviderDetailsList;
    ArrayList<AccountInfo> mAccountInfoList;
    CharSequence[] providerName;
    /**
     * One flag per provider, parallel to providerName; it is public and returned as-is, so outside
     * writes are not counted in numChecked until a later recount.
     */
    public boolean checkedNetwork[];
    int no_of_providers = 0;
    /**
     * Set only by the three-argument constructor; it keeps the two extra rows in getCount even
     * with one or no provider.
     */
    private boolean fromAddAlbum = false;
    /**
     * When false, row labels are drawn white; the three-argument constructor sets it equal to
     * fromAddAlbum.
     */
    private boolean fromOnline = true;
    /**
     * Count of true entries in checkedNetwork; zero makes updateDialog disable the OK button.
     */
    private int numChecked = 0;
    private static final String TAG = "NetworkListAdapter";

    class NetworkSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null && v instanceof CheckBox) {
                CheckBox cb = (CheckBox) v;
                boolean newValue = cb.isChecked();
                // The checkbox id holds the provider index; acting only on a real change skips a
                // recount and refresh when the array already matches.
                if (newValue != checkedNetwork[cb.getId()]) {
                    checkedNetwork[cb.getId()] = newValue;
                    updateNumchecked();
                    Logger.d(TAG, "Num Checked is " + numChecked);
                    updateDialog();
                }
            }
        }
    }

    class AllSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null && v instanceof CheckBox) {
                CheckBox cb = (CheckBox) v;
                boolean allValue = cb.isChecked();
                // Compared against the array rather than numChecked; after the change, numChecked
                // is set directly to all or none instead of being recounted.
                boolean currentAllValue = areAllItemsChecked();
                if (allValue != currentAllValue) {
                    Logger.d(TAG, "Updating all service value to " + allValue);
                    for (int i = 0; i < checkedNetwork.length; i++)
                        checkedNetwork[i] = allValue;
                    numChecked = allValue ? no_of_providers : 0;
                    updateDialog();
                }
            }
        }
    }

    private View.OnClickListener mAllSelectionListener;
    private View.OnClickListener mNetworkSelectListener;
    private View.OnClickListener mAccountListener;

    public NetworkListAdapter(ArrayList<ProviderDetailsOptions> mProviderDetailsList,
            ArrayList<AccountInfo> mAccountInfoList, Activity context) throws Exception {
        // One of the two lists must be non-null; when both are given, the provider details list
        // wins for names, checks and size.
        if (context == null)
            throw new Exception("NetworkListAdapter Context Activity cannot be null!");

        if (mProviderDetailsList == null && mAccountInfoList == null)
            throw new Exception("NetworkListAdapter provider detail list cannot be null!");

        this.context = context;
        this.mProviderDetailsList =  mProviderDetailsList;
        this.mAccountInfoList = mAccountInfoList;

        // Example: a provider details list of three entries gives three providers even if the
        // account list is longer.
        no_of_providers = (mProviderDetailsList == null ? mAccountInfoList.size()
                : mProviderDetailsList.size());

        providerName = new CharSequence[no_of_providers];
        checkedNetwork = new boolean[no_of_providers];
        mAllSelectionListener = new AllSelectListener();
        mNetworkSelectListener = new NetworkSelectListener();
        // Dismisses the attached dialog first, then opens the system add-account settings with
        // CLEAR_TOP.
        mAccountListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null)
                    mDialog.dismiss();

                Intent intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NetworkListAdapter.this.context.startActivity(intent);

            }
        };
        mProviderImagesCache = ProviderIconCache.singleton(context, MyLooper.singleton());
        // Fills providerName and checkedNetwork from the chosen list; no dialog is attached yet,
        // so only the list refresh is posted.
        reset();
    }

    public NetworkListAdapter(ArrayList<ProviderDetailsOptions> mProviderDetailsList,
            Activity context) throws Exception {
        this(mProviderDetailsList, (ArrayList<AccountInfo>) null, context);
    }

    public NetworkListAdapter(ArrayList<ProviderDetailsOptions> mProviderDetailsList,
            Activity context, Boolean fromAddAlbum) throws Exception {
        this(mProviderDetailsList, (ArrayList<AccountInfo>) null, context);
        // Assigned after delegation, so reset has already run; these flags only change the row
        // count and label color.
        this.fromAddAlbum = fromAddAlbum;
        fromOnline = fromAddAlbum;
    }

    public void setNwProviderDetailsList(ArrayList<ProviderDetailsOptions> mProviderDetailsList) {
        this.mProviderDetailsList = mProviderDetailsList;
        // The list must be non-null; the arrays are reallocated to its size and reset reloads
        // names and checks, discarding earlier selections.
        no_of_providers = mProviderDetailsList.size();
        providerName = new CharSequence[no_of_providers];
        checkedNetwork = new boolean[no_of_providers];
        reset();
    }

    public void setNwCheckedList(boolean[] checkedNetworkList) {
        if (checkedNetworkList != null) {
            // Example: with three providers getCount is 5, so a three-flag array is copied entry
            // by entry. An array of five or more flags is adopted as checkedNetwork itself and
            // stays shared with the caller.
            if (getCount() > checkedNetworkList.length) {
                for (int i = 0; i < checkedNetworkList.length; i++)
                    if (checkedNetwork[i] != checkedNetworkList[i])
                        checkedNetwork[i] = checkedNetworkList[i];
            } else {
                checkedNetwork = checkedNetworkList;
            }
            // Recount covers only the first no_of_providers entries, whichever branch ran.
            updateNumchecked();
            updateDialog();
        }
    }

    public boolean[] getNwCheckedList() {
        return checkedNetwork;
    }

    @Override
    public int getCount() {
        // Several providers, or the add-album mode, need two extra rows (all services and add
        // account); otherwise only the add-account row is added.
        if (fromAddAlbum) {
            return no_of_providers + 2;
        } else if (no_of_providers > 1) {
            return no_of_providers + 2;
        } else {
            return no_of_providers + 1;
        }

    }

    @Override
    public Object getItem(int position) {
        // Example with three providers: position 0 is all services, 1 to 3 are providers, 4 is add
        // account. With one provider, 0 is the provider and 1 is add account.
        if (no_of_providers > 1) {
            if (position == 0) {
                return context.getString(R.string.all_services);
            }

            if (position == (no_of_providers + 1)) {
                return context.getString(R.string.add_social_network);
            }

            return providerName[position - 1];
        } else {
            if (position == no_of_providers) {
                return context.getString(R.string.add_social_network);
            }
            return providerName[position];
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle these rows; each
        // builder still rebinds every widget it touches.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d(TAG, "Requesting view ::" + convertView);
        // Same row layout as getItem: with several providers, positions past the last provider go
        // to the add-account row and others shift down by one.
        if (no_of_providers > 1) {

            if (position == 0)
                return addAllSelectionView(convertView);
            if (position > no_of_providers)
                return getAddNetworkView(convertView);
            return getAddSNView(convertView, position - 1);
        } else {
            if (fromAddAlbum) {
                if (position > no_of_providers) {
                    return getAddNetworkView(convertView);
                } else {
                    return getAddSNView(convertView, position - 1);
                }
            } else {
                if (position > no_of_providers - 1) {
                    return getAddNetworkView(convertView);
                } else {
                    return getAddSNView(convertView, position);
                }
            }
        }
    }

    private View addAllSelectionView(View convertView) {
        View singleRow = convertView;

        if (singleRow == null) {

            View inflater = View.inflate(context, R.layout.network_list_item, null);

            if (inflater != null)
                singleRow = inflater;
        }

        ImageView icon = (ImageView) singleRow.findViewById(R.id.network_icon);
        icon.setImageResource(R.drawable.ic_thb_allservices);

        TextView ntext = (TextView) singleRow.findViewById(R.id.network_name);
        ntext.setText(R.string.all_services);
        if (!fromOnline)
            ntext.setTextColor(Color.WHITE);

        CheckBox check = (CheckBox) singleRow.findViewById(R.id.network_check);
        // The listener is detached while the box is set from the array, then attached again.
        check.setOnClickListener(null);

        // Derived from the array each time, so the row follows individual provider changes after
        // notifyDataSetChanged.
        boolean allServices =  areAllItemsChecked();
        Logger.d(TAG, "All Services::" + allServices);
        check.setChecked(allServices);

        check.setOnClickListener(mAllSelectionListener);
        // Clears the add-account listener a reused row may carry from getAddNetworkView.
        singleRow.setOnClickListener(null);
        return singleRow;
    }

    /**
     * Returns true for an empty array.
     */
    private boolean areAllItemsChecked() {
        boolean allServices = true;
        for (int i = 0; i < checkedNetwork.length; i++) {
            if (!checkedNetwork[i]) {
                allServices = false;
                break;
            }
        }
        return allServices;
    }

    private View getAddSNView(View convertView, int pos) {

        View singleRow = convertView;

        if (singleRow == null) {

            View inflater = View.inflate(context, R.layout.network_list_item, null);

            if (inflater != null)
                singleRow = inflater;
        }

        String nname = providerName[pos].toString();
        // The stored provider name is resolved to an id, which drives both the display name and
        // the icon lookup.
        long id = DeviceSetup.getProviderId(context.getContentResolver(), nname);
        String displayName = DeviceSetup.getProviderPrettyName(context.getContentResolver(), id);

        ImageView icon = (ImageView) singleRow.findViewById(R.id.network_icon);
        // Synchronous cache read; on null the image view keeps whatever image it already showed.
        Bitmap iconImage = mProviderImagesCache.getIconSync(id, "_thumb.png");
        if (iconImage != null) {
            icon.setImageBitmap(iconImage);
        }

        TextView ntext = (TextView) singleRow.findViewById(R.id.network_name);
        ntext.setText(displayName);
        if (!fromOnline)
            ntext.setTextColor(Color.WHITE);

        CheckBox check = (CheckBox) singleRow.findViewById(R.id.network_check);
        check.setOnClickListener(null);
        check.setChecked(checkedNetwork[pos]);
        Logger.d(TAG, "SocialNetwork at pos::" + pos + " is " + checkedNetwork[pos] + " on widget " + check.isChecked());

        // the checkbox id carries the provider index for NetworkSelectListener
        check.setId(pos);

        check.setOnClickListener(mNetworkSelectListener);
        singleRow.setOnClickListener(null);

        return singleRow;
    }

    /**
     * Does not call updateDialog, so the OK button and list keep their state until refreshDialog
     * or another update runs.
     */
    public void uncheckAll() {
        numChecked = 0;
        for (int i = 0; i < no_of_providers; i++)
            checkedNetwork[i] = false;

    }

    public View getAddNetworkView(View convertView) {

        View singleRow = convertView;

        if (singleRow == null) {

            View inflater = View.inflate(context, R.layout.network_list_item, null);

            if (inflater != null)
                singleRow = inflater;
        }

        ImageView icon = (ImageView) singleRow
                .findViewById(R.id.network_icon);
        icon.setImageResource(R.drawable.ic_launcher_account);

        TextView ntext = (TextView) singleRow.findViewById(R.id.network_name);
        ntext.setText(R.string.add_social_network);
        if (!fromOnline)
            ntext.setTextColor(Color.WHITE);

        CheckBox check = (CheckBox) singleRow.findViewById(R.id.network_check);
        // The checkbox is hidden and the whole row is clickable, opening account settings through
        // mAccountListener.
        check.setVisibility(View.GONE);

        singleRow.setBackgroundResource(R.drawable.btn_dashboard);
        singleRow.setOnClickListener(mAccountListener);
        return singleRow;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }



    public void updateContext(Activity con) {
        // Replaces the activity used for strings, inflation, starting the add-account screen and
        // posting list refreshes.
        context = con;
    }

    private void updateNumchecked() {
        numChecked = 0;
        for (int i = 0; i < no_of_providers; i++)
            if (checkedNetwork[i])
                numChecked++;

    }

    /**
     * Rebuilds names, checks and numChecked from the source list, dropping any unsaved user
     * changes, then refreshes.
     */
    public void reset() {
        numChecked = 0;
        for (int i = 0; i < no_of_providers; i++) {
            providerName[i] = (mProviderDetailsList == null ? mAccountInfoList.get(i).mBlurType
                    : mProviderDetailsList.get(i).provider);
            checkedNetwork[i] = (mProviderDetailsList == null ? mAccountInfoList.get(i).visible
                    : mProviderDetailsList.get(i).isChecked);
            if (checkedNetwork[i])
                numChecked++;
        }
        updateDialog();
    }

    /**
     * Set the dialog instance of this menu
     */
    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    /**
     * Refresh an open dialog when some settings have changed
     */
    public void refreshDialog() {
        updateDialog();
    }

    /**
     * Posted through runOnUiThread so notifyDataSetChanged runs on the UI thread whatever thread
     * changed the data.
     */
    private Runnable mRunnableDataChanged = new Runnable() {

        @Override
        public void run() {
            notifyDataSetChanged();
        }

    };

    /**
     * Example: unchecking the only checked provider drops numChecked to 0 and disables OK;
     * checking any one enables it again.
     */
    private synchronized void updateDialog() {
        if (mDialog != null) {
            if (numChecked == 0)
                mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            else
                mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
        if (context != null)
            context.runOnUiThread(mRunnableDataChanged);
    }


}
