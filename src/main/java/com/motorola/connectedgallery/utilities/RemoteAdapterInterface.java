/*
 * Declares setters through which a host passes scroll state, orientation and a LayoutSpec to a
 * remote adapter.
 */
package com.motorola.connectedgallery.utilities;

import com.motorola.cgallery.LayoutSpec;

public interface RemoteAdapterInterface
{
    public void setScrollState(int styleScrollState);
    
    public void setOrientation(int orientation);
    
    public void setLayoutSpec(LayoutSpec layoutSpec);
}
