/*
 * Holds the input shared by the download commands: either a multi-select source or a single list
 * position, plus the cursor source that both modes read from.
 */
package com.motorola.connectedgallery.command;

import android.os.Handler;

import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;

public abstract class AbstractDownloadCommand extends AbstractAsynchronousCommand {
    protected MultiSelectModeInterface mMultiSelectInterface = null;
    protected CursorDataInterface mCursorDataInterface = null;
    /**
     * -1 means no single position; the subclasses take the single path only when this is set and
     * no multi-select source exists.
     */
    protected int mDownloadPosition = -1;

    public AbstractDownloadCommand(int position, CursorDataInterface cursorInterface) {
        super(null, null);
        mDownloadPosition = position;
        mCursorDataInterface = cursorInterface;
    }

    public AbstractDownloadCommand(MultiSelectModeInterface multiSelectInterface, CursorDataInterface cursorInterface) {
        super(null, null);
        mMultiSelectInterface = multiSelectInterface;
        mCursorDataInterface = cursorInterface;
    }

    /**
     * This form leaves both sources null and the position at -1, so each shown subclass's execute
     * returns FAILED.
     */
    public AbstractDownloadCommand(CommandCallback _callback, Handler _handler) {
        super(_callback, _handler);
    }
}
