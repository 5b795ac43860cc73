/*
 * Runs the given Runnable five seconds after postDelayed on the creating thread's Handler;
 * cancelDelayedRunnable drops any pending run.
 */
package com.zenmebex.android.widget;

import android.os.Handler;

class DelayedFadeHandler {

    private Runnable runnable;
    private Handler handler = new Handler();

    public DelayedFadeHandler(Runnable runnable){
        this.runnable = runnable;
    }

    void postDelayed(){
        handler.postDelayed(runnable, 5 * 1000);
    }

    void cancelDelayedRunnable(){
        handler.removeCallbacks(runnable);
    }
}
