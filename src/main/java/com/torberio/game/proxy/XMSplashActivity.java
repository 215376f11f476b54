package com.torberio.game.proxy;

import android.app.Activity;

/**
 * The splash screen shown before the game's own Activity; SDKUtils reports nothing from it.
 */
public class XMSplashActivity extends Activity {
}
