/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not served by any registry).
 * It holds only what the project calls on it. There is no GL thread and no renderer here: GL work
 * runs at once on the calling thread, and UI work goes to the activity's UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }

    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
