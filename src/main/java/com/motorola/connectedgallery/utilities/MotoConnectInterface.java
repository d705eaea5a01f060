package com.motorola.connectedgallery.utilities;

import android.content.Context;

import com.motorola.motoconnect.api.MCServiceConnection;

/**
 * This interface allows for common code for Motoconnect interaction to be defined and used by different activities
 */
public interface MotoConnectInterface {

	/**
	 * Interface fields are implicitly static and final, so every implementer shares this single
	 * connection object.
	 */
	public static final MCServiceConnection sService = new MCServiceConnection();
	
    public abstract boolean connectToMotoConnectService(Context context);
    
    public abstract boolean disconnectFromMotoConnectService();
    
}
