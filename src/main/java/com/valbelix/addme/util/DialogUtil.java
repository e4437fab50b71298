/*
 * Builds and shows the app's AlertDialogs, each wired to one of two callback interfaces:
 * DialogListenerOne for a single confirming action, DialogListenerTwo for a choice between two.
 * Every method builds the dialog and shows it at once. Button clicks forward to the listener, and
 * the Cancel buttons get a null listener, so they only dismiss. showGotoDialog is showPromptDialog
 * with the button fixed to "OK". showRateDialog also records an analytics event when the prompt is
 * shown and when either button is tapped.
 */
package com.valbelix.addme.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valbelix.lib.utils.UmengUtil;

/**
 * The app's dialogs. The context must be an Activity.
 */
public class DialogUtil {

    /**
     * Single-action callback, called when the confirming button is tapped; tapping Cancel never
     * reaches it.
     */
    public interface DialogListenerOne {
        void onOk();
    }

    /**
     * Two-choice callback; which button or row maps to item1 and which to item2 differs per
     * dialog, so check each method's comment.
     */
    public interface DialogListenerTwo {
        void item1();

        void item2();
    }

    /**
     * Unlock offer for a locked profile: item1 becomes VIP, item2 spends coins.
     */
    public static void showCustomDialog(Context context, int gender, int coins, final DialogListenerTwo listener) {
        // Only gender 1 reads "his"; any other value, 0 or unknown included, reads "her".
        String who = gender == 1 ? "his" : "her";
        // The listener must not be null, because it is called without a check when either action
        // button is tapped.
        new AlertDialog.Builder(context)
                .setTitle("Unlock Profile")
                .setMessage("Become VIP to see every profile, or unlock " + who + " profile for " + coins + " coins.")
                .setPositiveButton("Become VIP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.item1();
                    }
                })
                .setNeutralButton(coins + " Coins", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.item2();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Offers the same confirm-or-Cancel choice as showPromptDialog, with the confirming button
     * labelled "OK".
     */
    public static void showGotoDialog(Context context, String title, String message, final DialogListenerOne listener) {
        showPromptDialog(context, title, message, "OK", listener);
    }

    /**
     * Purely informational: one OK button and no callback.
     */
    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * message may be null; okText labels the button that calls onOk.
     */
    public static void showPromptDialog(Context context, String title, String message, String okText, final DialogListenerOne listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Actions on another user's profile: item1 reports the user, item2 cancels. The boolean is
     * not used; the only caller passes false.
     */
    public static void showItemDialog(Context context, boolean flag, final DialogListenerTwo listener) {
        // No title or message, only a two-row list; tapping a row dismisses it and calls back by
        // position.
        new AlertDialog.Builder(context)
                .setItems(new String[]{"Report", "Cancel"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 is "Report"; any other position, which here can only be row 1,
                        // goes to item2.
                        if (which == 0) {
                            listener.item1();
                        } else {
                            listener.item2();
                        }
                    }
                })
                .show();
    }

    /**
     * Rate prompt: "Rate Now" calls onOk, which opens the store page.
     */
    public static void showRateDialog(final Context context, final DialogListenerOne listener) {
        // Sent each time the prompt is shown, before the user chooses anything.
        UmengUtil.onUmengEvent(context, "rate_app");
        new AlertDialog.Builder(context)
                .setTitle("Rate Us")
                .setMessage("Enjoying the app? Please take a moment to rate it.")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded before the listener runs, so the tap is counted even if opening
                        // the store fails.
                        UmengUtil.onUmengEvent(context, "rate_us_now");
                        listener.onOk();
                    }
                })
                .setNegativeButton("Next Time", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "Next Time" only records the event; nothing is stored here, so whether
                        // the prompt returns is up to the caller.
                        UmengUtil.onUmengEvent(context, "rate_us_next");
                    }
                })
                .show();
    }
}
