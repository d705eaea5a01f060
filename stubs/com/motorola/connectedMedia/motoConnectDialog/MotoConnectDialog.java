/*
 * Stand-in for the connected-media dialog library's computer chooser: a bubble dialog listing the
 * user's computers (from RemoteMediaStore.RemoteServers) with a check box each, an "offline" mark
 * for computers that are offline, and a "hide offline content" footer. The choice is kept in the
 * named preferences (comma-separated checked and full server id lists, the hide flag); on close
 * the listener hears whether it changed.
 */
package com.motorola.connectedMedia.motoConnectDialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.providers.media.remote.RemoteMediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MotoConnectDialog extends MotoCustomDialog {
    static final String CHECKED = "MotoConnectCheckedComputerList";
    static final String FULL = "MotoConnectFullComputerList";
    static final String HIDE_OFFLINE = "MotoConnectHideOfflineContent";

    public interface OnChangeListener {
        void onChange(boolean changed);
    }

    /** Resource ids, in the order the app passes them; the last six only with auto-upload. */
    public static class LayoutPackage {
        final int[] mIds;

        public LayoutPackage(int layout, int listId, int footerLayout, int hideCheckboxId,
                int hideTextId, int itemLayout, int nameId, int offlineId, int checkboxId,
                int loadingId, int arrowId) {
            mIds = new int[] {layout, listId, footerLayout, hideCheckboxId, hideTextId, itemLayout,
                    nameId, offlineId, checkboxId, loadingId, arrowId};
        }

        public LayoutPackage(int layout, int listId, int footerLayout, int hideCheckboxId,
                int hideTextId, int itemLayout, int nameId, int offlineId, int checkboxId,
                int loadingId, int arrowId, int auFooterLayout, int auTitleId, int auSummaryId,
                int auEnabledString, int auDisabledString, int auPrefKeyString) {
            mIds = new int[] {layout, listId, footerLayout, hideCheckboxId, hideTextId, itemLayout,
                    nameId, offlineId, checkboxId, loadingId, arrowId, auFooterLayout, auTitleId,
                    auSummaryId, auEnabledString, auDisabledString, auPrefKeyString};
        }
    }

    private final SharedPreferences mPrefs;
    private final String mPrefName;
    private final LayoutPackage mPack;
    private OnChangeListener mListener;
    private final List<String> mIds = new ArrayList<String>();
    private final List<String> mNames = new ArrayList<String>();
    private final List<Boolean> mOnline = new ArrayList<Boolean>();
    private Set<String> mChecked;
    private boolean mHide;

    public MotoConnectDialog(Context context, int style, String prefName, LayoutPackage pack) {
        super(context, style);
        mPrefName = prefName;
        mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mPack = pack;
    }

    public void setOnCheckedSetChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    public void setAnchorView(View anchor) {
        setAnchor(anchor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int[] id = mPack.mIds;
        setContentView(id[0]);
        setDefaults(getContext(), mPrefName);
        mChecked = split(mPrefs.getString(CHECKED, ""));
        mHide = mPrefs.getBoolean(HIDE_OFFLINE, false);
        Cursor c = getContext().getContentResolver().query(RemoteMediaStore.RemoteServers.CONTENT_URI,
                new String[] {"remote_server_id", "remote_server_name", "remote_server_available"},
                null, null, "remote_server_name");
        while (c != null && c.moveToNext()) {
            mIds.add(c.getString(0));
            mNames.add(c.getString(1));
            mOnline.add(c.getInt(2) > 0);
        }
        if (c != null) {
            c.close();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ListView list = (ListView) findViewById(id[1]);
        View footer = inflater.inflate(id[2], list, false);
        CheckBox hide = (CheckBox) footer.findViewById(id[3]);
        hide.setChecked(mHide);
        hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mHide = checked;
            }
        });
        list.addFooterView(footer);
        if (id.length > 11) {
            View au = inflater.inflate(id[11], list, false);
            boolean enabled = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean(getContext().getString(id[16]), false);
            ((TextView) au.findViewById(id[13])).setText(enabled ? id[14] : id[15]);
            list.addFooterView(au);
        }
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() {
                return mIds.size();
            }

            public Object getItem(int position) {
                return mIds.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(id[5], parent, false);
                }
                ((TextView) view.findViewById(id[6])).setText(mNames.get(position));
                view.findViewById(id[7]).setVisibility(mOnline.get(position) ? View.GONE : View.VISIBLE);
                CheckBox box = (CheckBox) view.findViewById(id[8]);
                box.setClickable(false);
                box.setFocusable(false);
                box.setChecked(mChecked.contains(mIds.get(position)));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                if (position < mIds.size() && !mChecked.remove(mIds.get(position))) {
                    mChecked.add(mIds.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(id[9]).setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mChecked == null) {
            return;
        }
        String checked = TextUtils.join(",", mChecked);
        boolean changed = !checked.equals(mPrefs.getString(CHECKED, ""))
                || mHide != mPrefs.getBoolean(HIDE_OFFLINE, false);
        mPrefs.edit().putString(CHECKED, checked).putBoolean(HIDE_OFFLINE, mHide).commit();
        if (mListener != null) {
            mListener.onChange(changed);
        }
    }

    /**
     * Records the user's computers as the full list; computers not seen before are checked, and
     * computers that are gone are unchecked.
     */
    public static void setDefaults(Context context, String prefName) {
        Cursor c = context.getContentResolver().query(RemoteMediaStore.RemoteServers.CONTENT_URI,
                new String[] {"remote_server_id"}, null, null, null);
        if (c == null) {
            return;
        }
        Set<String> all = new LinkedHashSet<String>();
        while (c.moveToNext()) {
            all.add(c.getString(0));
        }
        c.close();
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Set<String> known = split(prefs.getString(FULL, ""));
        Set<String> checked = split(prefs.getString(CHECKED, ""));
        checked.retainAll(all);
        for (String id : all) {
            if (!known.contains(id)) {
                checked.add(id);
            }
        }
        prefs.edit().putString(FULL, TextUtils.join(",", all))
                .putString(CHECKED, TextUtils.join(",", checked)).commit();
    }

    private static Set<String> split(String list) {
        Set<String> set = new LinkedHashSet<String>();
        if (list != null && list.length() > 0) {
            set.addAll(Arrays.asList(list.split(",")));
        }
        return set;
    }
}
