package com.motorola.cgallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dlna.ISingleGroupPlugin;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

/**
 * Activity that shows one online group either as a grid or as a flow view, switching between
 * single and folder layouts by timeline criteria.
 */
public class SingleGroupOnline extends Activity implements ComplexActivity,
    BitmapRequester, VariableGrid, MotoFlowTransitionHostInterface, SortBy {

	private static final String TAG = BGUtils.getCGTag("SnglGrpOnln");

	private TextView groupCount;
	private TextView groupTitle;
	protected Cursor mCursor;
	protected TimeLineOnlineCursorHelper mCursorHelper;
	protected GridView mGridView;
	protected ISingleGroupPlugin mISingleGroupPlugin;
	protected int mOrientation;
	private ProgressBar mProgressBar;
	protected ImageView mRefreshContent;
	protected SingleGroupOnlineAdapter mSingleGroupAdapter;
	private TextView mTimePanel = null;
	protected boolean mIsMultiSelectMode = false;
	private MotoFlowViewHelper mMotoFlowViewHelper = null;
	protected ImageView mDivider = null;
	private boolean motoFlowLongPress = false;
	private TextView mDateLable = null;
	private int mGroupType = -1;
	private String mStackTitle = null;
	private long mStartTimeMS = 0L;
	private long mEndTimeMS = 0L;
	private boolean mIsTimeSpan = false;
	LayoutSpec mCurrentSpec = null;
	LayoutSpec mCurrentFolderSpec = null;
	protected int mLastClickedPos = -1;
	protected int mLastSelectedPos = -1;
	protected int mCurrentLongClickedPos = -1;
	int mLastUseCasePos = -1;
	private boolean bIsNewAdapter = false;
	int mCurrentTimelineCriteria = 11;
	private int mMinVisible = -1;
	private int mMaxVisible = 25;
	private Drawable mSingleViewSelector = null;

	/**
	 * Hides the date label once its fade-out finishes.
	 */
	private class LocalFadeOutAnimationListener implements Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {
			mDateLable.setVisibility(View.INVISIBLE);
			// Every fade after the first lasts 1000 ms.
			mFadeOut.setDuration(1000);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Forwards context menu creation to the activity.
	 */
	private View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
		    ContextMenu.ContextMenuInfo menuInfo) {
			SingleGroupOnline.this.onCreateContextMenu(menu, v,
			    menuInfo);
		}
	};

	private MotoFlowView.OnItemLongPressListener mMotoFlowItemLongPressListener = new MotoFlowView.OnItemLongPressListener() {
		public void onItemLongPress(int position) {
			// Only the main (centred) item opens the context menu; long presses on other positions
			// are ignored.
			if (mMotoFlowViewHelper.getMainItemIndex() == position) {
				mCurrentLongClickedPos = position;
				motoFlowLongPress = true;
				mMotoFlowViewHelper.showContextMenu();
			}
			return;
		}
	};

	private View.OnLongClickListener mMotoFlowLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			// Returning true consumes the long click, so nothing else handles it.
			return true;
		}
	};

	private boolean mMotoFlowVisibility = true;

	private LocalFadeOutAnimationListener mFadeOutAnimListener = new LocalFadeOutAnimationListener();
	private Animation mFadeOut = null;

	private Runnable mLaunchFadeOutAnimation = new Runnable() {
		@Override
		public void run() {
			mDateLable.startAnimation(mFadeOut);
		}
	};

	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mScrollDirty = false;
	private MotoFlowView.OnScrollListener mMotoFlowScrollListener = new MotoFlowView.OnScrollListener() {
		public void onScrollStateChanged(MotoFlowView arg0, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				if (mIsDestroyed) {
					break;
				}

				if (mISingleGroupPlugin == null) {
					break;
				}

				break;
			}
			}
		}

		public void onScroll(MotoFlowView arg0, int arg1) {
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.e(TAG, "onScroll()::", (Integer) arg1);
			}

			mTimePanel.setVisibility(View.GONE);

			mLastSelectedPos = arg1;
			// The window runs four before to five after the position; for example, position 10
			// gives 6 to 15. For positions below 4 the minimum goes negative.
			mMinVisible = arg1 - 4;
			mMaxVisible = arg1 + 5;

			if (mISingleGroupPlugin != null) {
				int totalItemCount = mCursorHelper.getCount();
				int firstVisibleItem;
				int visibleItemCount;
				// the flow view shows at most five items ending at the current one
				if (arg1 >= 0 && arg1 < 5) {
					// Below position 5 the window starts at 0 and its count equals the position,
					// so position 0 reports no visible items.
					firstVisibleItem = 0;
					visibleItemCount = arg1;
				} else {
					// Once the position reaches 5, the window is the five items ending at it; for
					// example, position 9 reports first item 5, count 5, which is items 5 through
					// 9.
					firstVisibleItem = arg1 + 1 - 5;
					visibleItemCount = 5;
				}
				mISingleGroupPlugin.onScroll(arg0, firstVisibleItem,
				    visibleItemCount, totalItemCount);
			}
			return;
		}
	};
	private boolean mIsPaused = true;

	private AbsListView.OnScrollListener mGridScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		    int totolItemCount) {
			mLastSelectedPos = firstVisibleItem;
			mMinVisible = firstVisibleItem;
			mMaxVisible = firstVisibleItem + visibleItemCount;

			if (mCursorHelper != null) {
				if (mSingleGroupAdapter != null
					&& mSingleGroupAdapter.getCount() > 0
					&& mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter) {
					// In the stack adapter a grid position is a group, so it is mapped to the id
					// returned for it. The mapped value is used both for the date lookup and for
					// the plugin's onScroll.
					int pos[] = {firstVisibleItem};
					pos = ((StackGroupTimelineOnlineAdapter)mSingleGroupAdapter).getSelectedGroupIds(pos);
					if (null != pos && pos.length > 0) {
						firstVisibleItem = pos[0];
					}
				}
				
			    long dateAdded = mCursorHelper.getDateAddedFromCursor(firstVisibleItem);
			    if (dateAdded > 0) {
            		String date_text = DateFormat.format(
                		    	getResources().getString(R.string.MMMMMM_yyyy),
                		    	dateAdded).toString();
            		// Only rewrite and re-show the label when the month text changes (ignoring
            		// case), not on every scroll callback.
            		if ((mDateLable.getText() == null) || !date_text.equalsIgnoreCase(mDateLable.getText().toString())) {
            			mDateLable.setText(date_text);
            			mDateLable.setVisibility(View.VISIBLE);
            		}
			    } else {
            		mDateLable.setVisibility(View.GONE);
            	}
			}

			if (mISingleGroupPlugin != null) {
				mISingleGroupPlugin.onScroll(view, firstVisibleItem,
				    visibleItemCount, totolItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				mScrollDirty = false;

				if (Logger.isLoggable(TAG, Log.DEBUG)) {
					Logger.i(TAG,
					    "onScrollStateChanged()::SCROLL_STATE_IDLE");
				}
				// Runs on the calling thread, so the fade starts as soon as scrolling settles; the
				// listener hides the label when the fade ends.
				mLaunchFadeOutAnimation.run();
				break;
			}

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
			  	mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
			  	mDateLable.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
	};
	protected boolean mStayAlive = false;
	private boolean mIsDestroyed = false;

	private DataSetObserver mSingleGroupOnlineDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The flow view is only refreshed under criteria 11; other criteria leave it
			// untouched.
			if (mMotoFlowViewHelper != null && mCurrentTimelineCriteria == 11) {
				mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
			}

			return;
		}
	};

	
	/**
	 * change timeline order
	 */
	protected void changeTimelineOrder() {
		if (Logger.isLoggable(TAG, Log.DEBUG)) {
			Logger.i(TAG, "changeTimelineOrder() mCurrentTimelineCriteria=", mCurrentTimelineCriteria);
		}

		mIsMultiSelectMode = false;
		mCurrentLongClickedPos = 0;
		SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery",
		    Context.MODE_PRIVATE);

		if (mCurrentTimelineCriteria == 11) {
			cleanAdapter();
			mSingleGroupAdapter = new SingleGroupOnlineAdapter(
			    this.getApplicationContext(), this, mHandler, mCursorHelper, mCurrentTimelineCriteria,
			    prefs);

			registerObserver();
			bIsNewAdapter = true;
			changeGridLayout(true);
			mSingleGroupAdapter.setLayoutSpec(this.mCurrentSpec);
		} else {
			// An existing stack adapter is reused by switching its criteria instead of being
			// rebuilt, so no new observer is registered.
			if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter) {
				((StackGroupTimelineOnlineAdapter) mSingleGroupAdapter)
				    .changeTimelineCriteria(mCurrentTimelineCriteria);
			} else {

				// The old adapter is cleaned before it is replaced, and the observer is registered
				// on the new one right after.
				cleanAdapter();
				
				mSingleGroupAdapter = new StackGroupTimelineOnlineAdapter(
				    this, this, mHandler, mCursorHelper,
				    mCurrentTimelineCriteria, prefs);

				registerObserver();
				bIsNewAdapter = true;
			}

			changeGridLayout(false);
			mSingleGroupAdapter.setLayoutSpec(this.mCurrentFolderSpec);
		}

		// Criteria 12, 13 and 14 use the folder layout and all others the single layout, whatever
		// layout the adapter branch chose above.
		if ((mCurrentTimelineCriteria == 12
		    || mCurrentTimelineCriteria == 13 
		    || mCurrentTimelineCriteria == 14)) {
			if (mTimePanel != null) {
				mTimePanel.setVisibility(View.GONE);
			}
			changeGridLayout(false);
		} else {
			if (mTimePanel != null) {
				mTimePanel.setVisibility(View.GONE);
			}

			changeGridLayout(true);
		}

		populateScreenTitleCount(mSingleGroupAdapter.getCount());

		if (mSingleGroupAdapter != null) {
			mSingleGroupAdapter.setOrientation(mOrientation);
		}

		bindMainFrameElements(mGroupType, true);
	}

	private void changeToTimespan() {
		if (Logger.isLoggable(TAG, Log.DEBUG)) {
			Logger.i(TAG, "changeToTimespan() title=", mStackTitle);
		}


		// Saves the position so that moveBackFromTimespan can restore the selection.
		mLastUseCasePos = mLastClickedPos;

		mIsMultiSelectMode = false;

		mCurrentLongClickedPos = 0;

		changeGridLayout(true);

		// The current helper is kept aside and the fields are cleared so createCursor builds a
		// fresh one. The old cursor is closed only after the new adapter is bound, and it is also
		// closed when createCursor fails.
		TimeLineOnlineCursorHelper tempCursorHelper = this.mCursorHelper;
		mCursorHelper = null;
		mCursor = null;

		if (createCursor() == false) {
			if (tempCursorHelper != null) {
				tempCursorHelper.closeCursor();
			}
		} else {
			cleanAdapter();
			
			mSingleGroupAdapter = new SingleGroupOnlineAdapter(this, this,
			    mHandler, mCursorHelper, mCurrentTimelineCriteria,
			    getSharedPreferences("com.motorola.connectedgallery",
			        Context.MODE_PRIVATE));

			registerObserver();
			bIsNewAdapter = true;
			mSingleGroupAdapter.setLayoutSpec(this.mCurrentSpec);

			populateScreenTitleCount(mSingleGroupAdapter.getCount());
			populateScreenTitle();

			if (mSingleGroupAdapter != null) {
				mSingleGroupAdapter.setOrientation(mOrientation);
			}

			bindMainFrameElements(mGroupType, true);

			if (mTimePanel != null) {
				mTimePanel.setVisibility((!mIsTimeSpan ? View.GONE
				    : View.VISIBLE));
			}

			if (tempCursorHelper != null) {
				tempCursorHelper.closeCursor();
			}
		}
	}

	public void changeHeader(boolean singleView) {
		RelativeLayout stackHeader = (RelativeLayout) findViewById(R.id.stack_header);
		RelativeLayout shortHeader = (RelativeLayout) findViewById(R.id.short_header);
		// The short-header views are looked up first. When the stack header is shown, each one
		// that was found is swapped for its stack-header counterpart.
		mRefreshContent = (ImageView) findViewById(R.id.refresh_short);
		mDivider = (ImageView) findViewById(R.id.divider_short);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress_short);

		if (singleView) {
			if (mGroupType == 29
			    && mCurrentTimelineCriteria == 11 && !mIsTimeSpan) {
				if (stackHeader != null) {
					stackHeader.setVisibility(View.VISIBLE);
				}
				if (shortHeader != null) {
					shortHeader.setVisibility(View.GONE);
				}
        
        		if (mRefreshContent != null) {
					mRefreshContent = (ImageView) findViewById(R.id.refresh);
				}

				if (mDivider != null) {
					mDivider = (ImageView) findViewById(R.id.divider);
				}

				if (mProgressBar != null) {
					mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
				}
			} else {
				if (stackHeader != null) {
					stackHeader.setVisibility(View.GONE);
				}
				if (shortHeader != null) {
					shortHeader.setVisibility(View.VISIBLE);
				}
        
        		if (mRefreshContent != null) {
					// The refresh button is hidden while the progress bar is showing.
					if (mProgressBar.getVisibility() == View.VISIBLE) {
						mRefreshContent.setVisibility(View.GONE);
					} else {
						mRefreshContent.setVisibility(View.VISIBLE);
						if (mDivider != null) {
							mDivider.setVisibility(View.VISIBLE);
						}
					}
        
        			// A click shows the progress bar and then requests media with true.
        			mRefreshContent.setOnClickListener(new View.OnClickListener() {
               		@Override
               		public void onClick(View v) {
                  		displayProgressBar();
                  		getMediaLive(true);
               		}
        			});
				}
        
				if (mGroupType == 24
				    && mCurrentTimelineCriteria != 11) {
					groupTitle = (TextView) findViewById(R.id.item_name);
					groupCount = (TextView) findViewById(R.id.item_number);
				}

        		if (mGroupType == 28){
	 				if (mRefreshContent != null) {
						mRefreshContent.setVisibility(View.GONE);
	 				}

	 				if (mDivider != null) {
						mDivider.setVisibility(View.GONE);
					}
        		}
			}

			if (mSingleViewSelector != null) {
				mGridView.setSelector(mSingleViewSelector);
				mGridView.setDrawSelectorOnTop(true);
			}
		} else {
			if (stackHeader != null) {
				stackHeader.setVisibility(View.VISIBLE);
			}
			if (shortHeader != null) {
				shortHeader.setVisibility(View.GONE);
			}
			if (mRefreshContent != null) {
				mRefreshContent = (ImageView) findViewById(R.id.refresh);
			}
			if (mDivider != null) {
				mDivider = (ImageView) findViewById(R.id.divider);
			}
			if (mProgressBar != null) {
				mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
			}

			// Keeps the grid's original selector once, before the stack selector replaces it, so
			// single view can put it back.
			if (mSingleViewSelector == null) {
				mSingleViewSelector = mGridView.getSelector();
			}

			mGridView.setSelector(R.drawable.stack_list_selector);
			mGridView.setDrawSelectorOnTop(false);
		}
	}

	/**
	 * adjust GridView layout according to Single group or folder view
	 */
	public void changeGridLayout() {
		// Criteria 12 to 14 are the folder criteria; every other value lays out as a single view.
		if ((mCurrentTimelineCriteria == 12
		    || mCurrentTimelineCriteria == 13 
		    || mCurrentTimelineCriteria == 14)) {
			changeGridLayout(false);
		} else {
			changeGridLayout(true);
		}
	}

	public void changeGridLayout(boolean singleView) {
		if (mGridView != null) {
			changeHeader(singleView);

			// Both specs are recomputed together whenever either one is missing or not yet
			// computed.
			if (mCurrentSpec == null || !mCurrentSpec.layoutComputed
			    || mCurrentFolderSpec == null || !mCurrentFolderSpec.layoutComputed) {
				mCurrentSpec = LayoutSpec
				    .computeGridLayoutSpec(this.getApplicationContext());
				mCurrentFolderSpec = LayoutSpec
				    .computeFolderGridLayoutSpec(this.getApplicationContext());
			}

			if (!singleView) {
				mGridView.setNumColumns(mCurrentFolderSpec.mColumns);
				mGridView.setColumnWidth(mCurrentFolderSpec.mCellWidth);
				mGridView.setHorizontalSpacing(mCurrentFolderSpec.mCellSpacing);
				mGridView.setVerticalSpacing(mCurrentFolderSpec.mCellSpacing);
				// Folder view subtracts a left-padding dimension from the spec's left edge and
				// keeps its right edge as is.
				mGridView.setPadding(
				    mCurrentFolderSpec.mLeftEdgePadding - getResources().getDimensionPixelSize(R.dimen.gridview_lefttpadding),
				    mGridView.getPaddingTop(), mCurrentFolderSpec.mRightEdgePadding,
				    mGridView.getPaddingBottom());
			} else {
				mGridView.setNumColumns(
				mCurrentSpec.mColumns);
				mGridView.setColumnWidth( mCurrentSpec.mCellWidth);
				mGridView.setHorizontalSpacing(
				mCurrentSpec.mCellSpacing);
				mGridView.setVerticalSpacing(
				mCurrentSpec.mCellSpacing);
				// Cell spacing is taken from both edges and a dimension is added on the left. For
				// example, edges 20, spacing 4 and dimension 6 give a left padding of 22 and a
				// right padding of 16.
				mGridView.setPadding(
				mCurrentSpec.mLeftEdgePadding
				        - mCurrentSpec.mCellSpacing + getResources().getDimensionPixelSize(R.dimen.Singlegrp_gridview_lefttpadding),
			   mGridView.getPaddingTop(),
				  mCurrentSpec.mRightEdgePadding
				        - mCurrentSpec.mCellSpacing,
				    mGridView.getPaddingBottom());
			}
		}
	}

	/**
	 * Leaves the time span: clears the span bounds, rebuilds the cursor and adapter for the
	 * current criteria, and restores the earlier selection.
	 */
	private void moveBackFromTimespan() {
		mIsTimeSpan = false;
		// The span bounds are reset to -1 here, not to their initial 0.
		mEndTimeMS = -1;
		mStartTimeMS = -1;
		TimeLineOnlineCursorHelper tempCursorHelper = this.mCursorHelper;
		mCursorHelper = null;
		mCursor = null;
		if (createCursor() == false) {
			if (tempCursorHelper != null) {
				tempCursorHelper.closeCursor();
			}
		} else {
		  	
			SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery",
				    Context.MODE_PRIVATE);

			if (mCurrentTimelineCriteria == 11) {
				cleanAdapter();
				
				mSingleGroupAdapter = new SingleGroupOnlineAdapter(
					    this, this, mHandler, mCursorHelper, mGroupType,
					    prefs);

				registerObserver();
				bIsNewAdapter = true;
				changeGridLayout(true);
				mSingleGroupAdapter.setLayoutSpec(this.mCurrentSpec);
			} else {
				if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter) {
					((StackGroupTimelineOnlineAdapter) mSingleGroupAdapter)
					    .changeTimelineCriteria(mCurrentTimelineCriteria);
				} else {

					cleanAdapter();
					
					mSingleGroupAdapter = new StackGroupTimelineOnlineAdapter(
					    this, this, mHandler, mCursorHelper,
					    mCurrentTimelineCriteria, prefs);

					registerObserver();
					bIsNewAdapter = true;
				}

				changeGridLayout(false);
				mSingleGroupAdapter.setLayoutSpec(this.mCurrentFolderSpec);
			}

			// The stack title is cleared before populateScreenTitle so the title no longer shows
			// the span's stack.
			mStackTitle = null;

			populateScreenTitle();

			populateScreenTitleCount(mSingleGroupAdapter.getCount());

			if (mSingleGroupAdapter != null) {
				mSingleGroupAdapter.setOrientation(mOrientation);
			}

			bindMainFrameElements(mGroupType, true);

			// The old cursor is closed only once the new adapter and views are bound to the new
			// one.
			if (tempCursorHelper != null) {
				tempCursorHelper.closeCursor();
			}

			if (mTimePanel != null) {
				mTimePanel.setVisibility((!mIsTimeSpan ? View.GONE
				    : View.VISIBLE));
			}

			if (mGridView != null) {
				// Restores the position saved by changeToTimespan.
				mGridView.setSelection(mLastUseCasePos);
			} else if (mMotoFlowViewHelper != null) {
			}
		}
	}
}
