/*
 * Extends ProviderDetails with flags for each list row: whether it is checked and whether its
 * count and albums have arrived. The three-argument constructor passes null as the base's third
 * argument.
 */
package com.motorola.cgallery;

import com.motorola.cgallery.myalbums.ProviderDetails;

public class ProviderDetailsOptions extends ProviderDetails {

    public  boolean isChecked = false;
    public  boolean isCountReceived =false;
    public boolean isAlbumReceived = false;
    public ProviderDetailsOptions(){

    }

    public ProviderDetailsOptions(String provider, String mProviderAccountId, boolean mIsChecked) {
        super(provider, mProviderAccountId,null);
        isChecked = mIsChecked;
    }
}
