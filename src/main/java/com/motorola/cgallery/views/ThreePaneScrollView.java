package com.motorola.cgallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.BrowseImages;
import com.motorola.cgallery.browse.ImageContext;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;

public class ThreePaneScrollView extends HorizontalScrollView {

    private static final String TAG = BGUtils.getCGTag("3PN");
    private static final boolean LOG_UI = false;
    /**
     * This value is passed as the scroll x for key navigation. previousX, currentX and nextX are
     * 0, width and 2 * width, so the value never matches them. Only the isKeyStroke flag can
     * trigger a shift, and the Current branch is never taken.
     */
    private static final int SCROLL_POSITION_KEY_NAVIGATION = -10000;
    private boolean doNotUpdateCenterPane = false;
    /**
     * -2 lies outside the -1..1 range of real slot offsets.
     */
    public static final int INVALID_OFFSET = -2;

    private PaneChangeListener paneChangeListener;
    private PaneProvider paneProvider;

    /**
     * Invalid is declared first, so its ordinal is 0. The position checks compare against that.
     */
    private enum Pane {
        Invalid, Previous, Current, Next
    }

    private Pane scrollingTo = Pane.Invalid;
    private ArrayList<View> mRecycleBin = new ArrayList<View>();

    public LinearLayout linearLayout;

    private int position;
    private int numPanes;

    private View previousPane;
    private View currentPane;
    private View nextPane;

    public View emptyPreviousPane;
    public View emptyCurrentPane;
    public View emptyNextPane;

    private int previousX;
    private int currentX;
    private int nextX;

    private int lastWidth;
    private int lastHeight;

    private boolean needsPaneRefresh;
    private boolean needsCenterScroll;

    /* Last values seen by onScrollChanged, used to skip repeated identical calls */
    private int ml = -1;
    private int mt = -1;
    private int moldl = -1;
    private int moldt = -1;

    public ThreePaneScrollView(Context context) {
        super(context);
        init();
    }

    public void setNumPanes(int numpane){
        // This changes only the count. Nothing is rebound or relaid out.
        this.numPanes = numpane;
    }
    public ThreePaneScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThreePaneScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context context = getContext();
        // Placeholders keep three children in the layout even with no provider or no panes.
        emptyPreviousPane = new View(context);
        emptyCurrentPane = new View(context);
        emptyNextPane = new View(context);

        previousPane = emptyPreviousPane;
        currentPane = emptyCurrentPane;
        nextPane = emptyNextPane;

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(linearLayout);

