package com.mirorix.sj.download.provider;

import android.support.v4.content.FileProvider;

/**
 * The app's own FileProvider (authority "<package>.SjUpdateProvider", paths in
 * res/xml/sj_update_paths.xml), which hands the downloaded APK to the installer as a content Uri.
 */
public class UpdateProvider extends FileProvider {
}
