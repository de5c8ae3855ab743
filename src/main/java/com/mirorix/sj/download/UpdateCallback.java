/*
 * Carries one boolean result from an update check back to its caller.
 */
package com.mirorix.sj.download;

/**
 * Told by ApkUpdateUtils.checkUpdate whether an update is being offered; false lets the caller go
 * on with the current version.
 */
public interface UpdateCallback {

    void onUpdateCallback(boolean need_update);
}
