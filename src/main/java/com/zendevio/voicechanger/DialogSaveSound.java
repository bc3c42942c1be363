/*
 * Wraps a title-less Dialog with a transparent background showing the recordsound_dialog layout;
 * show makes it non-cancelable, so it closes only through dismiss.
 */
package com.zendevio.voicechanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.dravoria.voicechanger.MainActivity;

public class DialogSaveSound  {

    MainActivity activity;
    Context context;
    Dialog dialog;
    ViewGroup view;


    /**
     * The activity is cast to MainActivity, so any other Activity throws ClassCastException here.
     */
    public DialogSaveSound(Activity activity) {
        this.activity = (MainActivity) activity;
        context = this.activity.getApplicationContext();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.recordsound_dialog, null);
        dialog.setContentView(view);

    }

    public void show() {
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Exceptions from dismissing are swallowed.
     */
    public void dismiss() {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }



}
