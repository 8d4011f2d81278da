/*
 * Presents a reward notice in a full-screen dialog with a transparent background, a title, a
 * message, a close icon and an OK button. It reports the outcome through two optional listeners,
 * each given the reward id. The close icon and dismiss() report only a dismissal. OK reports
 * viewed and then dismissed. When both a number and an image were given, OK first starts
 * NumberActivity with them. The dismiss methods do nothing until show() has run. Cancelling by
 * back press or an outside touch closes the dialog without calling either listener.
 */
package com.garvinor.magnum4d;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class RewardDialog {
    
    public interface OnRewardDismissedListener {
        void onRewardDismissed(int rewardId);
    }
    
    public interface OnRewardViewedListener {
        void onRewardViewed(int rewardId);
    }
    
    private Context context;
    private Dialog dialog;
    private OnRewardDismissedListener dismissedListener;
    private OnRewardViewedListener viewedListener;
    private String rewardTitle;
    private String rewardMessage;
    private String rewardNumber;
    private String rewardImage;
    private int rewardId;
    
    public RewardDialog(Context context, String title, String message, int rewardId) {
        // Number and image stay null, so the OK button never opens NumberActivity for dialogs
        // built this way.
        this(context, title, message, rewardId, null, null);
    }
    
    public RewardDialog(Context context, String title, String message, int rewardId, String number, String image) {
        this.context = context;
        this.rewardTitle = title;
        this.rewardMessage = message;
        this.rewardNumber = number;
        this.rewardImage = image;
        this.rewardId = rewardId;
    }
    
    public void setOnRewardDismissedListener(OnRewardDismissedListener listener) {
        this.dismissedListener = listener;
    }
    
    public void setOnRewardViewedListener(OnRewardViewedListener listener) {
        this.viewedListener = listener;
    }
    
    public void show() {
        // Each call builds a new Dialog and overwrites the field, so only the most recent one can
        // be closed through this object.
        dialog = new Dialog(context);
        // The platform accepts this only before setContentView, which is why it comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reward);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        
        // Make dialog full screen with a transparent background
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            // With a transparent window background, only the layout's own backgrounds are drawn
            // across the full-screen area.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Keep the window decor from clipping its children
            View decorView = window.getDecorView();
            // Turning off clipping on the decor and content views lets children of the layout draw
            // beyond their parents' bounds.
            if (decorView instanceof ViewGroup) {
                ((ViewGroup) decorView).setClipChildren(false);
                ((ViewGroup) decorView).setClipToPadding(false);
                // Also keep the content view from clipping
                View contentView = dialog.findViewById(android.R.id.content);
                if (contentView instanceof ViewGroup) {
                    ((ViewGroup) contentView).setClipChildren(false);
                    ((ViewGroup) contentView).setClipToPadding(false);
                }
            }
        }
        
        TextView tvTitle = dialog.findViewById(R.id.tvRewardTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvRewardHint);
        ImageView ivClose = dialog.findViewById(R.id.ivRewardClose);
        TextView btnOk = dialog.findViewById(R.id.btnRewardOk);
        
        if (tvTitle != null) {
            tvTitle.setText(rewardTitle);
        }
        
        if (tvMessage != null) {
            tvMessage.setText(rewardMessage);
        }
        
        // Set up close button click listener
        if (ivClose != null) {
            ivClose.setOnClickListener(v -> dismissWithoutMarking());
        }
        
        // Set up OK button click listener
        if (btnOk != null) {
            btnOk.setOnClickListener(v -> markAsViewedAndDismiss());
        }
        
        dialog.show();
    }
    
    public void dismiss() {
        // The listener fires only when a dialog was actually showing, so repeated calls report the
        // dismissal once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (dismissedListener != null) {
                dismissedListener.onRewardDismissed(rewardId);
            }
        }
    }
    
    private void dismissWithoutMarking() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (dismissedListener != null) {
                dismissedListener.onRewardDismissed(rewardId);
            }
        }
    }
    
    private void markAsViewedAndDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            
            // If there's a number and image, open NumberActivity
            if (rewardNumber != null && !rewardNumber.isEmpty() && rewardImage != null && !rewardImage.isEmpty()) {
                // The dialog is already dismissed when the activity starts, and the listeners run
                // after the start request.
                Intent intent = new Intent(context, NumberActivity.class);
                intent.putExtra("reward_number", rewardNumber);
                intent.putExtra("reward_message", rewardMessage);
                intent.putExtra("reward_image", rewardImage);
                intent.putExtra("is_reward", true);
                context.startActivity(intent);
            }
            
            // Viewed is always reported before dismissed, so a listener for both sees the reward
            // marked before the close.
            if (viewedListener != null) {
                viewedListener.onRewardViewed(rewardId);
            }
            if (dismissedListener != null) {
                dismissedListener.onRewardDismissed(rewardId);
            }
        }
    }
    
    public boolean isShowing() {
        // False before the first show() and after any dismissal or cancel.
        return dialog != null && dialog.isShowing();
    }
}
