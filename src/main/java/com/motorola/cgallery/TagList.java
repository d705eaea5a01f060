/*
 * Lets the user pick tags in a checkable list and hands the choice back to the calling activity.
 * onCreate reads the preselected tag names and counters from the intent extras, then fillData
 * fills the list with every tag from TagManager. Each row's checkbox listener keeps mTagCount,
 * mAddTags and mDelTags in step with the user's clicks. save joins kept, added and removed tag
 * names into comma-separated result extras, but only while the count stays within the limit;
 * otherwise it shows an alert and leaves the activity open.
 */
package com.motorola.cgallery;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.List;

public class TagList extends ListActivity {

	private ListView mListView;
	private String TAG = BGUtils.getCGTag("TagLst");
	/**
	 * Limit on selected tags; save checks it after subtracting mNewTagCount.
	 */
	private int MAX_TAGS = 5;
	/**
	 * Running count of selected tags, seeded from the "TagNum" extra and raised or lowered by one
	 * on each checkbox change.
	 */
	private int mTagCount = 0;
    private int mNewTagCount = 0;
	/**
	 * Defaults to 1 when no "UrisNum" extra is given; save uses it only to pick the wording of the
	 * limit alert.
	 */
	private int mUrisNum = 1;
	
	/**
	 * Tags preselected through the "Tags" extra; this list is never changed after onCreate.
	 */
	private ArrayList<ITag> mAllTags = new ArrayList<ITag>();
	/**
	 * Tags checked in this screen that were not preselected.
	 */
	private ArrayList<ITag> mAddTags = new ArrayList<ITag>();
    /**
     * Preselected tags that were unchecked in this screen; the checkbox listener keeps a tag out
     * of both mAddTags and mDelTags at once.
     */
    private ArrayList<ITag> mDelTags = new ArrayList<ITag>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	Bundle extras;
        String[] tagList;
    	
    	Intent intent = getIntent();
        extras = intent.getExtras();

        if (extras != null) {
        	if (extras.containsKey("Tags")) {
        		// The extra is split on commas, and String.split drops trailing empty strings, so
        		// "a,b," from a previous save gives the two names "a" and "b".
        		tagList = (extras.get("Tags").toString()).split(",");
        		for (String s : tagList) {
        			// Each lookup result is stored as returned, and save skips any null entry.
        			mAllTags.add(TagManager.instance().queryTag(getContentResolver(), s));
        		}
        	}
        	if (extras.containsKey("TagNum")) {
        		mTagCount = extras.getInt("TagNum");
        	}
            if (extras.containsKey("NewTagNum")) {
                mNewTagCount = extras.getInt("NewTagNum");
            }
        	if (extras.containsKey("UrisNum")) {
        		mUrisNum = extras.getInt("UrisNum");
        	}
        }

		setContentView(R.layout.taglist);

		mListView = (ListView) findViewById(android.R.id.list);
		// False when TagManager returns no tags; the list is then replaced by the no-tag text and
		// the save button is hidden.
		boolean hasData = fillData();

		if(hasData){
			mListView.setSelection(0);
			mListView.setOnCreateContextMenuListener(this);
        }else{
			TextView notagView = (TextView) findViewById(R.id.no_tag);
			mListView.setVisibility(View.GONE);
			notagView.setVisibility(View.VISIBLE);
		}

