/*
 * Lists the UI state types, each paired with a title string resource and an icon resource, and
 * declares how a switcher maps list positions to states, exposes its headers and activates a
 * position. The string constants name keys for passing the target state, its position and the set
 * of switchable states.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.content.Context;
import android.os.Handler;

import com.motorola.motgallery.R;

public interface StateSwitcherInterface {

    static public enum UIStateType {
    	/**
    	 * A resource value of -1 means no resource; every constant here has -1 as its icon.
    	 */
    	NONE (-1, -1),
        REMOTE_ALBUM(R.string.albums, -1),
        REMETE_ALBUM_TIMLINE(R.string.albums, -1),
        REMOTE_FOLDER(R.string.folders, -1),
        REMOTE_FOLDER_TIMELINE(R.string.timeline, -1),
        REMOTE_LOCATION(R.string.locations, -1),
        REMOTE_LOCATION_TIMELINE(R.string.locations, -1),
        REMOTE_TAG(R.string.tags, -1),
        REMOTE_TAG_TIMELINE(R.string.tags, -1),
        REMOTE_TIMELINE(R.string.timeline, -1),
        REMOTE_TIMELINE_GROUPED(R.string.timeline, -1),
        REMOTE_TIMELINE_GROUPED_TIMELINE(R.string.timeline, -1),
        REMOTE_MEDIA_VIEWER(-1, -1),
        REMOTE_MEDIA_VIEWER_SERVICE_MODE(-1, -1),
        SWITCHABLE_MODE(-1, -1),
        REMOTE_COMBINED_AGGREGATE(R.string.folders, -1);

		private final int mTitleResource; 
		private final int mIconResource;
        
		UIStateType(int titleRes, int iconRes) {			
			this.mTitleResource = titleRes;
			this.mIconResource = iconRes;
		}
		
		public int getTitleResource() {
			return this.mTitleResource;
		}
	
		public int getIconResource() {		
			return this.mIconResource;
		}

		/**
		 * Treats value as an ordinal in declaration order, so 0 gives NONE and 2 gives
		 * REMETE_ALBUM_TIMLINE. This is not the -1 stored in NONE's resources: convert(-1), or any
		 * value past the last constant, throws ArrayIndexOutOfBoundsException.
		 */
		static public UIStateType convert(int value) {
			UIStateType[] stateArray = UIStateType.class.getEnumConstants();
			return stateArray != null ? stateArray[value] : UIStateType.NONE;
		}
		
		/**
		 * Returns the constant's name for an ordinal, with the same range rule as convert.
		 */
		static public String toString(int value) {
			return convert(value).toString();
		}
	}
    
    public static final String SWITCH_TO_STATE = "SWITCH_TO_STATE";
    public static final String SWITCH_TO_POSITION = "SWITCH_TO_POSITION";
    public static final String USE_EXISTING_SWITCH = "USE_EXISTING_SWITCH";
    public static final String SWITCHABLE_STATES = "SWITCHABLE_STATES";
    
    UIStateType getStateForPosition(final int currentPosition);   
    String[] getSwitchableHeaders();
    int getCurrentPosition();
    UIStateType[] getSwitchableStates();
    void switchStateTo(Context appContext, int position);
    void activatePosition(Context appContext, int position, Handler backgroundHandler, Handler handler, SwitchableUIModeInterface registerContext, StackableUIInterface switchDelegate, boolean activationHint);
}
