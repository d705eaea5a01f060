package com.motorola.cgallery;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;
import java.util.ArrayList;

/**
 * Grid screen for a single group of media. Both the context menu and the options menu depend on
 * mGroupType, serviceMode, multi-select state, the timeline criteria and whether a time span is
 * shown.
 */
public class SingleGroup extends Activity
    implements ComplexActivity, BitmapRequester, VariableGrid, MotoFlowTransitionHostInterface,SortBy {

   private static final String TAG = BGUtils.getCGTag("SnglGrp");

   //*****************************
   // HELPER OBJECTS
   //*****************************

   private MotoFlowViewHelper mMotoFlowViewHelper = null;

   //*****************************
   // MEMBER VARIABLES
   //*****************************

   //Group type of the images shown
   private int mGroupType = -1;

   private String mStackId = null;

   private boolean mUnknownFolder = false;

   private String mStackTitle = null;

   private long mStartTimeMS = 0;

   private long mEndTimeMS = 0;

   private boolean mIsTimeSpan = false;

   private int mMimeTypeInclusion = 3;

   private int mPoss;

   /**
    * Holds the adapter position that context-menu actions apply to. It is INVALID_POSITION when no
    * item is targeted.
    */
   int mCurrentLongClickedPos = AdapterView.INVALID_POSITION;

   private int serviceMode = 0;

   int mCurrentTimelineCriteria = 11;

   private boolean isMultiSelectMode = false;

   private boolean isTagsVisibleOnScreen = false;

   private boolean mSearch = false;

   private boolean mIsVerizonVODAvailable=false;

   SingleGroupAdapter mSingleGroupAdapter;

   //True when the long press action was triggered on MotoFlow
   private boolean motoFlowLongPress = false;

   private boolean mStayAlive = false;

   int mOrientation;

   TimeLineCursorHelper mCursorHelper;




   /*************************************
   * Context Menu Calls APIs
   *************************************/

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      //If we're in service mode, don't build a context menu
      if (serviceMode == 0) {
         //Multi select is ON, then no context menu
         if(isMultiSelectMode)
           return;

         // Clear the CurrentLongClickedPos in case of MotoFlow was used to trigger the menu
         // and the the action was cancelled by pressing the back key.
         if (mMotoFlowViewHelper != null && !motoFlowLongPress) {
            mCurrentLongClickedPos = AdapterView.INVALID_POSITION;
         }
         // This flag is consumed by every menu build. Without the reset, a later long press
         // elsewhere would keep using the MotoFlow position.
         motoFlowLongPress = false;

         MenuInflater menuInflater = getMenuInflater();
         if (mCurrentTimelineCriteria == 11
              || mIsTimeSpan){
            // Parse out which item was selected
            if(menuInfo != null) {
               // When menuInfo is null, the position stored earlier, for example by a MotoFlow
               // long press, is kept.
               mCurrentLongClickedPos =
                     ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
            }

            // Create context menu to show the options
            if(mCurrentLongClickedPos >= 0) {
               int mime_type_int = mSingleGroupAdapter.getMimeTypeIntForPosition(mCurrentLongClickedPos);
               String mime_type = mSingleGroupAdapter.getMimeTypeForPosition(mCurrentLongClickedPos);
               "image/jpeg".equals(mime_type);

               // A mime type int of 1 selects the image menu. Any other value gets the video menu.
               if (1 == mime_type_int) {
                  menuInflater.inflate(R.menu.single_item_context_menu_local_image, menu);

               } else {
                  menuInflater.inflate(R.menu.single_item_context_menu_local_video, menu);
               }

               // Only an image with shooting mode 2 gets the multishot header and the multishot
               // picture info title.
               if (mime_type_int == 1 &&
                     2 == mSingleGroupAdapter
                           .getShootingModeForPosition(mCurrentLongClickedPos)) {
                  menu.setHeaderTitle(R.string.multishot_contextual_menu_title);
                  menu.findItem(R.id.picture_info).setTitle(R.string.multishot_picture_info);
               } else {
                  menu.setHeaderTitle((mime_type_int == 1) ? R.string.context_menu_header : R.string.video_context_menu_header);
               }
               //For Dlna disable the menu items
               if(mGroupType == 32){
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.play_on), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.share), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.quick_upload), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.edit), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.add_to_album), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.upload), false);
                  // The print item is looked up only for images, since it is used only with the
                  // image menu.
                  if(1 == mime_type_int){
                     BGUtils.setMenuItemDisable(menu.findItem(R.id.print), false);
                  }
               }
            }
         } else {

            // Parse out which item was selected
            if(menuInfo != null) {
               mCurrentLongClickedPos =
                     ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
            }
            // Group entries accept any position except INVALID_POSITION, while item entries above
            // require a position of 0 or more.
            if(mCurrentLongClickedPos != AdapterView.INVALID_POSITION) {
               menuInflater.inflate(R.menu.group_item_context_menu_local_image, menu);
               menu.setHeaderTitle(R.string.context_album_header);
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      // Every action uses the position stored when the menu was built, not anything carried by the
      // MenuItem.
      int position = mCurrentLongClickedPos;

      Activity mResolverActivity = getResolverActivity();
      //Let the selected item from the resolver take priority if applicable.
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
         Logger.i(TAG, "onContextItemSelected()::item=",item.getItemId(), "position= ",position);
      }

      switch(item.getItemId()) {
         case R.id.play_video:{
              // Every action that opens another screen sets mStayAlive before launching it.
              mStayAlive = true;
              BGUtils.playVideo(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position));
         }
         break;

         case R.id.view:{
            launchBrowseImages(position);

         }
         break;

         case R.id.share:{
            launchSocialShare(position,"SHARE",isContainsMultishot(position));
            stopMultiSelectMode();

         }
         break;

         case R.id.edit:{
              mStayAlive = true;
              BGUtils.launchAdvancedEdit(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position), mSingleGroupAdapter.getMimeTypeForPosition(position), 7);
         }
         break;

         case R.id.slideshow:{
            mStayAlive = true;
            // Only the timeline adapter supplies a time range. With any other adapter the current
            // mStartTimeMS and mEndTimeMS stay unchanged when makeImageGroupSpec is called.
            if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                mStartTimeMS = ((StackGroupTimelineAdapter)mSingleGroupAdapter).getStartTimeMS(position);
                mEndTimeMS = ((StackGroupTimelineAdapter)mSingleGroupAdapter).getEndTimeMS(position);
            }
            BGUtils.launchSlideshow(SingleGroup.this, makeImageGroupSpec(position));
         }
         break;

         case R.id.picture_info: {
              mStayAlive = true;
              BGUtils.launchShowPictureInfo(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position), makeImageGroupSpec(position), position, 8, null, null);
         }
         break;

         case R.id.video_info: {
              mStayAlive = true;
              BGUtils.launchShowVideoInfo(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position), makeImageGroupSpec(position), position, 8, null, null);
         }
         break;

         case R.id.print: {
              mStayAlive = true;
              ArrayList<Uri> urilist = getUris(position);
              ArrayList<Uri> newurilist = new ArrayList<Uri>();
              // Videos are dropped before printing. For example, 3 URIs with 2 videos print 1
              // image, and 3 videos show the toast instead.
              for (Uri uri : urilist) {
                   if (!BGUtils.isVideoUri(uri)) {
                        newurilist.add(uri);
                   }
              }
              if (newurilist.size() > 0) {
                   BGUtils.launchPrint(SingleGroup.this, newurilist,
                             getText(R.string.print), isContainsMultishot(position));
              } else {
                   Toast.makeText(SingleGroup.this, R.string.no_valid_images_selected,
                             Toast.LENGTH_LONG).show();
              }
         }
         break;

         case R.id.delete: {
               // The position is stored in mPoss before delete runs.
               mPoss = position;
               delete(position);

         }
         break;

         case R.id.add_to_album:{
            mStayAlive = true;
            BGUtils.launchEditAddAlbum(SingleGroup.this, getMediaIds(position),getMediaDatalist(position),
                  getUris(position), getTitles(position), getCaptions(position),
                  4,isContainsMultishot(position));


         }
         break;

         case R.id.upload: {
            mStayAlive = true;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.d(TAG,"In Copy to media server");
            }
            String objectTitle = mCursorHelper.getTitle(position);
            Uri myUri = mSingleGroupAdapter.getMediaUriForPosition(mCurrentLongClickedPos);
            ArrayList<String> lsTitleString = new ArrayList<String>();
            lsTitleString.add(BGUtils.getObjectTitle(objectTitle, myUri, SingleGroup.this));
            BGUtils.uploadDlna(SingleGroup.this, lsTitleString, mCursorHelper.getLongMediaIDFromCursor(position),mSingleGroupAdapter.getMimeTypeForPosition(position), null,null, false,isContainsMultishot(position));
         }
         break;

         case R.id.play_on: {
              mStayAlive = true;
              if(Logger.isLoggable(TAG, Log.DEBUG)) {
                 Logger.i(TAG, "In Playon()");
              }
              // Send data to renderer activity from here
              String[] uriList =  { mCursorHelper.getUriFromCursor(position).toString() };
              // The renderer receives a one-element URI array for the long-pressed item only.
              BGUtils.launchRenderer(SingleGroup.this, position, mCursorHelper.getMimeTypeFromCursor(position), uriList, mGroupType, mStackTitle, mStackId, false,null,null,isContainsMultishot(position));
         }
         break;

         case R.id.quick_upload:{
              launchSocialShare(position,"QUICK_UPOAD",isContainsMultishot(position));
              stopMultiSelectMode();
         }
         break;

         case R.id.set_as: {
              mStayAlive = true;
              BGUtils.launchSetAs(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position), mSingleGroupAdapter.getMimeTypeForPosition(position), getText(R.string.setImage));
         }
         break;

      default:
         // Unknown items go to super only when there is no resolver or the resolver is this
         // activity. The method always returns true, so the item always counts as handled.
         if (mResolverActivity == null || mResolverActivity == SingleGroup.this) {
           super.onContextItemSelected(item);
         }
      }
      return true;
   }

   /**
    * Uploads the album items, or the selected items in multi select mode, to the DLNA media server
    * @param position position whose mime type is used for the upload
    */
   private void upload_album_dlna(int position){
      ArrayList<String> albumIdList = new ArrayList<String>();
      ArrayList<Uri> uriList = new ArrayList<Uri>();
      ArrayList<String> lsUriAsString = new ArrayList<String>();
      ArrayList<String> mediaTitleList = new ArrayList<String>();
      int selectTagIdlist[]=null;
      // The list only ever holds mStackId, so the loop below runs once.
      albumIdList.add(mStackId);
      boolean isContainMultishot = false;
      Uri myuri = null;
      for(int i=0; i< albumIdList.size();i++){
         TimeLineCursorHelper albumMediaCursorHelper = new TimeLineCursorHelper(getApplicationContext());
         // Passing -1L for both time bounds, together with the stack id, selects the album's
         // media.
         Cursor albumMediaCursor = albumMediaCursorHelper.createCursor(20,mMimeTypeInclusion, albumIdList.get(i),null, -1L, -1L);
         if(albumMediaCursor != null){
            // Both branches close and clean the helper. A null cursor leaves nothing to close.
            if(albumMediaCursor.moveToFirst() && albumMediaCursor.getCount() > 0){
                  for (int x = 0; x < albumMediaCursorHelper.getCount(); x++) {
                     myuri = albumMediaCursorHelper.getUriFromCursor(x);
                     uriList.add(myuri);
                     //Only for Image
                     if (!isContainMultishot && myuri != null && BGUtils.isImageUri(myuri)) {
                        // Only image URIs are checked for multishot, and checking stops once one
                        // shooting mode 2 item is found.
                        isContainMultishot |= ((albumMediaCursorHelper.getShootingModeIntFromCursor(x) == 2));
                     }
                  }
               albumMediaCursorHelper.closeCursor();
               albumMediaCursorHelper.cleanCursorHelper();
            } else {
               albumMediaCursorHelper.closeCursor();
               albumMediaCursorHelper.cleanCursorHelper();
            }
         }
      }
      //Only for Multiseletion,we go for this
      if(isMultiSelectMode){
         // In multi-select, the selected URIs replace the album URIs gathered above. A null
         // selection aborts with no upload.
         selectTagIdlist = mSingleGroupAdapter.getSelectedList();
         if(selectTagIdlist == null){
            Logger.e(TAG, "upload_dlna multiple selectTagIdlist is null");
            return;
         }
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "upload_dlna multiple selectTagIdlist= ",selectTagIdlist.length);
         }
         ArrayList<Uri> lsURI = mSingleGroupAdapter.getMediaUriForPositions(selectTagIdlist);
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "upload_dlna multiple lsURI= ",lsURI);
         }
         if (lsURI != null && !lsURI.isEmpty()) {
            for (int i = 0; i < lsURI.size(); i++) {
               Uri temp = lsURI.get(i);
               if (temp != null) {
                  lsUriAsString.add(temp.toString());
                  if (!isContainMultishot && BGUtils.isImageUri(temp)) {
                     // The index i is reused into selectTagIdlist, so this relies on lsURI having
                     // the same order and length as the selection.
                     isContainMultishot |= ((mSingleGroupAdapter.getShootingModeForPosition(selectTagIdlist[i]) == 2));
                  }
               }
            }
         }
      }else{
         if(uriList != null && !uriList.isEmpty()){
            for (int i = 0; i < uriList.size(); i++) {
               Uri temp = uriList.get(i);
               if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "upload_dlna multiple URI=",temp);
               }
               if (temp != null) {
                  lsUriAsString.add(temp.toString());
               }
            }
         }
      }
      // The count comes from the adapter's selected list whenever it is non-null, even outside
      // multi-select. Otherwise it is the number of URI strings, so 5 URIs give the "5 items"
      // plural title.
      int noOfItems = 0;
      if (null != mSingleGroupAdapter && null != mSingleGroupAdapter.getSelectedList()) {
         noOfItems = mSingleGroupAdapter.getSelectedList().length;
      }
      else{
         noOfItems = lsUriAsString.size();
      }
      mediaTitleList.add(getResources().getQuantityString(R.plurals.Nitems, noOfItems,noOfItems));
      BGUtils.uploadDlna(SingleGroup.this, mediaTitleList, 0L,(mSingleGroupAdapter!=null? mSingleGroupAdapter.getMimeTypeForPosition(position):"*/*" ),lsUriAsString,null,false, isContainMultishot);
   }

   /*************************************
   * Options Menu Calls APIs
   *************************************/

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      if(Logger.isLoggable(TAG, Log.DEBUG)) {
         Logger.i(TAG, "onCreateOptionsMenu()::mGroupType=", mGroupType);
      }

      //Avoid creating the Options Menu if there is no adapter
      return mSingleGroupAdapter != null;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      boolean result = true;
      // The menu is cleared and re-inflated on every prepare, so repeated calls never stack
      // duplicate items.
      menu.clear();

      int menuRes = 0;

      // Any non-zero serviceMode shows only the service group. Returning false suppresses the
      // menu.
      if (serviceMode != 0) {
         //No menu if there are 0 items, in a time span or in search
         if (null != mSingleGroupAdapter
               && 0 != mSingleGroupAdapter.getCount()
               && !mIsTimeSpan
               && !mSearch) {
            menuRes = R.menu.single_grid_menu_service;
            getMenuInflater().inflate(menuRes, menu);
            Logger.d(TAG, "Setting the Menu for service mode");
            //Remove all menu except for the back option
            menu.setGroupVisible(R.id.single_grid_topmenu, false);
            menu.setGroupVisible(R.id.pickmenu, false);
            menu.setGroupVisible(R.id.single_grid_servicemenu, true);
         } else {
            result = false;
         }
      } else if ((null != mSingleGroupAdapter
                  && 0 != mSingleGroupAdapter.getCount())
                  && !mSearch
                  && !MotoGalleryActivityGroup.sIsTumblerShowing) {
         // Each group type picks a menu resource. Types 20/21, 22, 1 and 0/3/4 have their own
         // menus. Type 24 depends on mIsTimeSpan, and every other type uses the timeline menu.
         switch (mGroupType) {
         case 20:
         case 21:
            menuRes = R.menu.single_grid_menu_albums;
            break;
         case 22:
            if(mUnknownFolder) {
                menuRes = R.menu.single_grid_menu_location_unknown;
            } else {
                menuRes = R.menu.single_grid_menu_location;
            }
            break;
         case 1:
            if(mUnknownFolder)
            {
                menuRes = R.menu.single_grid_menu_tags_unknown;
            }
            else
            {
                menuRes = R.menu.single_grid_menu_tags;
            }
            break;
         case 0:
         case 3:
         case 4:
            menuRes = R.menu.single_grid_menu_camera_roll;
            break;
         case 24:
            if(mIsTimeSpan) {
               menuRes = R.menu.single_grid_menu_timespan;
            } else {
               menuRes = R.menu.single_grid_menu_timeline;
            }
            break;
         default:
            menuRes = R.menu.single_grid_menu_timeline;
            break;
         }

         getMenuInflater().inflate(menuRes, menu);

         // The top menu and the pick menus are mutually exclusive, depending on multi-select.
         menu.setGroupVisible(R.id.single_grid_topmenu, !isMultiSelectMode);
         menu.setGroupVisible(R.id.pickmenu, isMultiSelectMode);
         menu.setGroupVisible(R.id.pickmenu_for_selected, isMultiSelectMode);
         if (isMultiSelectMode) {
            BGUtils.handleSelectUnSelectOptionMenus(mSingleGroupAdapter.getSelectedCount(), mSingleGroupAdapter.getCount(), menu,
                  R.id.select_all, R.id.unselect_all);
            // Actions on the selection stay disabled until at least one item is selected. Print is
            // hidden when isMimeTypeVideo() reports video.
            menu.setGroupEnabled(R.id.pickmenu_for_selected,(mSingleGroupAdapter.getSelectedCount() >0 ));
            if(mSingleGroupAdapter.getSelectedCount() >0) {
               BGUtils.setMenuItemVisibility(menu.findItem(R.id.print),!isMimeTypeVideo());
            }
         } else {
            // In landscape, the tag toggles appear only for criteria 11 or a time span. At most
            // one of the two is visible, chosen by isTagsVisibleOnScreen.
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.hide_tags), ((mOrientation == Configuration.ORIENTATION_LANDSCAPE) && isTagsVisibleOnScreen
                  && ((mCurrentTimelineCriteria == 11) || mIsTimeSpan)));
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.show_tags), ((mOrientation == Configuration.ORIENTATION_LANDSCAPE) && !isTagsVisibleOnScreen
                  && ((mCurrentTimelineCriteria == 11) || mIsTimeSpan)));
            //make "viewby" item present in idle view
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.viewby), !mIsTimeSpan);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.quick_upload_album), false);
            //As there are no items in grid we cant have multiselect option.
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.i(TAG,"onPrepareOptionsMenu():: mSingleGroupAdapter.count=", mSingleGroupAdapter.getCount());
            }
            if(null != mSingleGroupAdapter && 0 == mSingleGroupAdapter.getCount()) {
               BGUtils.setMenuItemDisable(menu.findItem(R.id.hide_tags), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.show_tags), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.viewby), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.slideshow), false);
            } else {
               BGUtils.setMenuItemDisable(menu.findItem(R.id.hide_tags), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.show_tags), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.viewby), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.slideshow), true);
            }
         }
         // In portrait, outside multi-select, one tag toggle is shown whatever the criteria,
         // overriding the landscape rules above.
         if(mOrientation == Configuration.ORIENTATION_PORTRAIT && !isMultiSelectMode) {
            if (isTagsVisibleOnScreen) {
               BGUtils.setMenuItemVisibility(menu.findItem(R.id.hide_tags), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.hide_tags), false);
            } else {
               BGUtils.setMenuItemVisibility(menu.findItem(R.id.show_tags), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.show_tags), false);
            }
         }
        // The network view item is always hidden on this screen.
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.view_by_network), false);

         //Visibility of verizon VOD menu Item
         if(mIsVerizonVODAvailable && mGroupType == 4) {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.verizonVOD), true);
         } else {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.verizonVOD), false);
         }

         //Remove the options the dlna download view cannot have
         if(mGroupType == 32){
            // The DLNA group rules run after the general ones, so their settings win.
            BGUtils.setMenuItemDisable(menu.findItem(R.id.hide_tags), false);
            BGUtils.setMenuItemDisable(menu.findItem(R.id.show_tags), false);
            BGUtils.setMenuItemDisable(menu.findItem(R.id.viewby), false);
            BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.print), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.slideshow), false);
            BGUtils.setMenuItemDisable(menu.findItem(R.id.slideshow), true);
         }
         //Change visibility for the dlna downloaded album menu options
         if(mStackId != null && mStackId.contains("dlna_download")){
            if (mStackId != null && mStackId.contains("dlna_download")) {
               // Albums whose stack id contains "dlna_download" get their album-level items set
               // with the same flag value.
               BGUtils.setMenuItemDisable(menu.findItem(R.id.share_album), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.delete_album), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.edit_album), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.album_info), false);
            }
            BGUtils.setMenuItemDisable(menu.findItem(R.id.upload), false);
         }
      } else {
         // No menu is shown without an adapter, with an empty group, during search, or while the
         // tumbler is showing.
         result = false;
      }
      return result;
   }

}
