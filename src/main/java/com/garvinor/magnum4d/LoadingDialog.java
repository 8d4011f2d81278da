package com.garvinor.magnum4d;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Full-screen, transparent loading overlay that cannot be cancelled by the user. Its card fades in
 * on create and fades out before dismissal.
 */
public class LoadingDialog extends Dialog {
    
    private TextView tvMessage;
    private TextView tvSubtitle;
    private View loadingCard;
    private Context context;
    private String message;
    private String subtitle;
    // Closes the dialog once the fade-out has had its time: timed, as an animation never ends
    // once the window is no longer drawn. A window already removed with its destroyed host is
    // left alone. Qualified super call reaches Dialog.dismiss() instead of re-entering this
    // class's override and looping the fade-out.
    private final Runnable dismissAfterFade = () -> {
        if (loadingCard.isAttachedToWindow()) {
            LoadingDialog.super.dismiss();
        }
    };
    
    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        this.message = "Loading...";
        this.subtitle = "Please wait while we process your request";
    }
    
    public LoadingDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        this.subtitle = "Please wait while we process your request";
    }
    
    public LoadingDialog(Context context, String message, String subtitle) {
        super(context);
        this.context = context;
        this.message = message;
        this.subtitle = subtitle;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Set content view
        setContentView(R.layout.custom_loading);
        
        // Set window properties
        Window window = getWindow();
        if (window != null) {
            // A transparent background leaves only the layout's card visible over the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 
                           ViewGroup.LayoutParams.MATCH_PARENT);
            
            // Don't take key input focus
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        
        // Initialize views
        tvMessage = findViewById(R.id.loadingMessage);
        tvSubtitle = findViewById(R.id.loadingSubtitle);
        loadingCard = findViewById(R.id.loadingCard);
        
        // Set initial message and subtitle
        if (tvMessage != null) {
            // The views are null-checked, so a layout without these ids leaves the texts unset
            // instead of throwing.
            tvMessage.setText(message);
        }
        if (tvSubtitle != null) {
            tvSubtitle.setText(subtitle);
        }
        
        // Prevent dismissing by tapping outside or back button
        setCanceledOnTouchOutside(false);
        // With both disabled, the dialog closes only through dismiss().
        setCancelable(false);
        
        // Add entrance animation
        addEntranceAnimation();
    }
    
    private void addEntranceAnimation() {
        if (loadingCard != null) {
            // Fade in animation
            Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            // The fade-in is forced to 300 ms, whatever the platform default is.
            fadeIn.setDuration(300);
            loadingCard.startAnimation(fadeIn);
        }
    }
    
    /**
     * Update the loading message
     * @param message New message to display
     */
    public void setMessage(String message) {
        // Stored even when not showing, so a later onCreate shows the latest text. The view is
        // updated only while the dialog is showing.
        this.message = message;
        if (tvMessage != null && isShowing()) {
            tvMessage.setText(message);
        }
    }
    
    /**
     * Update the loading subtitle
     * @param subtitle New subtitle to display
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if (tvSubtitle != null && isShowing()) {
            tvSubtitle.setText(subtitle);
        }
    }
    
    /**
     * A dismissal still pending from a fade-out is called off, so it can't close the dialog
     * shown again.
     */
    @Override
    public void show() {
        if (loadingCard != null) {
            loadingCard.removeCallbacks(dismissAfterFade);
            loadingCard.clearAnimation();
        }
        super.show();
    }
    
    /**
     * The real dismissal is deferred for a 200 ms fade-out. Before onCreate the card is null, and
     * while the host is stopping or destroyed the window is not visible, so the dialog closes
     * immediately.
     */
    @Override
    public void dismiss() {
        // Add fade out animation before dismissing
        if (loadingCard != null && loadingCard.getWindowVisibility() == View.VISIBLE) {
            Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            fadeOut.setDuration(200);
            loadingCard.startAnimation(fadeOut);
            loadingCard.postDelayed(dismissAfterFade, 200);
        } else {
            super.dismiss();
        }
    }
}
