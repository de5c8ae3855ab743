/*
 * None of these bodies calls anything, so a subclass that overrides onResume, for example, loses
 * nothing by not calling super. Because every method is already concrete here, adding a method to
 * IActivityCallback needs a matching empty one in this class, or else every subclass must supply
 * it.
 */
package com.mirorix.sj.callinterfaceimpl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mirorix.sj.callinterface.IActivityCallback;

/**
 * IActivityCallback的空实现，按需覆盖
 */
public class ActivityCallbackAdapter implements IActivityCallback {

    @Override
    public void attachBaseContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

}
