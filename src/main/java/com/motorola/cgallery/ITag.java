/*
 * Read-only view of a tag: its id, name, type and creation date.
 */
package com.motorola.cgallery;

import java.util.Date;

public interface ITag {
    String getId();

    String getName();

    String getType();

    Date getCreateDate();
}
