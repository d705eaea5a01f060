/*
 * Stand-in for the remote-media service's callback for a folder listing that completes later.
 */
package com.motorola.motoconnect.api;

import com.zecter.api.parcelable.ZumoCombinedAggregate;

public interface CombinedAggregateUpdateObserver {
    void onUpdate(ZumoCombinedAggregate node);

    void onCancelled();
}
