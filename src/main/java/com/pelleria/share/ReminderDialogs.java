/*
 * Shows at most one first-run prompt per showReminder call: the hot share dialog on the first
 * call, the send-or-receive reminder on the next, then nothing. Each flag is saved in Preferences
 * before its dialog is shown, so a dismissed dialog is never shown again. Button choices go back
 * through the stored click listener as a code, which the caller interprets.
 */
package com.pelleria.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.pelleria.share.settings.Preferences;
import com.pelleria.share.stats.Analytics;
import com.rey.material.widget.FloatingActionButton;

public class ReminderDialogs {
    /**
     * Set by showReminder and read when a dialog button is clicked, so it must be set before any
     * button is pressed.
     */
    DialogInterface.OnClickListener clickListener;
    private FloatingActionButton closeButton;

    public void showReminder(Context context, DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;

        if (!Preferences.isHotShareDialogShowed(context)) {
            Preferences.setHotShareDialogShowed(context, true);
            showHotShareDialog(context);
        } else if (!Preferences.isRemindShowed(context)) {
            Preferences.setRemindShowed(context, true);
            showFirstTimeReminder(context);
        }
    }

    public void showFirstTimeReminder(Context context) {
        final Dialog dialog = new Dialog(context);
        // The transparent window background lets only the layout's own shapes show, framed by the
        // padding set below.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires requestWindowFeature before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.first_time_reminder_dialog); // 创建Dialog使用的布局

        // The dimension is truncated to whole pixels and applied to all four sides of the decor
        // view.
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);
        dialog.getWindow().getDecorView().setPadding(padding, padding, padding, padding);

        // Kept in a field and replaced on each call.
        closeButton = (FloatingActionButton) dialog.findViewById(R.id.btn_close);
        closeButton.setIcon(new IconicsDrawable(context, GoogleMaterial.Icon.gmd_close).actionBar()
                .colorRes(R.color.remind_popup_green), false);

        // This close button only dismisses and reports no code, unlike the hot share dialog's
        // close.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 0 means send and 1 means receive; the choice is also recorded in Analytics.
                clickListener.onClick(dialog, 0);
                dialog.dismiss();

                Analytics.statPopupSendOrRecv(true);
            }
        });
        dialog.findViewById(R.id.btn_recv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(dialog, 1);
                dialog.dismiss();

                Analytics.statPopupSendOrRecv(false);
            }
        });

        dialog.show();
    }

    public void showHotShareDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.first_time_hot_share_dialog); // 创建Dialog使用的布局

        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);
        dialog.getWindow().getDecorView().setPadding(padding, padding, padding, padding);

        // apply it to the dialog width to match parent
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.btn_see_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 asks to see hot shares; the close button below reports code 4.
                clickListener.onClick(dialog, 2);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(dialog, 4);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
