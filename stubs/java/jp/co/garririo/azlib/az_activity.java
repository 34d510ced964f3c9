package jp.co.garririo.azlib;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the game engine's base activity (the engine is native and not rebuilt here): it
 * keeps the running activity for the engine's calls and gives dialogs android.app's fragment
 * manager.
 */
public class az_activity extends Activity {
    protected static az_activity mThis;

    public static az_activity GetInstance() {
        return mThis;
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
