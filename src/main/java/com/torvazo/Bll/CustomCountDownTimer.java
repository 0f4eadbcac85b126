/*
 * Runs a countdown that calls onTick about once per interval and onFinish when the time is up,
 * driven by messages posted to a Handler. start() fixes the end time from elapsedRealtime and
 * posts the first message. Each handled message recomputes the time left, so slow ticks do not
 * stretch the total duration.
 */
package com.torvazo.Bll;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CustomCountDownTimer {
    private final long mMillisInFuture;

    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    private boolean mCancelled = false;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public final void cancel() {
        mHandler.removeMessages(MSG);
        mCancelled = true;
    }

    public synchronized final CustomCountDownTimer start() {
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
            mCancelled = false;
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private static final int MSG = 1;


    /**
     * Built with the no-argument Handler constructor, so callbacks run on the thread that created
     * the timer, and that thread needs a Looper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CustomCountDownTimer.this) {
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                	
                    long lastTickStart = SystemClock.elapsedRealtime();
                    
                    onTick(millisLeft);

                    // Whole missed intervals are skipped. With a 1000 ms interval and an onTick
                    // taking 2300 ms, delay goes from -1300 to -300 to 700.
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    while (delay < 0) delay += mCountdownInterval;

                    // Checked because onTick may have called cancel(), and removeMessages only
                    // clears messages already queued.
                    if (!mCancelled) {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };
}
