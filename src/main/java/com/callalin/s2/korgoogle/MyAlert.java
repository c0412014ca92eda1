/*
 * Activity opened from the push notification that shows its "Message" extra in an alert over an
 * empty transparent layout. The positive button launches another installed app by package name and
 * closes this activity. The negative button only closes it.
 */
package com.callalin.s2.korgoogle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

public class MyAlert extends Activity {
    /**
     * Holds this activity so that the button listener below, where this refers to the listener,
     * can reach getPackageManager.
     */
    Context context ; 
    LinearLayout ly; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        ly=new LinearLayout(this);
        ly.setBackgroundColor(Color.TRANSPARENT);
        // Must come before setContentView below, because the platform rejects window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        
        
        context=this; 
        
        //여기서 인텐트를 받아와
        String message = getIntent().getStringExtra("Message");
        
        setContentView(ly);
       
        //여기서 PUSH를 띄워
        Log.i("Log3","Activity : "+ CommonUtilities.NOTICE_MESSAGE);
        
        // Shows the message the notification carried, which outlives the process.
        new AlertDialog.Builder(this)
        .setTitle("newsam")
        .setMessage(message)
        .setIcon(R.drawable.ic_launcher)
        .setPositiveButton("\uac8c\uc784 ?\ufffd\uc18d", 
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) 
                {
                	Intent i = context.getPackageManager().getLaunchIntentForPackage("com.tornetor.newsamqa");
                	// The launch intent is null when that package is not installed, and then only
                	// this activity is closed.
                	if(i != null) {
                		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                		startActivity(i);
                	}
                	finish();
                }
          })
        .setNegativeButton("취소", 
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                    	finish();
                    }
                })
                
        .show();
      
        
        
    }
}
