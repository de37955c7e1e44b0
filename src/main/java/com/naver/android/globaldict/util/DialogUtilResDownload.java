/*
 * Static helpers for the resource download and update flow. Each shows a modal alert whose buttons
 * report the user's choice by sending one of the message codes below, as an empty message, to a
 * handler the caller supplies. The error dialogs offer only the stop code, the 3G and Wi-Fi
 * download prompts offer stop or start, and the update prompt offers later or start. None can be
 * dismissed by back or an outside touch, so a code is sent only when a button is pressed.
 */
package com.naver.android.globaldict.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;

import com.naver.android.globaldict.R;

public class DialogUtilResDownload {
	
	/**
	 * The receiving handler tells the choices apart only by these what values, so the four codes
	 * must stay distinct from each other.
	 */
	public static final int DOWNLOAD_STOP_APP = 512;
	public static final int DOWNLOAD_START = 513;
	public static final int UPDATE_START = 514;
	public static final int UPDATE_LATER = 515;
	
	/**
	 * The checksum-failure, SD-card-in-use and low-space dialogs differ only in their string
	 * resources. Each single button sends DOWNLOAD_STOP_APP.
	 */
	public static void showMD5CheckFaildDialog(final Context context, final WeakHandler handler) {
		Resources res = context.getResources();
		String content = res.getString(R.string.resource_download_md5_checkfaild_content);
		String yesBtnStr = res.getString(R.string.resource_download_md5_checkfaild_btn1);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(content);
		// The two-argument setButton places this as the positive button. Pressing it closes the
		// dialog and then posts the stop code.
		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
            }
        });
		// Non-cancelable, so the user must press the button and the stop message always follows.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public static void showSDCardInUsedDialog(final Context context, final WeakHandler handler) {
		Resources res = context.getResources();
		String content = res.getString(R.string.resource_download_sdcard_in_used_content);
		String yesBtnStr = res.getString(R.string.resource_download_sdcard_in_used_btn1);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(content);
		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
            }
        });
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public static void showSDCardSpaceNotEnoughDialog(final Context context, final WeakHandler handler) {
		Resources res = context.getResources();
		String content = res.getString(R.string.resource_download_sdcard_space_notenough_content);
		String yesBtnStr = res.getString(R.string.resource_download_sdcard_space_notenough_btn1);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(content);
		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
            }
        });
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Same pattern as the dialogs above, but with a title resource added.
	 */
	public static void showDBDownloadNetworkErrorDialog(final Context context, final WeakHandler handler) {
		Resources res = context.getResources();
		String title = res.getString(R.string.resource_download_network_error_title);
		String content = res.getString(R.string.resource_download_network_error_content);
		String yesBtnStr = res.getString(R.string.resource_download_network_error_btn1);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
            }
        });
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Takes a plain Handler, unlike the other download dialogs. The negative button sends
	 * DOWNLOAD_STOP_APP and the positive sends DOWNLOAD_START.
	 */
	public static void showDBDownloadNetwork3GDialog(final Context context, final Handler handler) {
		Resources res = context.getResources();
		String title = res.getString(R.string.resource_download_network_3g_title);
		String content = res.getString(R.string.resource_download_network_3g_content);
		String yesBtnStr = res.getString(R.string.resource_download_network_3g_btn1);
		String noBtnStr = res.getString(R.string.resource_download_network_3g_btn2);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, noBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
            }
        });
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(DOWNLOAD_START);
            }
        });
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public static void showDBDownloadNetworkWifiDialog(final Context context, 
			final WeakHandler handler, String DBSize) {
		Resources res = context.getResources();
		// The size text is appended to the title with no separator, so the caller supplies any
		// spacing or units. A DBSize of " 120MB" gives the title followed by " 120MB".
		String title = res.getString(R.string.resource_download_network_wifi_title) + DBSize;
		String content = res.getString(R.string.resource_download_network_wifi_content);
		String noBtnStr = res.getString(R.string.resource_download_network_wifi_btn0);
		String yesBtnStr = res.getString(R.string.resource_download_network_wifi_btn1);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(content);
		// Besides the stop code, this button sends a click log named dtd.cancel through StatsUtil.
		// The positive button logs dtd.ok after sending DOWNLOAD_START.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, noBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
            	
            	StatsUtil.sendnClickLogUsingClickName("dtd.cancel");
            }
        });
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(DOWNLOAD_START);
            	
            	StatsUtil.sendnClickLogUsingClickName("dtd.ok");
            }
        });
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Update prompt: the negative button postpones with UPDATE_LATER and the positive starts with
	 * UPDATE_START. The btn2 resource labels the positive button and btn1 the negative one.
	 */
	public static void showDBUpdateNetworkWifiDialog(final Context context, final Handler handler) {
		Resources res = context.getResources();
		String title = res.getString(R.string.resource_update_network_wifi_title);
		String content = res.getString(R.string.resource_update_network_wifi_content);
		String yesBtnStr = res.getString(R.string.resource_update_network_wifi_btn2);
		String noBtnStr = res.getString(R.string.resource_update_network_wifi_btn1);
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, noBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(UPDATE_LATER);
            }
        });
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, yesBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	handler.sendEmptyMessage(UPDATE_START);
            }
        });
		// Like every dialog here, it stays open until a button sends one of the codes.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
