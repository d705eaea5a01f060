/*
 * Identifies a cached picture in one of two modes, chosen by the constructor. A NAME key matches
 * on id plus a provider-name string, and an ID key matches on id plus a numeric provider id.
 * equals and hashCode both branch on the receiver's own type, and equal keys of a mode build the
 * same string for hashing.
 */
package com.motorola.cgallery.picturecache;

public class PictureKey {
    public static enum Type {
        NAME, ID
    };

    /**
     * Sentinel stored as the provider id of NAME keys, which have no numeric provider.
     */
    private static long NOT_FOUND = -1;

    public PictureKey(long id, String context) {
        mId = id;
        mContext = context;
        mType = Type.NAME;
        mProviderId = NOT_FOUND;
    }

    public PictureKey(long id, long providerId) {
        mId = id;
        mProviderId = providerId;
        mType = Type.ID;
        mContext = null;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof PictureKey) {
            PictureKey lhs = (PictureKey) o;
            // Only this key's type picks the rule; the other key's type is not checked.
            switch (mType) {
                case NAME:
                    if (lhs == this) {
                        result = true;
                    } else {
                        String lhsContext = lhs.mContext;
                        final long lhsId = lhs.mId;
                        // Ids must match and the names must both be null or be equal strings; e.g.
                        // (12, "x") equals (12, "x") but not (12, null).
                        if (mId == lhsId
                                && (lhsContext == mContext
                                || (lhsContext != null
                                && mContext != null
                                && lhsContext
                                .equals(mContext)))) {
                            result = true;
                        }
                    }
                    break;
                case ID:
                    if (mId == lhs.mId && mProviderId == lhs.mProviderId) {
                        result = true;
                    }
                    break;
            }
        } else {
            // Here o is not a PictureKey, so Object's identity test always yields false.
            result = super.equals(o);
        }
        return result;
    }
    @Override
    public int hashCode() {
        int result = 0;
        switch (mType) {
            case NAME:
                StringBuilder sb;
                // A name of "acct" with id 12 hashes the string "acct12"; a null name with id 12
                // hashes ":12".
                if (mContext != null) {
                    sb = new StringBuilder(mContext);
                } else {
                    sb = new StringBuilder(":");
                }
                sb.append(mId);
                result = sb.toString().hashCode();
                break;
            case ID:
                // Provider id 3 with id 12 hashes the string "3_12".
                result = (mProviderId + "_" + mId).hashCode();
                break;
        }
        return result;
    }
    /**
     * Fields never change after construction, so a key's hash stays fixed while the key sits in a
     * cache map.
     */
    final String mContext;
    final long mId;
    final long mProviderId;
    final PictureKey.Type mType;

    public PictureKey.Type getType() {
        return mType;
    }

    public long getProviderId() {
        return mProviderId;
    }

    public String getProviderName() {
        return mContext;
    }
}
