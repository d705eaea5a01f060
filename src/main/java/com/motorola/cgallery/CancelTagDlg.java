/*
 * Confirmation screen for turning tagging off. OK cancels the tag notification, stores false under
 * the IS_TAG preference and closes; Cancel closes and changes nothing.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.motorola.motgallery.R;

public class CancelTagDlg extends Activity{
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.cancel_tag);
        init();
        
    }
    
    void init(){
        Button saveButton=(Button)findViewById(R.id.ok);        
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NotificationManager notify_mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
                // Cancelling works only with the same id the notification was posted with, here
                // GlobalConfig.TAG_NOTIFICATION_ID.
                notify_mgr.cancel(GlobalConfig.TAG_NOTIFICATION_ID);
                GlobalConfig.setPrefsBoolean(CancelTagDlg.this,"IS_TAG", false);
                finish();
             }
            
        });

        Button cancelButton=(Button)findViewById(R.id.cancel); 
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
             }
            
        });
        
    }
    
 
}
