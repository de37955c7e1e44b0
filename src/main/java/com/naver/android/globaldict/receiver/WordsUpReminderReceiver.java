/*
 * Turns the reminder broadcast into a start of WordsUpReminderService, copying the reminder type
 * extra across when the broadcast carries one.
 */
package com.naver.android.globaldict.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.naver.android.globaldict.service.WordsUpReminderService;
import com.naver.android.globaldict.util.WordsUpUtil;

public class WordsUpReminderReceiver extends BroadcastReceiver  {
	public static final String WORDSUP_REMINDER_ACTION = "com.naver.globaldict.action.wordsupreminder";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts with any other action are ignored and no service is started.
		if (intent.getAction().equals(WORDSUP_REMINDER_ACTION))
		{
			Intent serviceIntent = new Intent(context,WordsUpReminderService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			String wordsUpReminderType = intent.getStringExtra(WordsUpUtil.WORDS_UP_REMINDER_TYPE_TAG);
			// A null or empty type is not copied, so the service then receives no type extra at
			// all.
			if(wordsUpReminderType!=null&&wordsUpReminderType.length()>0)
			{
				serviceIntent.putExtra(WordsUpUtil.WORDS_UP_REMINDER_TYPE_TAG, wordsUpReminderType);
			}
			
			context.startService(serviceIntent);
		}
	}
	
}
