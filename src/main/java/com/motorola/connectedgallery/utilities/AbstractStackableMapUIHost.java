/*
 * Runs the stackable UI state machine inside a map activity. The subclass assigns
 * mUIStateInterface, and each lifecycle callback passes on to that state before the framework
 * call. Starting an activity with the push flag deactivates the current state and pushes it onto
 * the shared stack from UIStateFactory. A back press pops the state below, activates it against
 * this activity, then deactivates and destroys the current one. A receiver built in the
 * constructor is registered in onCreate and unregistered in onDestroy.
 */
package com.motorola.connectedgallery.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedgallery.command.LaunchGalleryHomeCommand;
import com.motorola.connectedgallery.userinterface.statemachine.StackableUIInterface;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;

/*
 * Base class for a MapActivity hosting the stackable UI state machine
 */
public abstract class AbstractStackableMapUIHost extends MapActivity implements StackableUIInterface {

    public static final String TAG = "cg.AbsStkblMapUIHost";

    /**
     * Assigned by the subclass; onResume, onPause and onStop dereference it without a null check,
     * so it must be set before the first resume.
     */
    protected UIStateInterface mUIStateInterface;
    /**
     * Runs on the looper from MyLooper.singleton(), while mUIHandler is bound to the looper of the
     * thread that constructs the activity.
     */
    protected Handler mBackgroundHandler = new Handler(MyLooper.singleton());
    protected Handler mUIHandler = new Handler();
    protected BroadcastReceiver mMotoCastAccountUpdateReceiver;

    public static final int REFRESH_ADAPTER = 100;

    public AbstractStackableMapUIHost() {
        // Built in the constructor so the same receiver exists both when onCreate registers it and
        // when onDestroy unregisters it.
        mMotoCastAccountUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() == null) {
                   return;
                }

                // A missing flag reads as false, so an update that carries extras but no sign-in
                // flag counts as a sign-out and relaunches the gallery home with this activity.
                boolean isSignedIn = intent.getBooleanExtra("com.zecter.droid.status.signedIn", false);

                if (!isSignedIn) {
                    LaunchGalleryHomeCommand launch = new LaunchGalleryHomeCommand();
                    launch.execute(AbstractStackableMapUIHost.this);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryUtils.registerForMotoCastAccountChange(this, mMotoCastAccountUpdateReceiver);
    }

    @Override
    public void onResume() {
        MCServiceConnectionHelper.resumeClientService();
        // The state resumes before the framework's onResume; onPause likewise pauses the state
        // before super.onPause.
        mUIStateInterface.onResume();
        super.onResume();

        String sdCardStatus = BGUtils.getSDCardStatus(this);
        final Boolean isInternalMemAbsent = BGUtils.getInternalMemoryStatus(this);

        // A non-null status ends this screen from a task posted to the UI handler, run after
        // onResume returns. With the internal-memory flag false it starts the storage-unavailable
        // activity with request code 101; otherwise it shows the status text as a short toast.
        if (sdCardStatus != null) {
            mUIHandler.post(new Runnable() {
                                public void run() {
                                    if (!isInternalMemAbsent) {
                                        Intent turnOnUMSIntent = new Intent(
                                                "com.motorola.mmcommon.MassStorageUnavailable");
                                        BGUtils.startActivityForResult(AbstractStackableMapUIHost.this,
                                                                   turnOnUMSIntent, 101);
                                        finish();
                                    } else {
                                        Toast.makeText(AbstractStackableMapUIHost.this.getApplicationContext(),
                                                       sdCardStatus, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            });
        }
    }

    @Override
    public void onPause() {
        MCServiceConnectionHelper.stopClientService();
        mUIStateInterface.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mUIStateInterface.onStop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The query callbacks do nothing here; subclasses override the ones they need.
     */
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
    public synchronized void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public synchronized void startActivityForResult(Intent intent, int requestCode) {
        Logger.d(TAG, "startActivityForResult called");
        // push current ui state on the stack before starting another activity
        if (intent.getBooleanExtra("PUSH_PRESENT_TO_STACK", false)) {
            // Deactivated before the push so the stack holds inactive states, which onBackPressed
            // in a later host pops and activates again.
            Stack<UIStateInterface> container = UIStateFactory.getStackInstance();
            mUIStateInterface.deActivate();
            container.push(mUIStateInterface);
            container.printInfo();
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public synchronized void onBackPressed() {
        Stack<UIStateInterface> container = UIStateFactory.getStackInstance();

        // A host that never joined the state stack finishes; the previous state below is still
        // popped and activated, which brings back the screen it belongs to.
        if (!container.isHostInStack(mUIStateInterface.getHostClass())) {
            finish();
        }
        // On an empty stack pop throws StackUnderflowException before anything else runs, so
        // nothing is activated and the current state is neither deactivated nor destroyed.
        try {
            // pop the previous ui state from stack
            // and activate it
            UIStateInterface previousActivityState = container.pop();
            container.printInfo();
            previousActivityState.activate(this, mUIHandler, mBackgroundHandler);

            // perform clean up of current ui state
            mUIStateInterface.deActivate();
            mUIStateInterface.onDestroy();
        } catch (StackUnderflowException e) {
            // android state and stack state are out of sync
        } catch (Throwable t) {
            // handle runtime exceptions
            throw t;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mUIStateInterface != null) {
            // A state in SAVED is left alive here, neither deactivated nor destroyed.
            if (mUIStateInterface.getCurrentState() != UIStateInterface.UILifeState.SAVED) {
                mUIStateInterface.deActivate();
                mUIStateInterface.onDestroy();
            }
        }
        mUIStateInterface = null;

        //Unregister broadcast receiver
        if (mMotoCastAccountUpdateReceiver != null) {
            try {
                // Throws if the receiver was never registered, and the empty catch absorbs that.
                unregisterReceiver(mMotoCastAccountUpdateReceiver);
            } catch (Exception e) {
                //ignore - receiver is not registered
            }
        }

        // Called last, after the current state reference is cleared and the receiver released.
        releaseUIStateInterfaces();
    }

    protected abstract void releaseUIStateInterfaces();
}