        final Button saveButton = (Button) findViewById(R.id.savebtn);
        if (!hasData) {
        	saveButton.setVisibility(View.GONE);
        }
        
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                save();
            }
        });

        final Button cancelButton = (Button) findViewById(R.id.cancelbtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	finish();
            }
        });
	}

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {

        boolean handled = false;

        if (Logger.isLoggable(TAG,Log.DEBUG)) {
            Logger.e(TAG, "dispatchKeyEvent");
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (Logger.isLoggable(TAG,Log.DEBUG)) {
                    Logger.e(TAG, "KEYCODE_DPAD_CENTER:", mListView.getSelectedItemPosition());
                }

                // DPAD_CENTER is consumed here and never reaches super. On key up it toggles the
                // checkbox of the selected row.
                View selected = mListView.getSelectedView();
                if (event.getAction() == KeyEvent.ACTION_UP && selected instanceof TagAdapterView) {
                    ((TagAdapterView) selected).checkBox.toggle();
                }
                // Runs on both key down and key up for DPAD_CENTER, though only key up toggles the
                // checkbox.
                mListView.requestLayout ();
                handled = true;
                break;
            default:
                break;
        }

        // Every key other than DPAD_CENTER falls through to the default ListActivity handling.
        if(!handled) {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

	private boolean fillData() {
		
		boolean rst = true; 
		ArrayList<ITag> tagList = new ArrayList<ITag>();
		// Copied into a new list that the adapter keeps, so later changes to the TagManager result
		// do not reach the list.
		List<ITag> TagList1 = TagManager.instance().getTags(getContentResolver());
		for (int i=0; i< TagList1.size(); i++)
		{
			tagList.add(TagList1.get(i));
		}
	
		
		final TagListAdapter PersonAdapter = new TagListAdapter(TagList.this, tagList);
		setListAdapter(PersonAdapter);
		
		if(tagList.size() == 0)
		{
			rst = false;
		}
		
		return rst;

	}

	private void save() {
        // Example: with MAX_TAGS 5 and mNewTagCount 2, a count of 3 saves but a count of 4 shows
        // the alert.
        if (mTagCount <= (MAX_TAGS - mNewTagCount)) {
            final Intent intent = new Intent();
            StringBuilder builder = new StringBuilder();
            if (mAllTags.size() != 0) {
                // Preselected tags not pending deletion come first, then the added tags, each
                // followed by a comma, for example "a,b,c,".
                for (ITag t : mAllTags) {
                    if (t!= null) {
                        if (mDelTags.contains(t)) {
                            continue;
                        }
                        builder.append(t.getName()).append(",");
                    }
                }
            }
            if (mAddTags.size() != 0) {
                for (ITag t : mAddTags) {
                    builder.append(t.getName()).append(",");
                }
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, builder.toString());
            }
            intent.putExtra("Tags", builder.toString());

            // Removed tag names use the same trailing-comma format; the extra is an empty string
            // when nothing was unchecked.
            StringBuilder buildDel = new StringBuilder();
            for (ITag t : mDelTags) {
                buildDel.append(t.getName()).append(",");
            }
            intent.putExtra("DelTags", buildDel.toString());

            setResult(RESULT_OK,intent);
            finish();
        }else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            dialogBuilder.setTitle(R.string.max_tags_error_title);
            // With more than one item, the message is the item count followed by the tag-limit
            // text, for example "3 " plus that string.
            if (mUrisNum == 1) {
                dialogBuilder.setMessage(R.string.max_tags_error_message);
            }else {
                String message = mUrisNum +" " +getResources().getString(R.string.tag_limit_message);
                dialogBuilder.setMessage(message);
            }
            // The OK button only logs, so the user stays on the list and can uncheck tags before
            // saving again.
            dialogBuilder.setPositiveButton(android.R.string.ok,  
                    new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                            if (Logger.isLoggable(TAG,Log.DEBUG)) {
                                Logger.e(TAG, "Max exceed.OK");
                            }
                        }  
            });
            dialogBuilder.show();
        }
	}

	class TagListAdapter extends BaseAdapter {
		 
		private Context context;
		private List<ITag> tagList;
		
		public TagListAdapter(Context context, List<ITag> tag) {
		    this.context = context;     
		    tagList = tag;
		 }
	    @Override
	    public int getCount() {
	    	return tagList.size();
	    }
	
	    @Override
	    public Object getItem(final int position) {
	    	return tagList.get(position);
		}
	
	    @Override
	    public long getItemId(final int position) {
	        // Returns the row position as the id.
	        return position; // a tag's id is its name
		}
		
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
		    // convertView is never reused, so each call builds a fresh row whose checked state is
		    // read back from the tag lists.
		    return new TagAdapterView(context, tagList.get(position), position);
		}
	}
	 
	/**
	 * One row: the tag name on the left and a checkbox on the right; dispatchKeyEvent reaches the
	 * checkbox directly through this class.
	 */
	class TagAdapterView extends LinearLayout {
	     
	
	    private TextView nameText;
	    private CheckBox checkBox;

	
	    public TagAdapterView(Context context, final ITag tag, final int position) {
	        super(context);
	        createItem(context, tag, position);
	    }
	     
	    private void createItem(Context context, final ITag tag, final int position) {

	    	setOrientation(LinearLayout.HORIZONTAL);
	 
	    	// A zero width with weight 8 lets the name take the space left over by the checkbox,
	    	// whose width is its content plus weight 2.
	    	LayoutParams nameLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
	    	nameLayoutParams.weight = 8;
	        nameText = new TextView(context);
	        nameText.setPadding(50, 10, 0, 10);
	        // The id is the 1-based row position, so row 0 gets id 1.
	        nameText.setId(position + 1); // a tag's id is its name, not a number
	        nameText.setText(tag.getName());
	        nameText.setTextColor(0xffcccccc);
	        addView(nameText, nameLayoutParams);
	
	        LayoutParams checkBoxLayoutParams = new LayoutParams(
	                                                LayoutParams.WRAP_CONTENT,
	                                                LayoutParams.WRAP_CONTENT);
	        checkBoxLayoutParams.weight = 2;
	
	        checkBox = new CheckBox(context);
	        // A row starts checked if its tag was passed in and not pending deletion, or is pending addition.
	        if(mAllTags != null)
	        {
	        	if ((mAllTags.contains(tag) && !mDelTags.contains(tag)) || mAddTags.contains(tag))
	        		checkBox.setChecked(true);
	        }else{
	        	checkBox.setChecked(false);
	        }
	        
	        // The listener is attached after the initial setChecked, so building a row never
	        // changes mTagCount or the tag lists.
	        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {

                    // Checking a tag cancels a pending deletion if there is one, and otherwise
                    // records it as an addition; a tag already in mAddTags is not added twice.
                    if (checkBox.isChecked()) {
                    	mTagCount++;

                    	if (mDelTags.contains(tag)) {
							mDelTags.remove(tag);
						} else {
							if (!mAddTags.contains(tag)) {
								mAddTags.add(tag);
							}
							if (Logger.isLoggable(TAG, Log.DEBUG)) {
							}
						}
                    } else {
						// Unchecking mirrors this: a pending addition is cancelled, and otherwise
						// the tag is recorded as a deletion.
						mTagCount--;

						if (mAddTags.contains(tag)) {
							mAddTags.remove(tag);
						} else {
							if (!mDelTags.contains(tag)) {
                                mDelTags.add(tag);
							}
						}
					}

                }
	        });
	        addView(checkBox, checkBoxLayoutParams);
	    }
	}
}
