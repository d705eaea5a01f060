package com.motorola.connectedgallery.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.connectedgallery.command.LaunchGalleryHomeCommand;
import com.motorola.connectedgallery.userinterface.statemachine.StackableUIInterface;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;

/**
 * Base activity to host stackable UI State Machine and act as proxy between the user and the State Machine
 * The UI states get associated or de-associated from an Activity based on the lifecycle of the hosting activity
 * to get triggered and take specified actions
 */
public abstract class AbstractStackableUIHost extends Activity implements StackableUIInterface {

    public static final String TAG  = "cg.AbsStackableUIHost";
    public static final int REFRESH_ADAPTER = 100;

    protected UIStateInterface mUIStateInterface;
    protected Handler mBackgroundHandler = new Handler(MyLooper.singleton());
    protected Handler mUIHandler = new Handler();
    protected BroadcastReceiver mMotoCastAccountUpdateReceiver;

    public AbstractStackableUIHost() {
        mMotoCastAccountUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() == null) {
                   return;
                }

                boolean isSignedIn = intent.getBooleanExtra("com.zecter.droid.status.signedIn", false);

                if (!isSignedIn) {
                    LaunchGalleryHomeCommand launch = new LaunchGalleryHomeCommand();
                    launch.execute(AbstractStackableUIHost.this);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryUtils.registerForMotoCastAccountChange(this, mMotoCastAccountUpdateReceiver);
    }

    @Override
    public void onResume() {
        MCServiceConnectionHelper.resumeClientService();
        // mUIStateInterface must be set before the first onResume; it is used without a null
        // check.
        mUIStateInterface.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause ", this);
        MCServiceConnectionHelper.stopClientService();
        mUIStateInterface.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "onStop ", this);
        mUIStateInterface.onStop();
        super.onStop();
    }

    @Override
    public void onFilterQueryComplete() {
    }

    @Override
    public void onInitQueryComplete() {
    }

    @Override
    public void onTimelineGroupComplete() {
    }

    @Override
    public void onSearchQueryComplete() {
    }

    @Override
    public void backPressCallback() {
        super.onBackPressed();
    }

    @Override
    public synchronized void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /*
     * Intents with the search long press action are not started.
     */
    @Override
    public synchronized void startActivityForResult(Intent intent, int requestCode) {

        // A search long press intent is dropped with no log, no push and no launch.
        if (!"android.intent.action.SEARCH_LONG_PRESS".equals(intent.getAction())) {
            Logger.d(TAG, "startActivityForResult called");
            // push current ui state on the stack before starting another activity
            if (intent.getBooleanExtra("PUSH_PRESENT_TO_STACK", false)) {
                Stack<UIStateInterface> container = UIStateFactory.getStackInstance();
                mUIStateInterface.deActivate();
                container.push(mUIStateInterface);
                container.printInfo();
            }
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public synchronized void onBackPressed() {
        Stack<UIStateInterface> container = UIStateFactory.getStackInstance();

        // A host that never joined the state stack finishes; the previous state below is still
        // popped and activated, which brings back the screen it belongs to.
        if (!container.isHostInStack(mUIStateInterface.getHostClass())) {
            finish();
        }
        try {
            // pop the previous ui state from stack and activate it,
            // then perform clean up of current ui state
            UIStateInterface previousActivityState = container.pop();
            container.printInfo();
            previousActivityState.activate(this, mUIHandler, mBackgroundHandler);
            mUIStateInterface.deActivate();
            mUIStateInterface.onDestroy();
        } catch (StackUnderflowException e) {
            Logger.e(TAG, "StackUnderflow!", e);
            // android state and stack state are out of sync
        } catch (Throwable t) {
            // handle runtime exceptions
            throw t;
        }
    }

    @Override
    protected void onDestroy() {
        // Every step below dereferences mUIStateInterface without a null check, so it must still
        // be set when the activity is destroyed.
        Logger.d(TAG, "onDestroy ", this);
        super.onDestroy();
        //Disable all the callbacks
        mUIHandler.removeCallbacksAndMessages(null);
        // A null token removes every message and runnable posted through each of these two
        // handlers, so nothing queued runs against the destroyed host. Messages other handlers
        // posted to the same looper are untouched.
        mBackgroundHandler.removeCallbacksAndMessages(null);

        // Drop the ui state's reference to this host
        mUIStateInterface.setUpdatedUIHost(null);

        // A UI State in SAVED state is not deactivated or destroyed here
        if (mUIStateInterface.getCurrentState() != UIStateInterface.UILifeState.SAVED) {
            // deActivate always precedes onDestroy, matching the order used on back press.
            mUIStateInterface.deActivate();
            mUIStateInterface.onDestroy();
        }
        // Cleared after teardown, so releaseUIStateInterfaces runs with no current state.
        mUIStateInterface = null;

        //Unregister broadcast receiver
        if (mMotoCastAccountUpdateReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver was never registered; that exception
                // is swallowed.
                unregisterReceiver(mMotoCastAccountUpdateReceiver);
            } catch (Exception e) {
                //ignore - receiver is not registered
            }
        }

        // Last step, after the handlers are cleared, the state is released and the receiver
        // unregistered.
        releaseUIStateInterfaces();
    }

    protected abstract void releaseUIStateInterfaces();
}
