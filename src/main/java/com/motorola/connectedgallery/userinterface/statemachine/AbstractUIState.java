/*
 * Tracks the lifecycle, menu and query state of one UI state object and ties it to the activity
 * class that hosts it. The host's lifecycle callbacks move mState forward. onSave and onDestroy
 * release the adapter and its observers. deActivate detaches the current cursor and closes it, on
 * the background handler when there is one. activate records the object with UIStateFactory,
 * starts the host class with stack extras and resets all three state fields, while subclasses
 * supply cursors, adapters and init through the two interfaces.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.presenter.UIStateObserver;
import com.motorola.connectedgallery.utilities.Stack;
import com.motorola.connectedgallery.utilities.StackableInterface;

import java.lang.ref.WeakReference;

public abstract class AbstractUIState
    implements CursorDataInterface, UIStateInterface
{
  public static final String TAG = "AbstractUIState";

  /**
   * Background handler that deActivate uses to close cursors off the calling thread; it may be
   * null, and then the cursor is closed directly.
   */
  final Handler mBgHandler;

  protected BaseAdapter mAdapter;

  /**
   * Weak, so holding this state does not keep the host class reachable; getHostClass returns null
   * once the referent is cleared, and onDestroy sets the reference itself to null.
   */
  protected WeakReference<Class<? extends Object>> mHostClassRef;
  protected int mOrientation;

  protected UILifeState mState = UILifeState.UNINITIALIZED;

  protected MenuState mMenuState = MenuState.UNINITIALIZED;

  protected QueryState mQueryState = UIStateInterface.QueryState.QUERY_NOT_INITIATED;
  protected WeakReference<StackableUIInterface> mUpdatedUIHost;

  protected AbstractUIState(Class<? extends Object> hostClass, Handler bgHandler)
  {
	if (null == hostClass)
	  throw new IllegalArgumentException();
	
    mHostClassRef = new WeakReference<Class<? extends Object>>(hostClass);
    mBgHandler = bgHandler;
  }

  public void onCreate()
  {
    mState = UILifeState.CREATED;
  }

  public void onResume()
  {
    mState = UILifeState.RESUMED;
  }

  public void onPause()
  {
    mState = UILifeState.PAUSED;
  }

  public void onStop()
  {
    mState = UILifeState.STOPPED;
  }

  /**
   * Drops the adapter without touching the cursor. Once mState is SAVED, deActivate and the first
   * block of onDestroy are skipped, because both test for an ordinal below SAVED's.
   */
  public synchronized void onSave()
  {
    Logger.d("AbstractUIState", new Object[] { "Saved" });
    mState = UILifeState.SAVED;
    
    if (mAdapter != null && mAdapter instanceof UIStateObserver) {
      ((UIStateObserver) mAdapter).unregisterObservers();
    }
    
    mAdapter = null;
  }

  public synchronized void onDestroy()
  {
	// Runs deActivate only for states declared before SAVED in UILifeState; after onSave the
	// adapter is already null, so only the adapter release below has any effect.
	if(mState.ordinal() < UILifeState.SAVED.ordinal())
	{
      Logger.d("AbstractUIState", new Object[] { "deactivating ..." });
      deActivate();
      mState = UIStateInterface.UILifeState.DESTROYED;
      mHostClassRef = null;
	}

    if (mAdapter != null && mAdapter instanceof UIStateObserver)
      ((UIStateObserver) mAdapter).unregisterObservers();

    mAdapter = null;
  }

  public boolean onBackPressed(Activity currentActivity)
  {
    return false;
  }

  public void onCreateContextMenu(Activity currentActivity, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, int position)
  {
  }

  public boolean onCreateOptionsMenu(Activity currentActivity, Menu menu)
  {
    mMenuState = MenuState.INITIALIZED;
    return true;
  }

  public boolean onPrepareOptionsMenu(Activity currentActivity, Menu paramMenu)
  {
    return false;
  }

  public boolean onMenuItemSelected(Activity currentActivity, int featureId, MenuItem item, int position)
  {
    return false;
  }

  public UILifeState getCurrentState() {
    return mState;
  }

  public UIStateInterface.QueryState getQueryState() {
    return mQueryState;
  }

  public int getOrientation() {
    return mOrientation;
  }

  public void setOrientation(int orientation) {
    mOrientation = orientation;
  }

  public Class<? extends Object> getHostClass()
  {
    return mHostClassRef.get();
  }

  /**
   * Reads the orientation from the context's current resources rather than from newConfig.
   */
  public void onConfigurationChanged(Context context, Configuration newConfig)
  {
    mOrientation = context.getResources().getConfiguration().orientation;
  }

  public boolean isSwitchable()
  {
    return true;
  }

  /**
   * Re-runs init with the same arguments; the host class and background handler given to the
   * constructor are kept.
   */
  public void reinit(Context context, Handler backgroundHandler, Handler uiHandler, SwitchableUIModeInterface switchableModeInterface, StackableUIInterface stackableInterface, boolean optionHint)
  {
    init(context, backgroundHandler, uiHandler, switchableModeInterface, stackableInterface, optionHint);
  }

  public void setUpdatedUIHost(StackableUIInterface ui) {
    mUpdatedUIHost = new WeakReference<StackableUIInterface>(ui);
  }

  public StackableUIInterface getUpdatedUIHost() {
    return mUpdatedUIHost != null ? mUpdatedUIHost.get() : null;
  }

  public boolean shouldShowProgressOnStart() {
    return false;
  }

  public void pushedInStack(Stack<? extends StackableInterface> stack)
  {
  }

  public void poppedFromStack()
  {
  }

  public BaseAdapter getAdapter()
  {
    return mAdapter;
  }

  /**
   * Stores this object with UIStateFactory before starting the host activity, whose intent marks
   * it as popped from the stack and not to be pushed again. startActivity returns before the new
   * activity runs, so its callbacks find the three fields reset to their initial values.
   */
  public synchronized void activate(Activity currentActivity, Handler ui, Handler background)
  {
    Logger.d("AbstractUIState", new Object[] { "Activating state:-", this });
    UIStateFactory.storeActivatedInterface(this);

    Intent openNewActivityIntent = new Intent(currentActivity, getHostClass());
    openNewActivityIntent.putExtra("ActivityPoppedFromStack", true);
    openNewActivityIntent.putExtra("PUSH_PRESENT_TO_STACK", false);
    currentActivity.startActivity(openNewActivityIntent);

    mState = UIStateInterface.UILifeState.UNINITIALIZED;
    mMenuState = MenuState.UNINITIALIZED;
    mQueryState = UIStateInterface.QueryState.QUERY_NOT_INITIATED;
  }

  public synchronized void deActivate()
  {
	if(mState.ordinal() < UILifeState.SAVED.ordinal())
	{
      Logger.d("AbstractUIState", new Object[] { "Deactivating state:-", this });

      // getCurrentCursor comes from the subclass; when it returns null the adapter is left in
      // place and only the state fields are reset.
      Cursor cursor = getCurrentCursor();

      if (cursor != null)
      {
        if (mAdapter != null)
        {
          // changeCursor(null) detaches the adapter and closes its old cursor, which is why the
          // isClosed checks below are needed before closing.
          if (mAdapter instanceof CursorAdapter) {
            ((CursorAdapter)mAdapter).changeCursor(null);
          }
          mAdapter = null;
        }

        // Code that locks on the same cursor object cannot run its block while this close is being
        // decided.
        synchronized (cursor)
        {
            if (!cursor.isClosed()) {
              // Close on the background thread when one is available
              if (null != mBgHandler)
              {
                final Cursor cursor2 = cursor;
                // The posted task checks isClosed again, since the cursor may have been closed
                // between posting and running.
                mBgHandler.post(new Runnable() {
                  public void run() {
                    if (!cursor2.isClosed())
                      cursor2.close();
                  }
                });
              }
              else {
                cursor.close();
              }

            }

          }

      }

      // Leaves the state STOPPED; onDestroy sets DESTROYED after this returns.
      mState = UIStateInterface.UILifeState.STOPPED;
      mMenuState = MenuState.UNINITIALIZED;
      mQueryState = UIStateInterface.QueryState.QUERY_NOT_INITIATED;
	}
  }

  /**
   * Set to INITIALIZED by onCreateOptionsMenu and back to UNINITIALIZED by activate and
   * deActivate.
   */
  protected static enum MenuState
  {
    UNINITIALIZED, INITIALIZED;
  }
}
