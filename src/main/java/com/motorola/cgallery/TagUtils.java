/*
 * Converts tag records from MediaCursorHelper into CgMedia.Media.Tag protocol messages, with one
 * static builder method per record kind. Each method sets the tag text and picks the tag type. The
 * face and location methods also attach a rectangle or location sub-message before building, and
 * none of the methods keeps any state.
 */
package com.motorola.cgallery;

import com.motorola.blur.service.apps.photos.protocol.CgMedia;

public class TagUtils {
    public static CgMedia.Media.Tag createFaceTagData(MediaCursorHelper.FaceTagInfo info) {
        CgMedia.Media.Tag.Builder builder = CgMedia.Media.Tag.newBuilder();
        builder.setTag(info.tagData);

        CgMedia.Media.Tag.People.Builder people = CgMedia.Media.Tag.People.newBuilder();

        people.setName(info.tagData);
        people.setX(info.x);
        people.setY(info.y);
        people.setWidth(info.width);
        people.setHeight(info.height);

        // A face becomes PEOPLE with a uid only when tagType equals "2", ignoring case, and
        // friendId is zero or more. Otherwise it is a KEYWORD, but the face rectangle is still
        // attached.
        if (info.tagType.equalsIgnoreCase(Integer.toString(2)) && info.friendId >= 0) {
            builder.setType(CgMedia.Media.Tag.Type.PEOPLE);
            people.setUid(Long.toString(info.friendId));

        } else {
            builder.setType(CgMedia.Media.Tag.Type.KEYWORD);
        }

        builder.setPeople(people);
        return builder.build();
    }

    public static CgMedia.Media.Tag createLocationTagData(MediaCursorHelper.LocationTagInfo info) {
        CgMedia.Media.Tag.Builder builder = CgMedia.Media.Tag.newBuilder();
        builder.setTag(info.tagData);

        CgMedia.Media.Location.Builder location = CgMedia.Media.Location.newBuilder();

        // A coordinate of exactly 0.0 is treated as absent and left unset.
        if (info.lat != 0.0) {
            location.setLatitude(Double.toString(info.lat));
        }

        if (info.lon != 0.0) {
            location.setLongitude(Double.toString(info.lon));
        }

        location.setLocation(info.tagData);

        builder.setLocation(location);
        builder.setType(CgMedia.Media.Tag.Type.LOCATION);
        return builder.build();
    }

    public static CgMedia.Media.Tag createNormalTagData(MediaCursorHelper.TagInfo info) {
        CgMedia.Media.Tag.Builder builder = CgMedia.Media.Tag.newBuilder();
        builder.setTag(info.tagData);
        builder.setType(CgMedia.Media.Tag.Type.KEYWORD);
        return builder.build();
    }
}
