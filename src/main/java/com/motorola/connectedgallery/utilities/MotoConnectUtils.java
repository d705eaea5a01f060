package com.motorola.connectedgallery.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.motorola.connectedMedia.motoConnectDialog.MotoConnectDialog;
import com.motorola.motgallery.R;

public class MotoConnectUtils {
	
	
    private static final String TAG = "MotoConnectUtils";

    /**
     * Name of the preferences file read by the getters below; the dialog is given the same name.
     */
    public static final String MC_COMP_LIST_PREFERENCE_STRING = "BlurGalleryMCCompList";
    public static final String CHECKED_COMPUTER_LIST = "MotoConnectCheckedComputerList";
    private static final String ALL_SERVER_LIST = "MotoConnectFullComputerList";
    public static final String HIDE_OFFLINE = "MotoConnectHideOfflineContent";
    
    /**
     * Resource IDs are passed by position, so their order must match the LayoutPackage
     * constructor.
     */
    public static MotoConnectDialog.LayoutPackage MotoconnectLayoutPack = new MotoConnectDialog.LayoutPackage(
    		R.layout.motoconnect_dialog, // layout
    		R.id.motoconnect_computerlist, // computerList ID
    		R.layout.motoconnect_dialog_footer, // footer layout
    		R.id.hide_offline_checkbox, // footer checkbox
    		R.id.hide_offline_text, // footer checkbox text
    		R.layout.motoconnect_computerlist_item, // item layout
    		R.id.computer_name, // name Text
    		R.id.offline_text,  // offline text
    		R.id.complist_item_checkbox, // checkbox
    		R.id.motoconnect_loadingpclist, // loading progressbar id.
    		R.id.bubble_arrow // arrow
    		);
    	
    //show a dialog for a list of available computers from MotoConnect service
    public static void showMotoConnectDialog(Context context,MotoConnectDialog.OnChangeListener listener) {
        
        MotoConnectDialog mDialog = new MotoConnectDialog(context,R.style.bubbleDialogStyle, MC_COMP_LIST_PREFERENCE_STRING, MotoconnectLayoutPack);
        
        if (listener!=null)
        	mDialog.setOnCheckedSetChangeListener(listener);
        
        mDialog.show();
        
    }
    
  //show a dialog for a list of available computers from MotoConnect service
    public static void showMotoConnectDialog(Context context,MotoConnectDialog.OnChangeListener listener, View view) {
        
        MotoConnectDialog mDialog = new MotoConnectDialog(context,R.style.bubbleDialogStyle, MC_COMP_LIST_PREFERENCE_STRING, MotoconnectLayoutPack);
        
        if (listener!=null)
        	mDialog.setOnCheckedSetChangeListener(listener);

        // Only this overload sets an anchor view; the rest matches the overload above.
        mDialog.setAnchorView(view);
       
        mDialog.show();
        
    }
    
    //returns a list of server IDs that are currently selected in prefs
    public static String[] getServerList(Context context) {
    	// Returns null, not an empty array, when nothing is stored. The pattern "[,]" matches one
    	// comma: "a,b" gives {"a","b"}, a trailing comma is dropped, and ",a" gives {"","a"}.
    	String[] serverList = null;
    	SharedPreferences preferences = context.getSharedPreferences(MC_COMP_LIST_PREFERENCE_STRING, Context.MODE_PRIVATE);
    	String checkedComputers = preferences.getString(CHECKED_COMPUTER_LIST, "");
		if(checkedComputers != null && checkedComputers.length() > 0){
	        String delims = "[" + ',' + "]";
	        serverList = checkedComputers.split(delims);
    	}
    	return serverList;
    	}
	
  //returns a list of all server IDs associated with this account
    public static String[] getAllServerList(Context context) {
    	String[] serverList = null;
    	SharedPreferences preferences = context.getSharedPreferences(MC_COMP_LIST_PREFERENCE_STRING, Context.MODE_PRIVATE);
    	// Same format and null-on-empty rule; a null result here reaches createCursor in
    	// MediaContentCheck.
    	String checkedComputers = preferences.getString(ALL_SERVER_LIST, "");
		if(checkedComputers != null && checkedComputers.length() > 0){
	        String delims = "[" + ',' + "]";
	        serverList = checkedComputers.split(delims);
    	}
    	return serverList;
    	}
    
    //returns the stored hide offline content preference
    public static boolean getServerHideOffline(Context context) {
    	// Reads HIDE_OFFLINE, which is false until stored.
    	SharedPreferences preferences = context.getSharedPreferences(MC_COMP_LIST_PREFERENCE_STRING, Context.MODE_PRIVATE);
    	return preferences.getBoolean(MotoConnectUtils.HIDE_OFFLINE, false);
    }

}