        position = 0;
        numPanes = 0;
        needsPaneRefresh = false;
        updatePaneLayout();
    }

    public void setPaneProvider(PaneProvider provider) {
        paneProvider = provider;
        position = 0;
        // numPanes is read once here. A later count change needs setNumPanes.
        numPanes = provider.getNumPanes();
        previousPane = emptyPreviousPane;
        currentPane = emptyCurrentPane;
        nextPane = emptyNextPane;
        needsPaneRefresh = true;
        requestLayout();
    }

    public void setPaneChangeListener(PaneChangeListener listener) {
        paneChangeListener = listener;
    }

    public View getPreviousPane() {
        return previousPane;
    }

    public View getCurrentPane() {
        return currentPane;
    }

    public View getNextPane() {
        return nextPane;
    }

    public void smoothScrollToPreviousPane() {
        if (position > 0) {
            // Set before scrolling, so onScrollChanged knows which shift to make when x reaches
            // previousX.
            scrollingTo = Pane.Previous;
            smoothScrollTo(previousX, 0);
        } else {
            /*
             * We are already at the leftmost pane. Just stay at the currentPane.
             * This will probably be a no-op and we'll be happy.
             */
            smoothScrollTo(currentX, 0);
        }
    }

    public void smoothScrollToCurrentPane() {
        scrollingTo = Pane.Current;
        smoothScrollTo(currentX, 0);
    }

    public void smoothScrollToNextPane() {
        if (position < numPanes - 1) {
            scrollingTo = Pane.Next;
            smoothScrollTo(nextX, 0);
        } else {
            /*
             * We are already at the rightmost pane. Just stay at the currentPane.
             * This will probably be a no-op and we'll be happy.
             */
            smoothScrollTo(currentX, 0);
        }
    }

    public void goToPane(int position) {
        // The work is deferred. The next measure rebinds all panes around position, and the next
        // layout recentres.
        this.position = position;
        this.needsPaneRefresh = true;
        this.needsCenterScroll = true;
        requestLayout();
    }

    public void goToCurrentPane() {

    }

    public void refreshPane(int position) {
        Context context = getContext();
        View refreshPane = null;
        // Only positions currently held by one of the three slots are rebound. Others are ignored.
        if (position == this.position && position >= 0 && position < numPanes) {
            refreshPane = currentPane;
        } else if (position == this.position - 1 && position >= 0) {
            refreshPane = previousPane;
        } else if (position == this.position + 1 && position < numPanes) {
            refreshPane = nextPane;
        }
        if (refreshPane != null) {
            paneProvider.bindPaneView(refreshPane, context, position, getWidth(), getHeight());
            requestLayout();
        }
    }

    public void onKeyNavigation(int moveIndex) {
        // Only -1 and 1 change the target. Any other value shifts toward whatever scrollingTo was
        // before.
        if (-1 == moveIndex) {
            scrollingTo = Pane.Previous;
        } else if (1 == moveIndex){
            scrollingTo = Pane.Next;
        }
        updateScreen(SCROLL_POSITION_KEY_NAVIGATION, true);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent e) { 
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        // The first call after construction only records the values. An exact repeat returns
        // early, because updateScreen does not reset scrollingTo and would otherwise shift the
        // panes a second time.
        if (ml == -1 && mt == -1 && moldl == -1 && moldt == -1) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object []{"onScrollChanged INIT "});
            }
            ml = l;
            mt = t;
            moldl = oldl;
            moldt = oldt;
        } else if (ml == l && mt == t && moldl == oldl && moldt == oldt) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object []{"onScrollChanged  ERROR "});
            }
            return;
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"onScrollChanged NORMAL "});
            }
            ml = l;
            mt = t;
            moldl = oldl;
            moldt = oldt;
        }
        updateScreen(l, false);
    }

    private void updateScreen(int l, boolean isKeyStroke) {
        try {
            // Runs once the scroll settles on previousX, or at once for key navigation. The order
            // matters: the exiting pane and its position (old position + 1) are captured before
            // position is decremented and the old next pane is recycled. The views then rotate one
            // slot right. Example: position 3 of 10 becomes 2, pane 4 goes to the bin, and pane 1
            // is obtained on the left.
            if ((l == previousX || isKeyStroke) && scrollingTo == Pane.Previous && position > 0) {
                // user now occupies previous pane
                final int exiting_pane_position = position + 1;
                final View exiting_pane = nextPane;
                position--;
                recyclePane(nextPane);
                nextPane = currentPane;
                currentPane = previousPane;
                if (position > 0) {
                    obtainPane(Pane.Previous, position - 1, getWidth(), getHeight());
                } else {
                    previousPane = emptyPreviousPane;
                }
                needsCenterScroll = true;
                // Inserting at index 0 keeps the children in previous, current, next order.
                // previousPane was already stored by obtainPane or by the provider's getPaneAt.
                linearLayout.addView(previousPane, 0);
                if (paneChangeListener != null) {
                    paneChangeListener.onPaneCenter(position, currentPane);
                    paneChangeListener.onPaneAway(position + 1, nextPane);
                    // After a shift from the last pane, the exiting next slot held a placeholder
                    // at position numPanes. No onPaneGone is sent for it.
                    if((exiting_pane_position) < numPanes) {
                        paneChangeListener.onPaneGone(exiting_pane_position, exiting_pane);
                    }
                }
                requestChildFocus(currentPane, currentPane);
            } else if ( l == currentX && scrollingTo == Pane.Current ) {
                // user now occupies current pane
                if (paneChangeListener != null) {
                    paneChangeListener.onPaneCenter(position, currentPane);
                }

                requestChildFocus(currentPane, currentPane);
            } else if ((l == nextX || isKeyStroke ) && scrollingTo == Pane.Next && position < numPanes - 1
                        && (null == linearLayout || linearLayout.getChildAt(2) != null) ) {
                // user now occupies next pane
                final int exiting_pane_position = position -1;
                final View exiting_pane = previousPane;
                position++;
                recyclePane(previousPane);
                previousPane = currentPane;
                currentPane = nextPane;
                if (position < numPanes - 1) {
                    obtainPane(Pane.Next, position + 1, getWidth(), getHeight() );
                } else {
                    nextPane = emptyNextPane;
                }
                // Once the old previous pane is removed, only two children remain, so index 2
                // appends the new next pane on the right.
                linearLayout.addView(nextPane, 2);
                needsCenterScroll = true;
                if (paneChangeListener != null) {
                    paneChangeListener.onPaneCenter(position, currentPane);
                    paneChangeListener.onPaneAway(position - 1, previousPane);
                    // Leaving pane 0 gives an exiting position of -1, which was a placeholder, so
                    // no onPaneGone is sent.
                    if(exiting_pane_position >= 0) {
                        paneChangeListener.onPaneGone(exiting_pane_position, exiting_pane);
                    }
                }
                requestChildFocus(currentPane, currentPane);
            }
        } catch(IllegalStateException ise) {
            //When frame layout is in the middle of a layout pass and an attempt is made to add a new view to it an illegal state exception is thrown.
        }
    }

    private Pane allowFreeScroll(int x) {
        Pane retVal = Pane.Invalid;
        // smallWidth is half a pane. Example: width 480 gives 240, so x < 240 means Previous, x >
        // 720 means Next, and anything between is Invalid. Invalid's ordinal is 0, so the test is
        // position > 0.
        final int smallWidth = currentX >> 1 ;
        if (x < smallWidth) {
            if (position > Pane.Invalid.ordinal()) {
                retVal = Pane.Previous;
            } else {
                retVal = Pane.Current;
            }
        } else if (x > (nextX - smallWidth)) {
            if (position < (numPanes - 1)) {
                retVal = Pane.Next;
            } else {
                retVal = Pane.Current;
            }
        }
        return retVal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (paneProvider == null) {
            // With no provider, the view takes its minimum size and its children are not measured.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        } else {
            // Figure out the width and height of the current View
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            // Panes are bound with the view's width and height. Any size change therefore rebinds
            // all three and recentres.
            if (width != lastWidth || height != lastHeight) {
                needsPaneRefresh = true;
                needsCenterScroll = true;
                lastWidth = width;
                lastHeight = height;
            }

            // All children of a scroll view need to be given the exact width and a height that they want
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            if (needsPaneRefresh) {
                if (numPanes > 0) {
                	  if (Logger.isLoggable(TAG, Log.DEBUG)) {
			              Logger.d(TAG, new Object[]{"donot=",doNotUpdateCenterPane});
                	 }
			             // With this one-shot flag set and more than two panes, the current view
			             // is not rebound. Only the next pane's ImageContext tag is copied onto
			             // the current image view. Both pane tags must be BrowseImages.Holder.
			             if (doNotUpdateCenterPane && numPanes > 2) {
			                 BrowseImages.Holder currentPHolder = (BrowseImages.Holder) currentPane.getTag();
			                 BrowseImages.Holder nextPHolder = (BrowseImages.Holder) nextPane.getTag();
			                 if (currentPHolder != null && nextPHolder != null) {
				                 ImageContext imgCntxt = (ImageContext) nextPHolder.iv.getTag();
				                 currentPHolder.iv.setTag(imgCntxt);
					          } else {
				                if(Logger.isLoggable(TAG, Log.DEBUG)) {
				                    Logger.d(TAG, new Object[]{"imageContext for centerPane not ready"});
				                }
				               }
                	    } else {
                		  obtainPane(Pane.Current, position, width, height);
                	  }
                } else {
	                currentPane = emptyCurrentPane;
                }

                // Slots outside 0..numPanes-1 get placeholders. The children are then rebuilt left
                // to right.
                if (position < numPanes - 1) {
                    obtainPane(Pane.Next, position + 1, width, height);
                } else {
                    nextPane = emptyNextPane;
                }

                if (position > 0) {
                    obtainPane(Pane.Previous, position - 1, width, height);
                } else {
                    previousPane = emptyPreviousPane;
                }
                updatePaneLayout();
                needsPaneRefresh = false;
            }

            // Set each child to the size that we want
            previousPane.setLayoutParams(params);
            // Clearing the flag here limits it to a single measure pass. In that pass the current
            // pane keeps its old layout params.
            if(doNotUpdateCenterPane==true){
			doNotUpdateCenterPane=false;
		}else{
		 currentPane.setLayoutParams(params);
	}
            nextPane.setLayoutParams(params);

            // Have the super class apply the measure specs to this view and all of it's children
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Store the new x coordinates for the views
            previousX = 0;
            currentX = width;
            nextX = width * 2;
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The scroll waits until after layout, so the reordered children are in place first.
        // Clearing the flag makes it run once per request.
        if (needsCenterScroll) {
            smoothScrollTo(currentX, 0);
            needsCenterScroll = false;
        }
    }

    /**
     * Always leaves exactly three children, in slot order. updateScreen depends on those indices.
     */
    private void updatePaneLayout() {
        linearLayout.removeAllViews();
        linearLayout.addView(previousPane);
        linearLayout.addView(currentPane);
        linearLayout.addView(nextPane);
    }

    /**
     * <p/>
     * Provides the pane for the given pane position.  If no panes are currently in the recycle bin when this
     * method is called then a new pane is obtained from the pane provider through
     * {@link PaneProvider#getPaneAt(ThreePaneScrollView.Pane, ThreePaneScrollView, Context, int, int, int)}.
     * If there are panes in the recycle bin, the first one is reused and bound to the position through
     * {@link PaneProvider#bindPaneView(View, Context, int, int, int)}.
     *
     * @param panePosition which pane slot the view is used for
     * @param position The position used to determine the which pane is provided
     * @param width    width of provided pane
     * @param height   height of provided pane
     * @return the specified view.
     */
    public View obtainPane(Pane panePosition, int position, int width, int height) {
        ArrayList<View> recycleBin = mRecycleBin;
        View paneView;
	    if (recycleBin.size() == 0) {
            paneView = paneProvider.getPaneAt(panePosition, this, getContext(), position, width, height);
        } else {
            // Recycled views are reused oldest first and rebound to the new position. Only
            // recyclePane adds to the bin.
            paneView = recycleBin.remove(0);
            switch (panePosition) {
                case Previous:
                    previousPane = paneView;
                    break;
                case Current:
                    currentPane = paneView;
                case Next:
                    nextPane = paneView;
                    break;
            }
            paneProvider.bindPaneView(paneView, getContext(), position, width, height);
        }
        return paneView;
    }

    private void recyclePane(View paneView) {
        /* Remove from and Clean and get rid of the view */
        linearLayout.removeView(paneView);
        // Placeholders are detached but never binned, so they are never bound to a real position.
        // Real panes must carry a BrowseImages.Holder. Clearing its image tag drops the old
        // ImageContext before reuse.
        if(!isEmptyPane(paneView)) {
            BrowseImages.Holder h = (BrowseImages.Holder) paneView.getTag();
            h.iv.setTag(null);
            mRecycleBin.add(paneView);
        }
    }

    private boolean isEmptyPane(View paneView) {
        // View does not override equals, so this is a reference comparison with the three
        // placeholders.
        return paneView.equals(emptyCurrentPane) || paneView.equals(emptyNextPane)
                || paneView.equals(emptyPreviousPane);
    }

    public void refreshAllPanes(int currentPosition, boolean isLast) {
        if(previousPane != null && previousPane != emptyPreviousPane) {
            recyclePane(previousPane);
        }
        if (currentPane != null && currentPane != emptyCurrentPane) {
            recyclePane(currentPane);
        }
        if (nextPane != null && nextPane != emptyCurrentPane) {
            recyclePane(nextPane);
        }

        if (currentPosition == 0) {
            previousPane = emptyPreviousPane;
        } else {
            obtainPane(Pane.Previous, currentPosition - 1, getWidth(), getHeight());
        }
        obtainPane(Pane.Current, currentPosition, getWidth(), getHeight());
        if (currentPosition == numPanes - 1) {
            nextPane = emptyNextPane;
        } else {
            obtainPane(Pane.Next, currentPosition + 1, getWidth(), getHeight());
        }

        updatePaneLayout();
    }


    public void refreshAllPanes(int currentPosition, boolean isLast, boolean updatePosition) {
        refreshAllPanes(currentPosition, isLast);
        // After refreshing around currentPosition, the stored position moves one step left. It is
        // not set from currentPosition.
        position--;
    }

    public abstract static class PaneProvider {

        /**
         * Override this method to return the count of all the panes.
         *
         * @return count of all panes
         */
        public abstract int getNumPanes();

        /**
         * Get a pane to be displayed in position. This function can be defined by the user or the pane provider can simply
         * chose to override {@link #bindPaneView(android.view.View, android.content.Context, int, int, int)} and
         * {@link #newPaneView(Context)}, leaving getPaneAt to its default implementation.  The difference is that this method
         * will also actually associate the pane view with the view element it controls.
         *
         * @param panePosition   An enum specifying which pane position to return
         * @param threePaneView  parent threePaneScrollView for this view.
         * @param context        Context to used for inflation and creating views.
         * @param position       Paging position.
         * @param width          the width of the view.
         * @param height         the height of the view.
         * @return Root view of the layout who corresponds to panePosition.
         */
        public View getPaneAt(Pane panePosition, ThreePaneScrollView threePaneView, Context context,
                                 int position, int width, int height) {
            View paneView = newPaneView(context);
            switch(panePosition) {
                case Previous:
                    threePaneView.previousPane = paneView;
                    break;
                case Next:
                    threePaneView.nextPane = paneView;
                    break;
                case Current:
                    threePaneView.currentPane = paneView;
                    // No break
                default:
                    break;
            }
            bindPaneView(paneView, context, position, width, height);
            return paneView;
        }

        /**
         * This function generates a new View. It is called by {@link #getPaneAt(ThreePaneScrollView.Pane, ThreePaneScrollView,
         * android.content.Context, int, int, int)}, when a new view is requested.
         */
        public abstract View newPaneView(Context context);

        /**
         * This function binds the view to the position.
         */
        public abstract void bindPaneView(View paneView, Context context, int position, int width,
                                             int height);

    }

    public interface PaneChangeListener {
        /**
         * Called when a pane moves away from the center to a side position.
         */
        void onPaneAway(int position, View paneView);

        void onPaneCenter(int position, View paneView);

        void onPaneGone(int position, View paneView);
    }

    public int getPaneOffset(View paneView) {
        // A reference match gives -1, 0 or 1. Any other view gets INVALID_OFFSET.
        return paneView == currentPane ? 0
                : (paneView == previousPane ? -1 : (paneView == nextPane ? 1 : INVALID_OFFSET));
    }

    public boolean freeScrollTo(int x, int y) {
        allowFreeScroll(x);
        // scrollTo jumps without animation. This method always returns true.
        scrollTo(x, y);
	return true;
    }

    public void setDonotUpdateCenterPane(){
	doNotUpdateCenterPane=true;
    }
}
