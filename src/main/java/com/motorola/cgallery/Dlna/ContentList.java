/*
 * Holds one browsed DLNA object: its id, parent id, title, data, icon and thumbnail URLs, protocol
 * info, service id, item count and type. The constructor sets all of them except summary.
 */
package com.motorola.cgallery.Dlna;

public class ContentList {
        /**
         * The icon argument comes before data in the parameter list but is stored in iconUrl.
         */
        public ContentList(String objectId, String tit, String icon, String data, String protocolInfo, int sId,
                int items, int objType, String thumburl, String tParentObjId) {
            this.objId = objectId;
            this.title = tit;
            this.dataUrl = data;
            this.iconUrl = icon;
            this.pInfo = protocolInfo;
            this.serviceId = sId;
            this.numItems = items;
            this.mObjType = objType;
            this.thumburl = thumburl;
            this.mParentObjId = tParentObjId;
        }

        int mObjType;
        int numItems;
        int serviceId;

        String dataUrl;
        String objId;
        String title;
        String summary;
        String iconUrl;
        String thumburl;
        String pInfo;
        String mParentObjId;
    }
