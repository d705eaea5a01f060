/*
 * Shows each social service provider as a checkbox under an "all services" checkbox, and reports
 * which provider ids are checked. Attaching it to a preference hierarchy registers a handler with
 * the provider icon cache and starts a background task. That task works out which providers the
 * device's accounts use and which of them have capability 10. When the task finishes, it adds the
 * checkboxes on the UI thread, sets their icons and applies any selection passed in earlier. A
 * null selection means every service; call cleanup to remove the icon-cache listener.
 */
package com.motorola.cgallery.widget;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.provider.GAMSHelper;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cmp.util.database.SqlWhereHelpers;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CGServicesPreference extends PreferenceCategory {

    private static final long ALL_SERVICES_ID = -1L;
    private static final int PRETTY_NAME_IDX = 1;
    private static final String PROVIDER_SELECTION = "capability=10";
    private static final String[] PROVIDER_PROJECTION = {
        "providers._id", "providers.pretty_name",
    };

    /**
     * The master checkbox; it stays null until the load task has added the checkboxes.
     */
    private IconCheckBoxPreference mAllServicePref;
    /**
     * Selection passed to setSelectedServices before loading finished; it is applied and cleared
     * in onPostExecute, and null selects every service.
     */
    private ArrayList<Long> mInitialServices;
    private ProviderIconCache mProviderIconCache;
    /**
     * Parallel to mServicePrefs: index i in both lists refers to the same provider.
     */
    private ArrayList<ProviderService> mServices;
    private IconCheckBoxPreference[] mServicePrefs;
    /**
     * Bound to the looper of the thread that builds this preference, so icon-cache notifications
     * run updateIcons there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ProviderIconCache.MESSAGE_CACHE_HAS_NEW_VALUES) {
                // The icon cache changed; refresh every service icon.
                updateIcons();
            }
        }
    };

    public CGServicesPreference(Context context) {
        super(context);
    }

    public CGServicesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CGServicesPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null when the master is checked, or when every service box is checked (including
     * when there are no services). Otherwise it returns the ids of the checked boxes in list
     * order; for ids 5, 7 and 9 with 7 unchecked, the result is [5, 9].
     */
    public ArrayList<Long> getSelectedAccounts() {
        ArrayList<Long> result = null;
        if (!mAllServicePref.isChecked()) {
            boolean all = true;
            result = new ArrayList<Long>(mServices.size());
            for (int i = 0, n = mServices.size(); i < n; i++) {
                if (mServicePrefs[i].isChecked()) {
                    result.add(mServices.get(i).id);
                } else {
                    all = false;
                }
            }
            if (all) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Synchronized with onAttachedToHierarchy, so the cache field is either fully set up or not
     * yet set when the listener is removed.
     */
    public synchronized void cleanup() {
        if (mProviderIconCache != null) {
            mProviderIconCache.removeOnCacheChangedDataListener(mHandler);
        }
    }

    /**
     * Before the load finishes, the ids are only stored. After that, null checks every box, and
     * otherwise each box is checked exactly when its id is in ids. For example, ids [5, 9] against
     * providers 5, 7 and 9 gives enabled = 2, not 3, so the master is left unchecked.
     */
    public void setSelectedServices(ArrayList<Long> ids) {
        if (mServices == null) {
            mInitialServices = ids;
        } else {
            int n = mServices.size();
            IconCheckBoxPreference[] servicePrefs = mServicePrefs;
            if (ids == null) {
                mAllServicePref.setChecked(true);
                for (int i = 0; i < n; i++) {
                    servicePrefs[i].setChecked(true);
                }
            } else {
                int enabled = 0;
                ArrayList<ProviderService> services = mServices;
                for (int i = 0; i < n; i++) {
                    // The ids are boxed Longs, so contains compares them by value through equals.
                    if (ids.contains(services.get(i).id)) {
                        servicePrefs[i].setChecked(true);
                        enabled++;
                    } else {
                        servicePrefs[i].setChecked(false);
                    }
                }
                // With no providers, n is 0, and any non-null list leaves the master checked.
                mAllServicePref.setChecked(enabled == n);
            }
        }
    }

    @Override
    protected synchronized void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);

        // The icon cache is shared and built on the application context and the shared looper.
        mProviderIconCache = ProviderIconCache.singleton(
                getContext().getApplicationContext(), MyLooper.singleton());
        mProviderIconCache.addOnCacheChangedListener(mHandler);

        // The provider list is built off the UI thread, and onPostExecute fills in the category
        // afterwards.
        new LoadAccountsTask().execute();
    }

    /**
     * Each checkbox takes the provider id as its key, starts checked, and is appended in call
     * order, so the master added first heads the list.
     */
    private IconCheckBoxPreference addService(String prettyName, long id) {
        IconCheckBoxPreference result = new IconCheckBoxPreference(getContext());
        result.setKey(Long.toString(id));
        result.setTitle(prettyName);
        result.setChecked(true);
        addPreference(result);
        return result;
    }

    /**
     * Nothing to update until the load task has set mServices; after that, each box gets its
     * provider's "_thumb.png" icon from the cache.
     */
    private void updateIcons() {
        IconCheckBoxPreference pref;
        ArrayList<ProviderService> services;
        if (mServices == null) {
            return;
        }
        int n = mServices.size();
        IconCheckBoxPreference[] servicePrefs = mServicePrefs;
        services = mServices;
        Resources res = getContext().getResources();
        for (int i = 0; i < n; i++) {
            pref = servicePrefs[i];
            pref.setIcon(new BitmapDrawable(res, mProviderIconCache.getIcon(services.get(i).id,
                            "_thumb.png")));
        }
    }

    /**
     * Only checking the master spreads to the service boxes; unchecking it leaves their states as
     * they are.
     */
    private void allServicesChanged(boolean newState) {
        if (newState) {
            for (IconCheckBoxPreference pref : mServicePrefs) {
                pref.setChecked(true);
            }
        }
    }

    /**
     * Keeps the master in step: it is checked only if no service box is unchecked.
     */
    private void serviceSelectionChanged() {
        boolean allSelected = true;
        for (IconCheckBoxPreference pref : mServicePrefs) {
            if (!pref.isChecked()) {
                allSelected = false;
                break;
            }
        }
        mAllServicePref.setChecked(allSelected);
    }

    /**
     * Pairs a provider row id with its display name.
     */
    private static class ProviderService {
        long id;
        String prettyName;

        public ProviderService(long id, String prettyName) {
            this.id = id;
            this.prettyName = prettyName;
        }
    }

    private final class LoadAccountsTask extends AsyncTask<Void, Void, ArrayList<ProviderService>> {

        @Override
        protected ArrayList<ProviderService> doInBackground(Void... params) {
            Context context = getContext();

            ArrayList<ProviderService> accounts = new ArrayList<ProviderService>();
            ArrayList<Account> acctList = GAMSHelper.getBlurAccounts(context);

            // With no accounts, no query runs and the result is an empty list.
            if (acctList.size() != 0) {
                // A set, so several accounts of the same type add the provider name only once.
                HashSet<String> providerNames = new HashSet<String>(acctList.size());
                for (Account account : acctList) {
                    String providerName = GAMSHelper.parseGAMSAccountType(account.type);
                    providerNames.add(providerName);
                }
                HashMap<Long, String> Pids_PNames = new HashMap<Long, String>(providerNames.size());
                Uri u = DeviceSetup.Providers.CONTENT_URI;
                String[] p = { "_id", "pretty_name" };

                StringBuilder sb = new StringBuilder();
                sb.append("provider");
                sb.append(" IN ");
                // The provider names are matched through an IN clause built from the name set.
                sb.append(SqlWhereHelpers.buildValueList(providerNames));

                Cursor c = context.getContentResolver()
                        .query(u, p, sb.toString(), null, p[1] + " asc");
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            long proId = c.getLong(0);
                            String provName = c.getString(1);
                            Pids_PNames.put(proId, provName);
                        }
                    } finally {
                        c.close();
                    }
                }

                // Collects the ids of providers that offer capability 10; the set drops duplicates
                // across services.
                c = context.getContentResolver().query(DeviceSetup.Services.CONTENT_URI,
                                            new String[] { "providers_id" },
                                            "capability=10",
                                            null, null);
                HashSet<Long> Pids = new HashSet<Long>();
                if (c != null) {
                    try {
                        while (c.moveToNext()) {
                            long proId = c.getLong(0);
                            Pids.add(proId);
                        }
                    } finally {
                        c.close();
                    }
                }

                // Display order follows this HashSet's iteration, not the pretty_name sort of the
                // first query.
                Iterator<Long> Cap_PIdsIterator = Pids.iterator();
                while (Cap_PIdsIterator.hasNext()) {
                    Long l = Cap_PIdsIterator.next();
                    if (Pids_PNames.containsKey(l)) {
                        accounts.add(new ProviderService(l, Pids_PNames.get(l)));
                    }
                }
            }
            return accounts;
        }

        @Override
        protected void onPostExecute(ArrayList<ProviderService> result) {

            // Runs on the UI thread, so from here on updateIcons and setSelectedServices act on
            // real checkboxes.
            mServices = result;

            Resources res = getContext().getResources();
            IconCheckBoxPreference allServicePref = addService(res.getString(R.string.all_services),
                    ALL_SERVICES_ID);
            allServicePref.setIcon(res.getDrawable(R.drawable.ic_launcher_social_status));
            allServicePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    allServicesChanged((Boolean)newValue);
                    return true;
                }
            });
            mAllServicePref = allServicePref;

            // The checkboxes are built in the same order as mServices, which keeps the index
            // pairing that the other methods rely on.
            int n = mServices.size();
            IconCheckBoxPreference[] servicePrefs = new IconCheckBoxPreference[n];
            for (int i = 0; i < n; i++) {
                ProviderService as = mServices.get(i);
                servicePrefs[i] = addService(as.prettyName, as.id);
                servicePrefs[i].setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The change listener runs before the checkbox stores its new value, so
                        // the value is set here first. Without that, serviceSelectionChanged would
                        // read the old state.
                        if (preference instanceof CheckBoxPreference) {
                            ((CheckBoxPreference)preference).setChecked((Boolean)newValue);
                        }
                        serviceSelectionChanged();

                        return true;
                    }
                });
            }
            mServicePrefs = servicePrefs;

            // The icons are applied first, then any selection stored before loading, which is then
            // dropped so that it is applied only once.
            updateIcons();
            setSelectedServices(mInitialServices);
            mInitialServices = null;
        }
    }
}
