/*
 * Shows an AlertDialog and makes show() return only after a button is pressed, by running a nested
 * Looper.loop() on the calling thread. Each button dismisses the dialog, stores the choice in a
 * static field and posts a message whose handler throws, which ends the nested loop. show()
 * catches that exception and then reads the stored choice. The handler, dialog and result are
 * static, so every instance shares them and they reflect the latest show() call.
 */
package com.torsario.level.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DialogSimpleUtils {

    private AlertDialog.Builder builder;
    private static Handler mHandler;
    private DialogInterface.OnClickListener btn_yes_OnClickListener;
    private DialogInterface.OnClickListener btn_no_OnClickListener;
    private static int dialogResult;
    private static AlertDialog alertDialog;
    private static final int SELECT_OK = 1;
    private static final int SELECT_CANCEL = 0;

    /*******************************************************************************
     * class init
     *******************************************************************************/

    public DialogSimpleUtils(Activity activity, String message) {
        builder = new AlertDialog.Builder(activity);

        btn_yes_OnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismissDialog(SELECT_OK);
            }
        };
        btn_no_OnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismissDialog(SELECT_CANCEL);
            }
        };

        // init default text
        builder.setCancelable(false);                         // 不可按[返回鍵]取消
        builder.setMessage(message);
        // Only an OK button exists by default; a Cancel button appears only after
        // setButtonCancelText. The text setters must be called before show(), which builds the
        // dialog from this builder.
        builder.setPositiveButton("OK", btn_yes_OnClickListener);
    }

    /**
     * Shows the dialog and blocks in a nested message loop until a button is pressed.
     *
     * @return true if OK was selected
     */
    public boolean show() {
        alertDialog = builder.create();
        // The handler binds to the calling thread's Looper, so the thrown exception surfaces
        // inside the loop started below. That thread must already have a Looper.
        mHandler = new MyHandler();
        alertDialog.show();
        try {
            // Blocks here while still dispatching the thread's messages, until MyHandler throws;
            // the empty catch is what returns control.
            Looper.loop();
        }
        catch (Exception e) {
        }
        int sel = getResult();
        return (sel == SELECT_OK) ? true : false;
    }

    public void setButtonOkText(String text) {
        builder.setPositiveButton(text, btn_yes_OnClickListener);
    }

    public void setButtonCancelText(String text) {
        builder.setNegativeButton (text, btn_no_OnClickListener);
    }

    public void setTitleText(String text) {
        builder.setTitle(text);
    }

    private void dismissDialog(int sel) {
        alertDialog.dismiss();
        // The result is stored before the message is sent, so it is in place when show() resumes.
        setResult(sel);
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }

    private void setResult(int sel) {
        dialogResult = sel;
    }

    private static int getResult() {
        return dialogResult;
    }

    // Throwing here breaks out of the nested Looper.loop() in show()
    private static class MyHandler extends Handler{
        public void handleMessage(Message msg) {
            throw new RuntimeException();
        }
    }
}
