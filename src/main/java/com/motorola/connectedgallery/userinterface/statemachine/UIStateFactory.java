/*
 * Keeps two pieces of process-wide state in static fields: a shared stack of UI states, and a
 * single slot that passes one activated state from a store call to the next pop call. The slot
 * requires strict alternation, throwing IllegalStateException on a second store or on a pop with
 * nothing stored, and both slot methods lock on the class. The create methods are static
 * one-liners that pass their arguments straight to a new state object on each call, with no
 * caching or reuse.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.content.Context;
import android.os.Handler;

import com.motorola.connectedgallery.utilities.Stack;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.List;

/**
 * This class is the factory that creates the specific UIStates.
 */
public class UIStateFactory {

    /**
     * The same Stack object is returned to every caller of getStackInstance, so a push or pop in
     * one place is visible everywhere; this class does not synchronize access to it.
     */
    private static Stack<UIStateInterface> sStateStack = new Stack<UIStateInterface>();
    private static UIStateInterface sActivatedInterface = null;
    
    /**
     * All members are static, so an instance gives access to nothing extra.
     */
    public UIStateFactory() {
    }
    
    public static Stack<UIStateInterface> getStackInstance() {
        return sStateStack;
    }
    
    /**
     * Fails when a state is already stored: store(A) then store(B) throws and A stays in the slot.
     * Storing null is accepted but leaves the slot empty, so the next pop throws.
     */
    public static synchronized void storeActivatedInterface(UIStateInterface uiStateInterface) {
        if(sActivatedInterface != null)
            throw new IllegalStateException("Illegal state encountered while saving state");
        sActivatedInterface = uiStateInterface;
    }
    
    /**
     * Returns the stored state and empties the slot: store(A) then pop() yields A, and a second
     * pop() throws.
     */
    public static synchronized UIStateInterface popActivatedInterface() {
        if(sActivatedInterface == null)
            throw new IllegalStateException("Illegal state encountered while retreiving state");
        
        UIStateInterface retVal = sActivatedInterface;
        sActivatedInterface = null;
        
        return retVal;
    }
    
    public static RemoteAlbumUIState createRemoteAlbumUIState(
    		Class<? extends Object> mediaExplorerClass, Handler backgroundHandler) {
        return new RemoteAlbumUIState(mediaExplorerClass, backgroundHandler);
    }
    
    public static RemoteCombinedAggregateUIState createRemoteCombinedAggregateUIState(
    		Class<? extends Object> mediaExplorerClass, Handler backgroundHandler) {
        return new RemoteCombinedAggregateUIState(mediaExplorerClass, backgroundHandler);
    }
    
    public static RemoteFolderUIState createRemoteFolderUIState(
    		Class<? extends Object> mediaExplorerClass, Handler backgroundHandler) {
        return new RemoteFolderUIState(mediaExplorerClass, backgroundHandler);
    }
    
    public static RemoteLocationUIState createRemoteLocationUIState(
    		Class<? extends Object> mediaExplorerClass, Handler backgroundHandler) {
        return new RemoteLocationUIState(mediaExplorerClass, backgroundHandler);
    }
    
    public static RemoteLocationMapUIState createRemoteLocationMapUIState(
    		Class<? extends Object> mediaExplorerClass, Handler backgroundHandler) {
        return new RemoteLocationMapUIState(mediaExplorerClass, backgroundHandler);
    }
    
    public static RemoteTagUIState createRemoteTagUIState(
    		Class<? extends Object> mediaExplorerClass, Handler backgroundHandler) {
        return new RemoteTagUIState(mediaExplorerClass, backgroundHandler);
    }
    
    public static RemoteTimelineUIState createRemoteTimelineUIState(
    		Class<? extends Object> mediaExplorerClass, Handler backgroundHandler) {
        return new RemoteTimelineUIState(mediaExplorerClass, backgroundHandler);
    }
    
    public static RemoteFolderTimelineUIState createRemoteFolderTimelineUIState(
    		Class<? extends Object> mediaExplorerClass, long albumId, String albumTitle, Handler backgroundHandler) {
        return new RemoteFolderTimelineUIState(mediaExplorerClass, albumId, albumTitle, backgroundHandler);
    }
    
