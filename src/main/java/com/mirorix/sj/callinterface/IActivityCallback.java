/*
 * Callback set matching the Activity methods of the same names, from attachBaseContext through the
 * permission result. ActivityCallbackAdapter implements every one of them with an empty body, so a
 * listener overrides only the ones it needs.
 */
package com.mirorix.sj.callinterface;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity生命周期回调
 */
public interface IActivityCallback {

    void attachBaseContext(Context context);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

}
