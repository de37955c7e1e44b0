/*
 * Two static helpers, each showing a modal alert with one button that only closes it. The message
 * and button text come from string resources.
 */
package com.naver.android.globaldict.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.naver.android.globaldict.R;

public class DialogUtilNetworkError {
	
	/**
	 * 播放发音时的网络出错提醒dialog
	 * 
	 * @param context
	 */
	public static void showTTSPlayError(final Context context) {
		Resources res = context.getResources();
		// Reuses the checksum-failure strings from the resource download for both the message and
		// the button.
		String content = res.getString(R.string.resource_download_md5_checkfaild_content);
		String yesBtnStr = res.getString(R.string.resource_download_md5_checkfaild_btn1);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(content);
		// The two-argument setButton fills the positive button slot. Its empty listener relies on
		// the dialog closing itself on click.
		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
            }
        });
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void showNetworkUnavaliableError(final Context context){
	
	Resources res = context.getResources();
	String content = res.getString(R.string.netwrokerror_network_unavaliable_error_content);
	String yesBtnStr = res.getString(R.string.netwrokerror_network_unavaliable_error_btn1);
	
	AlertDialog dialog = new AlertDialog.Builder(context).create();
	dialog.setMessage(content);
	dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            
        }
    });
	// Back and outside taps are ignored here as well, so the button is the only way to leave.
	dialog.setCancelable(false);
	dialog.setCanceledOnTouchOutside(false);
	dialog.show();
	
	
	}	
}
