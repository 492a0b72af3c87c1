/*
 * Animates three dots in a staggered pulse to show that someone is typing, and restarts the pulse
 * until it is cancelled. bind builds a fresh AnimatorSet each time, stopping any one still running
 * first. release and stopAnimations cancel it and reset the dots to their normal scale. These
 * methods share the animatorSet field, and stopAnimations needs it to be non-null.
 */
package app.chat.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import app.chat.Chat;
import app.chat.ChatMessage2;
import app.chat2.IdRes;
import app.chat2.StringRes;
import app.helpers.ThemeUtils;

/**
 * {@link TypingIndicatorHolder} implements a holder for the typing indicator
 */
public class TypingIndicatorHolder extends MessageViewHolder {

    public View dot1, dot2, dot3;
    public TextView label;
    public AnimatorSet animatorSet;

    public TypingIndicatorHolder(View itemView, boolean outgoing) {
        super(itemView, outgoing);
        dot1 = itemView.findViewById(IdRes.typingDot1);
        dot2 = itemView.findViewById(IdRes.typingDot2);
        dot3 = itemView.findViewById(IdRes.typingDot3);
        // One drawable instance is set as the background of all three dots.
        GradientDrawable drawable = ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getThemeColor(dot1.getContext(), android.R.attr.textColorTertiary));
        dot1.setBackground(drawable);
        dot2.setBackground(drawable);
        dot3.setBackground(drawable);
        // The label is looked up and filled only when getThemeInt returns 1; otherwise the field
        // stays null.
        if (ThemeUtils.getThemeInt(dot1.getContext()) == 1) {
            label = itemView.findViewById(IdRes.typingText);
            String text = label.getContext().getResources().getString(StringRes.typingLabel);
            // The first character is upper-cased, so a label such as "typing" becomes "Typing".
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
            label.setText(text);
        }
    }

    @Override
    public void bind(Chat chat, ChatMessage2 chatMessage2, boolean isLatest) {
        super.bind(chat, chatMessage2, isLatest);

        if (animatorSet != null && animatorSet.isRunning()) {
            stopAnimations();
        }
        // Each dot scales from 1 to 1.6 and back on both axes, through View's scaleX and scaleY
        // properties.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(dot1, "scaleX", 1.0f, 1.6f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(dot1, "scaleY", 1.0f, 1.6f, 1.0f);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(scaleX, scaleY);
        scaleX = ObjectAnimator.ofFloat(dot2, "scaleX", 1.0f, 1.6f, 1.0f);
        scaleY = ObjectAnimator.ofFloat(dot2, "scaleY", 1.0f, 1.6f, 1.0f);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(scaleX, scaleY);
        // With delays of 0, 250 and 500ms and the 500ms duration set on the whole set, dot 2
        // starts halfway through dot 1's pulse and dot 3 starts as dot 1 ends, so one round ends
        // at 1000ms.
        set2.setStartDelay(250);
        scaleX = ObjectAnimator.ofFloat(dot3, "scaleX", 1.0f, 1.6f, 1.0f);
        scaleY = ObjectAnimator.ofFloat(dot3, "scaleY", 1.0f, 1.6f, 1.0f);
        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(scaleX, scaleY);
        set3.setStartDelay(500);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(set1, set2, set3);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(500);
        // Starting the set again from onAnimationEnd makes the pulse loop. cancel() calls
        // onAnimationCancel before onAnimationEnd, which is why the flag is already set when the
        // end arrives.
        animatorSet.addListener(new Animator.AnimatorListener() {
            // set once this set is cancelled so that it is not restarted on end
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void release() {
        if (animatorSet != null) {
            stopAnimations();
        }
    }

    public void stopAnimations() {
        animatorSet.cancel();
        // cancel() leaves the dots at whatever scale they had reached, so each is set back to 1.
        dot1.setScaleX(1.0f);
        dot1.setScaleY(1.0f);
        dot2.setScaleX(1.0f);
        dot2.setScaleY(1.0f);
        dot3.setScaleX(1.0f);
        dot3.setScaleY(1.0f);
    }

}
