/*
 * Shows a short-lived status box by inflating a layout, adding it straight to the activity's decor
 * view and removing it after SHOW_TIME milliseconds. The box is found again by its outer container
 * id, and isShowing and dismiss both rely on that lookup. show calls dismiss first, so a new
 * status replaces the box already on screen. Every entry point casts the context to an Activity.
 */
package com.prinenor.trafficlaw.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinenor.trafficlaw.R;
import com.prinenor.trafficlaw.utils.SVProgressHUDAnimateUtil;

/**
 * Status box with an icon and a text, laid over the activity's content (its decor view); it goes
 * away by itself after a short time.
 */
public class SVProgressHUD {

    /**
     * Milliseconds a box stays on screen before it removes itself.
     */
    private static final long SHOW_TIME = 2000;

    /**
     * Gradient: a gradient mask that blocks the screen; GradientCancel: the same, and a tap on it
     * closes the box.
     */
    public enum SVProgressHUDMaskType {
        Gradient, GradientCancel
    }

    public static void showErrorWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, R.drawable.ic_svstatus_error, status, maskType);
    }

    public static void showSuccessWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, R.drawable.ic_svstatus_success, status, maskType);
    }

    public static boolean isShowing(Context context) {
        // Looks up the box by its root id in the decor view of the given activity.
        return decorView(context).findViewById(R.id.sv_outmost_container) != null;
    }

    public static void dismiss(Context context) {
        View hud = decorView(context).findViewById(R.id.sv_outmost_container);
        if (hud != null) {
            remove(hud);
        }
    }

    private static ViewGroup decorView(Context context) {
        // The context must be an Activity; any other Context fails this cast.
        return (ViewGroup) ((Activity) context).getWindow().getDecorView();
    }

    private static void show(Context context, int iconRes, String status, SVProgressHUDMaskType maskType) {
        // Removes any box still on screen, so the new status replaces it instead of stacking on
        // it.
        dismiss(context);
        // The decor view is passed as parent but the box is not attached, so the root's layout
        // params from the layout file are kept for the addView below.
        final View hud = LayoutInflater.from(context).inflate(R.layout.layout_svprogresshud, decorView(context), false);
        ((ImageView) hud.findViewById(R.id.ivBigLoading)).setImageResource(iconRes);
        ((TextView) hud.findViewById(R.id.tvMsg)).setText(status);
        // With Gradient the box ignores taps; GradientCancel lets a tap remove it early.
        if (maskType == SVProgressHUDMaskType.GradientCancel) {
            hud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(hud);
                }
            });
        }
        decorView(context).addView(hud);
        hud.startAnimation(AnimationUtils.loadAnimation(context,
                SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, true)));
        // If the box is already gone when this runs, remove sees no parent and does nothing.
        hud.postDelayed(new Runnable() {
            @Override
            public void run() {
                remove(hud);
            }
        }, SHOW_TIME);
    }

    /**
     * Removes the box at once; the out animation still plays while it leaves.
     */
    private static void remove(View hud) {
        // A null parent means the box was already removed, so a repeated call does nothing.
        ViewGroup parent = (ViewGroup) hud.getParent();
        if (parent != null) {
            hud.startAnimation(AnimationUtils.loadAnimation(hud.getContext(),
                    SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, false)));
            parent.removeView(hud);
        }
    }
}
