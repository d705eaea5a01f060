/*
 * Checks at runtime whether a Motorola OS build class can be loaded, and reads its customer ID
 * field by reflection. Both static methods share the cached class in mMotOsClass, and any failure
 * is logged and returned as false or null.
 */
package com.motorola.videoplayer;

import android.util.Log;

import java.lang.reflect.Field;

public class Reflection {
    private static final String TAG = "MoviePlayerReflection";
    private static final String MotOsCustIdClass = "com.motorola.os.Build";
    private static final String MotOsCustIDField = "CUSTOMERID";
    private static Reflection mReflectionInstance = null;
    private static Class<?> mMotOsClass;
    private Reflection() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized Reflection getReflectionInst() {
       if(null == mReflectionInstance) {
          mReflectionInstance = new Reflection();
       }
       return mReflectionInstance;
    }

    public static boolean isMotOSEnabled() {
       boolean isMotOsClassPresent = false;
       try {
            // Storing the loaded class here lets a later getMotOsCustomerID call skip reloading
            // it.
            mMotOsClass = Class.forName(MotOsCustIdClass);
            isMotOsClassPresent = true;
       } catch (Throwable e) {
            Log.e(TAG, "Mot OS class disabled", e);
       }
       return isMotOsClassPresent;
    }

    // Reads the customer ID field of the Motorola OS build class, or null if unavailable
    public static String getMotOsCustomerID() {
       // Load the class only if it has not been loaded yet
       String customerId = null;
       try {
             if(mMotOsClass == null) {
                mMotOsClass = Class.forName(MotOsCustIdClass);
             }
             Field fieldObj = mMotOsClass.getField(MotOsCustIDField);
             // Passing null works only for a static field; a non-String value throws
             // ClassCastException, which is caught below and yields null.
             customerId = (String) fieldObj.get(null);
       } catch (Throwable e) {
             Log.e(TAG, "getMotOsCustomerId failed, due to ", e);
       }
    return customerId;
    }
}
