/*
 * Fronts the configured pay plugin: init creates it through PluginFactory. pay shows a
 * non-cancelable waiting dialog on the SDK's activity, then hands the parameters over. The dialog
 * stays up until hideDialog is called.
 */
package com.mirorix.sj.plugin;

import android.app.Activity;
import android.app.ProgressDialog;

import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.callinterface.IPay;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.ResourceHelper;

/**
 * 支付插件入口：支付时显示等待对话框，支付结果回来后由SJSDK关闭
 */
public class SJPay {

    private static SJPay instance;

    private IPay payPlugin;
    private ProgressDialog waitingDialog;

    private SJPay() {
    }

    public static SJPay getInstance() {
        if (instance == null)
            instance = new SJPay();
        return instance;
    }

    public void init() {
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(IPay.PLUGIN_TYPE);
    }

    public void pay(SJPayParams params) {
        // Without a plugin no dialog is shown, so none is left waiting for a result that cannot
        // come.
        if (payPlugin == null) {
            Log.d("SJPay", "pay: no pay plugin");
            return;
        }
        showDialog();
        payPlugin.pay(params);
    }

    public void hideDialog() {
        if (waitingDialog != null) {
            if (waitingDialog.isShowing())
                waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    private void showDialog() {
        // Any earlier dialog is closed first, so repeated pay calls never stack dialogs.
        hideDialog();
        Activity context = SJSDK.getInstance().getContext();
        // With no activity, or with one that is finishing, no dialog is shown, but the plugin's
        // pay call still goes ahead.
        if (context == null || context.isFinishing())
            return;
        waitingDialog = new ProgressDialog(context);
        waitingDialog.setMessage(context.getString(ResourceHelper.getStringId(context, "sj_payWaitingNotice")));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
        waitingDialog.show();
    }

}
