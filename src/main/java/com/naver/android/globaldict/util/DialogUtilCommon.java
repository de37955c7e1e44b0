/*
 * Static helpers that show alert dialogs. One offers to open the system settings screen when the
 * network is offline. The others show a message with a single OK button, and the string-resource
 * and no-title variants both end up in showRemindDialogWithTitle.
 */
package com.naver.android.globaldict.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.naver.android.globaldict.R;

public class DialogUtilCommon {

	public static void showNetworkSettingDialog(final Context context) {
    	
    	AlertDialog.Builder dlg = new AlertDialog.Builder(context);
    	String okStr = context.getString(android.R.string.ok);
		String cancelStr = context.getString(android.R.string.cancel);
		
		dlg.setMessage(R.string.network_offline_hint);
		dlg.setTitle("LINE Dictionary");
		dlg.setCancelable(true);
		
		// Buttons are set on the created dialog rather than on the builder. The cancel listener
		// does nothing because the dialog closes itself when any button is pressed.
		AlertDialog alerDig = dlg.create(); 	
		alerDig.setButton(DialogInterface.BUTTON_NEGATIVE, cancelStr, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		alerDig.setButton(DialogInterface.BUTTON_POSITIVE,
				okStr, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.settings.SETTINGS");
						// The settings screen is started only from an Activity context. With any
						// other context, OK just closes the dialog.
						if(context instanceof Activity){
							context.startActivity(intent);
						}

					}
				});
		
		alerDig.show();
		
		
	}
	
	/**
	 * 显示提醒Dialog
	 * 
	 * @param context
	 *            context
	 * @param contentStr
	 *            内容
	 * @param title
	 *            dialog的标题
	 */
	public static void showRemindDialogWithTitle(final Context context, String contentStr, String title){
		Resources res = context.getResources();
		String yesBtnStr = res.getString(android.R.string.ok);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		
		// A null or empty title leaves the dialog without a title line.
		if(title != null && title.length() > 0){
			dialog.setTitle(title);
		}
		
		dialog.setMessage(contentStr);
				
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
		// Neither back nor an outside touch dismisses it, so the neutral button is the only way to
		// close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
	
	/**
	 * 显示提醒Dialog
	 * 
	 * @param context
	 *            context
	 * @param contentStr
	 *            内容
	 */
	public static void showRemindDialog(final Context context, String contentStr){
		
		showRemindDialogWithTitle(context, contentStr, null);	
		
	}
	/**
	 * 显示自定义消息id提醒dialog
	 * @param context
	 * @param strId
	 */
	public static void showRemindDialog(final Context context, int strId) {
		Resources res = context.getResources();
		// Resources.getString throws if strId is not a valid string resource.
		String remindMsg = res.getString(strId);
		showRemindDialog(context, remindMsg);
	}
}
