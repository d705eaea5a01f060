/*
 * Builds the list of accounts the gallery can filter by, then supplies the adapter and dialog used
 * to choose among them. updateProviderInfo keeps only device accounts whose parsed type is both a
 * valid gallery provider and present in the provider cursor. It carries each kept account's
 * earlier visible flag over from the caller's list, then replaces that list's contents. The dialog
 * takes the adapter from createNetworkListAdapter and registers itself back on it, so checkbox
 * changes can toggle its OK button.
 */
package com.motorola.cgallery;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;

import com.motorola.blur.provider.GAMSHelper;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.MyFriendsCursorHelper.AccountInfo;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class NetworkFilterHelper {

    private static String TAG = "NwkFltrHelper";
    /**
     * Shared result list, cleared and rebuilt under its own lock on every updateProviderInfo call,
     * then copied into the caller's list.
     */
    private static ArrayList<AccountInfo> providers = new ArrayList<AccountInfo>();
    private static ProviderCapabilityCache capaBilityCache = null;

    public static void updateProviderInfo(Context context, ArrayList<AccountInfo> accountInfoList) {

        capaBilityCache = ProviderCapabilityCache.getInstance(context);
        // When this is null no account passes the filter below, so the caller's list ends up
        // empty.
        ArrayList<String> validGalleryProviders = capaBilityCache.getGalleryProviders();
        synchronized (providers) {
            providers.clear();

        AccountManager mAccountManager = AccountManager.get(context);
        Account [] accounts = mAccountManager.getAccounts();
        Cursor c = null;
        try {
            // The binary search below reads column 0 and relies on rows being sorted by provider
            // in the order String.compareTo uses.
            c = BGUtils.createProviderCursor(context, new String [] {"provider"});

                for (Account a : accounts) {
                    String type = GAMSHelper.parseGAMSAccountType(a.type);
                    if (type != null && validGalleryProviders != null
                            && validGalleryProviders.contains(type)) {

                        // binary search of the account type in the sorted provider cursor
                        int i = 0;
                        // Example with five rows: i=0, j=4 probes row 2; if type sorts after it, i
                        // becomes 3 and row 3 is probed next. A null provider value ends the
                        // search for this account.
                        int j = c.getCount() - 1;
                        while (i <= j && j >= 0 && i < c.getCount()) {
                        int index = (i + j) >> 1;
                        c.moveToPosition(index);
                        String provider = c.getString(0);
                        if (provider == null) break;

                        int cmp = type.compareTo(provider);
                        if (cmp == 0) {
                                AccountInfo newAccount = new AccountInfo(a.name, a.type, type);
                            providers.add(newAccount);
                                // The caller's list still holds the previous result here, so the
                                // visible flag comes from the first old entry with the same parsed
                                // type; accounts with no earlier entry keep what the constructor
                                // set.
                                for (AccountInfo oldAcInfo : accountInfoList) {
                                    if (oldAcInfo.mBlurType.equals(newAccount.mBlurType)) {
                                        newAccount.visible = oldAcInfo.visible;
                                        break;
                                    }
                                }
                            // Stopping at the first match adds each account at most once, even if
                            // the cursor repeats a provider.
                            break;
                        } else if (cmp > 0) {
                            i = index + 1;
                        } else {
                            j = index - 1;
                        }
                    }
                }
            }
        } finally {
            if (c != null)
                c.close();
        }
        }
        // Replaces the contents in place so every holder of this list sees the new accounts; two
        // accounts of one type stay as separate entries.
        synchronized (accountInfoList) {
            accountInfoList.clear();
            accountInfoList.addAll(providers);
        }
    }

       // Create the network List Adapter to be used for network selection
   public static NetworkListAdapter createNetworkListAdapter(final Activity rContext,
           ArrayList<ProviderDetailsOptions> mProviderDetailsList,
           ArrayList<AccountInfo> mAccountInfoList) {
       NetworkListAdapter adapter;
       try {
           adapter = new NetworkListAdapter(mProviderDetailsList, mAccountInfoList,
                   rContext);
       } catch (Exception e) {
           // Any constructor failure, such as a null activity or both lists null, becomes a null
           // return instead of an exception, so callers must check the result.
           adapter = null;
           if (Logger.isLoggable(TAG, Log.DEBUG))
               Logger.i(TAG, "Could not initiate list adapter");
       }

       return adapter;
   }

   // Create the Network selection filter dialog.
   public static Dialog createNetworkFilterDialog(final Activity rContext,
           NetworkListAdapter networkListAdapter,
           DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {

       // standard dialog bits.
       AlertDialog.Builder builder = new AlertDialog.Builder(rContext);
       builder.setTitle(rContext.getResources().getText(R.string.viewby));

       // No item click listener, because each row handles its own clicks through listeners the
       // adapter attaches.
       builder.setAdapter(networkListAdapter, null);

       builder.setPositiveButton(R.string.ok, onClickListener);
       builder.setNegativeButton(R.string.cancel, onClickListener2);
       AlertDialog dialog = builder.create();
       // Registering the dialog lets the adapter enable or disable the positive button as
       // checkboxes change, and dismiss it before opening account settings.
       if (networkListAdapter != null) {
           networkListAdapter.setDialog(dialog);
       }

       return dialog;
   }

}
