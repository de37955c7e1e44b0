/*
 * Callers only enqueue commands; a CmdThread, started by enqueue when none is running, polls them
 * in order and runs each, creating or releasing the MediaPlayer. The command queue's lock guards
 * both the queue and mThread, while the AsyncPlay instance's lock guards mPlayer, which both the
 * worker thread and the completion listener touch. mPlaying is set by the caller at once and
 * cleared later by completion or a load failure.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;

/**
 * Plays one sound at a time with MediaPlayer on a worker thread of its own, in the manner of the
 * platform's AsyncPlayer: play and stop only queue a command, and the thread works through the
 * queue and ends when it is empty. Completion is reported to the OnPlayCompletion; a sound that
 * cannot be loaded is reported to the error handler as what 0 with obj the failing Uri.
 */
public class AsyncPlay {
    private static final int PLAY = 1;
    private static final int STOP = 2;

    public interface OnPlayCompletion {
        void playComplete();
    }

    private static final class Command {
        int code;
        Context context;
        Uri uri;
        boolean looping;
        int stream;
    }

    private final String mTag;
    private final LinkedList<Command> mCmdQueue = new LinkedList<Command>();
    private Thread mThread;
    private MediaPlayer mPlayer;
    /**
     * Volatile because the caller, the worker and the completion listener each write it; after
     * play it is true even before the sound has loaded.
     */
    private volatile boolean mPlaying = false;
    private OnPlayCompletion mOnPlayCompletion;
    private WeakHandler mErrorHandler;

    public AsyncPlay(String tag) {
        mTag = tag;
    }

    public void setOnPlayCompletion(OnPlayCompletion onPlayCompletion) {
        mOnPlayCompletion = onPlayCompletion;
    }

    public void setErrorHandler(WeakHandler errorHandler) {
        mErrorHandler = errorHandler;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void play(Context context, Uri uri, boolean looping, int stream) {
        Command cmd = new Command();
        cmd.code = PLAY;
        cmd.context = context;
        cmd.uri = uri;
        cmd.looping = looping;
        cmd.stream = stream;
        mPlaying = true;
        enqueue(cmd);
    }

    public void stop() {
        Command cmd = new Command();
        cmd.code = STOP;
        mPlaying = false;
        enqueue(cmd);
    }

    private void enqueue(Command cmd) {
        synchronized (mCmdQueue) {
            mCmdQueue.add(cmd);
            // The worker clears mThread under this same lock when it finds the queue empty, so a
            // command added just after that starts a new thread, and one added before it is polled
            // by the old one.
            if (mThread == null) {
                mThread = new CmdThread();
                mThread.start();
            }
        }
    }

    private final class CmdThread extends Thread {
        CmdThread() {
            super("AsyncPlay-" + mTag);
        }

        @Override
        public void run() {
            while (true) {
                Command cmd;
                synchronized (mCmdQueue) {
                    cmd = mCmdQueue.poll();
                    if (cmd == null) {
                        mThread = null;
                        return;
                    }
                }
                if (cmd.code == PLAY) {
                    startSound(cmd);
                } else {
                    releasePlayer();
                }
            }
        }
    }

    private void startSound(Command cmd) {
        // Releasing first keeps at most one player alive; prepare below blocks the worker, so
        // queued commands wait until this sound is loaded.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(cmd.stream);
            player.setDataSource(cmd.context, cmd.uri);
            player.setLooping(cmd.looping);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (AsyncPlay.this) {
                        // Ignores a player that is no longer mPlayer, so a replaced sound neither
                        // clears mPlaying nor calls playComplete.
                        if (mPlayer != mp) {
                            return;
                        }
                        mPlayer = null;
                        mPlaying = false;
                    }
                    mp.release();
                    if (mOnPlayCompletion != null) {
                        mOnPlayCompletion.playComplete();
                    }
                }
            });
            player.prepare();
            // mPlayer is set only after prepare succeeds, so a player that fails to load is
            // released in the catch and never reaches releasePlayer.
            synchronized (this) {
                mPlayer = player;
            }
            player.start();
        } catch (Exception e) {
            Log.w(mTag, "error loading sound for " + cmd.uri, e);
            player.release();
            mPlaying = false;
            if (mErrorHandler != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = cmd.uri;
                mErrorHandler.sendMessage(msg);
            }
        }
    }

    private void releasePlayer() {
        MediaPlayer player;
        // Taking and clearing mPlayer under the lock makes a racing completion listener see a
        // different player and leave this one to be stopped and released here, outside the lock.
        synchronized (this) {
            player = mPlayer;
            mPlayer = null;
        }
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