    /**
     * The four date parts become the fixed slice of the new grouped timeline state, which reuses
     * them for its query, slideshow, info command and launch extras.
     */
    public static RemoteTimelineGroupedUIState createRemoteTimelineGroupedUIState(
    		Class<? extends Object> mediaExplorerClass,
    		int year,
    		int month,
    		int week,
    		int day,
    		String title, 
    		Handler backgroundHandler) {
        return new RemoteTimelineGroupedUIState(mediaExplorerClass, year, month, week, day, title, backgroundHandler);
    }

    public static RemoteLocationTimelineUIState createRemoteLocationTimelineUIState(
    		Class<? extends Object> mediaExplorerClass, String locationId, Handler backgroundHandler) {
        return new RemoteLocationTimelineUIState(mediaExplorerClass, locationId, backgroundHandler);
    }

    /**
     * This overload gives the viewer's content by album id, search string, date parts and
     * aggregate list, plus the entity type it came from; the overload below names a single file by
     * server id and file id.
     */
    public static RemoteMediaViewerUIState createRemoteMediaViewerUIState(
    		Class<? extends Object> mediaViewerClass, int fromEntityType, long albumId, String searchString, int year,
    		int month, int week, int day, List<ZumoCombinedAggregate> aggregateList, boolean hideOffline, Handler backgroundHandler) {
        return new RemoteMediaViewerUIState(mediaViewerClass, fromEntityType, albumId, searchString, year, month, week, day, aggregateList, hideOffline, backgroundHandler);
    }

    public static RemoteMediaViewerUIState createRemoteMediaViewerUIState(
    			Class<? extends Object> mediaViewerClass,
                int fromEntityType,
                boolean isImage,
                String serverId,
                String fileId,
                boolean hideOffline,
                Handler backgroundHandler) {
        return new RemoteMediaViewerUIState(mediaViewerClass, fromEntityType, isImage, serverId, fileId, hideOffline, backgroundHandler);
    }

    public static SwitchableExplorerUIState createSwitchableExplorerUIState(
    		Class<? extends Object> switchableExplorerClass, Context context, int uiSwitchDefaultState, int[] uiStates, Handler backgroundHandler) {
        return new SwitchableExplorerUIState(switchableExplorerClass, context, uiSwitchDefaultState, uiStates, backgroundHandler);
    }

    /**
     * The four info overloads differ only in how the item's context is given: a search string, an
     * album id, a date slice or a combined aggregate node; only the date overload takes no state
     * type to return to.
     */
    public static RemoteMediaInfoUIState createRemoteMediaInfoUIState(
    		Class<? extends Object> switchableExplorerClass, StateSwitcherInterface.UIStateType viewToReturnTo, String searchString, int photoKey,
            android.os.Handler handler) {
        return new RemoteMediaInfoUIState(switchableExplorerClass, viewToReturnTo, searchString, photoKey,
                handler);
    }

    public static RemoteMediaInfoUIState createRemoteMediaInfoUIState(
    		Class<? extends Object> switchableExplorerClass, StateSwitcherInterface.UIStateType viewToReturnTo, long albumId, int photoKey,
            android.os.Handler handler) {
        return new RemoteMediaInfoUIState(switchableExplorerClass, viewToReturnTo, albumId, photoKey,
                handler);
    }

    public static RemoteMediaInfoUIState createRemoteMediaInfoUIState(
    		Class<? extends Object> switchableExplorerClass, int photoKey, int year, int month, int week, int day,
            android.os.Handler handler) {
        return new RemoteMediaInfoUIState(switchableExplorerClass, photoKey, year, month, week, day,
                handler);
    }

    public static RemoteMediaInfoUIState createRemoteMediaInfoUIState(
    		Class<? extends Object> switchableExplorerClass, StateSwitcherInterface.UIStateType viewToReturnTo, ZumoCombinedAggregate node,
            Handler handler) {
        return new RemoteMediaInfoUIState(switchableExplorerClass, viewToReturnTo, node,
                        handler);
    }

}
