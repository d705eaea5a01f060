/*
 * Handles back presses and teardown for a UI state that uses the shared stack from UIStateFactory.
 * On a back press, the state hands control to its host's own back handling when no stacked entry
 * has its host class. Otherwise the top entry is popped and activated before the current state is
 * deactivated and destroyed.
 */
package com.motorola.connectedgallery.utilities;

import android.app.Activity;
import android.os.Handler;

import com.motorola.connectedgallery.userinterface.statemachine.StackableUIInterface;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;

public class StackableUIHostHelper {
    private StackableUIHostHelper() {
        // Throwing here also blocks creation by reflection.
        throw new AssertionError("Satic utility class does not allow insantiation");
    }
    
    public static void onBackPress(Activity curActivity, 
                           StackableUIInterface stackableUIInterface,
                           UIStateInterface uiStateInterface,
                           Handler ui,
                           Handler background) {
        Stack<UIStateInterface> stack=UIStateFactory.getStackInstance(); 
        // In this branch the stack is left untouched.
        if(!(stack.isHostInStack(uiStateInterface.getHostClass()))) {
        	stackableUIInterface.backPressCallback();
        } else {
            try {
            	// If the pop underflows, the exception is swallowed and the current state stays
            	// active.
            	UIStateInterface previousActivityState=stack.pop();
            	stack.printInfo();
                previousActivityState.activate(curActivity, ui, background);
                uiStateInterface.deActivate();
                uiStateInterface.onDestroy();
            }
            catch(StackUnderflowException e){
            }
        }
    }
    
    public static void onDestroy(UIStateInterface uiStateInterface){
        // Null is ignored; otherwise deActivate comes before onDestroy, in the same order as the
        // back path.
        if(uiStateInterface!=null){
            uiStateInterface.deActivate();
            uiStateInterface.onDestroy();
        }
    }
    
}
