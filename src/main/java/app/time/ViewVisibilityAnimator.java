/*
 * Shows and hides a view with animation sets built from AnimationEffect values, and can keep a
 * second view in step. Effects are added once per set through addShowEffects and addHideEffects.
 * show, hide and toggle then run the matching set, but refuse while an animation runs or when the
 * view is already in the target state. The view's real visibility changes at the start of a show
 * and at the end of a hide. The optional listener and a per-call callback are told when each
 * animation starts and ends.
 */
package app.time;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class ViewVisibilityAnimator {

    /**
     * Both sets are created with a shared interpolator and stay empty until effects are added.
     */
    private AnimationSet showAnimationSet, hideAnimationSet;

    /**
     * secondaryView changes visibility at once, without animation, and clicking it hides view.
     */
    public View view, secondaryView;

    /**
     * duration is read only when effects are added, so set it before addShowEffects or
     * addHideEffects. hiddenVisibility is the state a hide ends in, GONE by default.
     */
    public int duration = 600, hiddenVisibility = View.GONE;
    private AnimationListener listener;
    /**
     * Blocks new show or hide calls. It is set when a hide is started or a show draws its first
     * frame, and cleared when either ends.
     */
    public boolean animating = false;

    private void bindView(View view) {
        this.view = view;
        this.showAnimationSet = new AnimationSet(true);
        this.hideAnimationSet = new AnimationSet(true);
    }

    /**
     * Adds one animation per effect, in order, then gives the whole set a single duration. A set
     * that already holds animations is left unchanged, so only the first call per set has any
     * effect.
     */
    private void addAnimations(AnimationSet animations, int duration, AnimationEffect[] animationEffects) {
        if (!animations.getAnimations().isEmpty()) { // Already assigned
            return;
        }

        for (int index = 0; index < animationEffects.length; ++index) {
            final AnimationEffect animationEffect = animationEffects[index];
            Animation animation = null;

            switch (animationEffect) {
                case FADE_IN:
                    animation = new AlphaAnimation(0.0f, 1.0f);
                    break;
                case FADE_OUT:
                    animation = new AlphaAnimation(1.0f, 0.0f);
                    break;
                // The translate arguments are fromX, toX, fromY and toY, each a fraction of the
                // view's own size. This effect ends one full height above the view's place.
                case SLIDE_IDE_TO_TOP:
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.0f);
                    break;
                case SLIDE_IDE_TO_BOTTOM:
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            1.0f);
                    break;
                // Horizontal moves change only X: -1.0 means one full width to the left.
                case SLIDE_IDE_TO_LEFT:
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
                    break;
                case SLIDE_IDE_TO_RIGHT:
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
                    break;
                // The *_TO_IDE cases mirror the ones above: they start one size away and end at
                // the view's place.
                case SLIDE_TOP_TO_IDE:
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
                    break;
                case SLIDE_BOTTOM_TO_IDE:
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
                    break;
                case SLIDE_LEFT_TO_IDE:
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            -1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
                    break;
                case SLIDE_RIGHT_TO_IDE:
                    animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
                    break;
            }

            if (animation != null) {
                animations.addAnimation(animation);
            }
        }

        // AnimationSet.setDuration passes the value to every child animation.
        animations.setDuration(duration);
    }

    private void onViewClicked(View view) {
        this.hide();
    }

    public boolean hide() {
        return this.hideWithCallback(null);
    }

    /**
     * Returns false and does nothing when the view already has hiddenVisibility or an animation is
     * running. The listener is attached after startAnimation and still sees the start, because the
     * set begins on the view's next draw. Each call replaces the set's listener, so only the
     * latest callback is notified.
     */
    public boolean hideWithCallback(final AnimationCallback animationCallback) {
        if (this.view.getVisibility() == this.hiddenVisibility || this.animating) {
            return false;
        }

        if (this.secondaryView != null) {
            this.secondaryView.setVisibility(this.hiddenVisibility);
        }

        this.view.clearAnimation();
        this.view.startAnimation(this.hideAnimationSet);
        // Set here rather than in onAnimationStart, so a second call made before the first frame
        // is refused.
        this.animating = true;
        this.hideAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animationCallback != null) {
                    animationCallback.onStart();
                }
                if (listener != null) {
                    listener.onHideStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Alpha and translate only change how the view is drawn, so its real visibility is
                // set here once the motion ends.
                ViewVisibilityAnimator.this.view.setVisibility(ViewVisibilityAnimator.this.hiddenVisibility);
                ViewVisibilityAnimator.this.view.clearAnimation();
                ViewVisibilityAnimator.this.animating = false;
                if (animationCallback != null) {
                    animationCallback.onEnd();
                }
                if (listener != null) {
                    listener.onHideEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return true;
    }

    public ViewVisibilityAnimator addHideEffects(AnimationEffect... animationEffects) {
        this.addAnimations(this.hideAnimationSet, this.duration, animationEffects);

        return this;
    }

    public ViewVisibilityAnimator addShowEffects(AnimationEffect... animationEffects) {
        this.addAnimations(this.showAnimationSet, this.duration, animationEffects);

        return this;
    }

    public void setListener(AnimationListener animationListener) {
        this.listener = animationListener;
    }

    public boolean show() {
        return this.showWithCallback(null);
    }

    /**
     * Refuses only when the view is VISIBLE, not whenever it differs from hiddenVisibility, and
     * also refuses while an animation runs.
     */
    public boolean showWithCallback(final AnimationCallback animationCallback) {
        if (this.view.getVisibility() == View.VISIBLE || this.animating) {
            return false;
        }

        if (this.secondaryView != null) {
            this.secondaryView.setVisibility(View.VISIBLE);
        }

        // A view that is GONE or INVISIBLE is not drawn, so it is made visible first; otherwise
        // the set would never start.
        this.view.setVisibility(View.VISIBLE);
        this.view.clearAnimation();
        this.view.startAnimation(this.showAnimationSet);
        this.showAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ViewVisibilityAnimator.this.view.setVisibility(View.VISIBLE);
                // Unlike hide, animating turns on only at the first frame. Until then, the VISIBLE
                // check above already refuses a repeated show.
                ViewVisibilityAnimator.this.animating = true;
                if (animationCallback != null) {
                    animationCallback.onStart();
                }
                if (listener != null) {
                    listener.onShowStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewVisibilityAnimator.this.view.clearAnimation();
                ViewVisibilityAnimator.this.animating = false;
                if (animationCallback != null) {
                    animationCallback.onEnd();
                }
                if (listener != null) {
                    listener.onShowEnd();
                }
            }
        });

        return true;
    }

    /**
     * Clears a stuck animating flag before showing, but still does nothing if the view is already
     * VISIBLE.
     */
    public void resetAndShow() {
        this.animating = false;
        this.show();
    }

    /**
     * Any state other than hiddenVisibility counts as shown. With GONE as hiddenVisibility, an
     * INVISIBLE view goes through a hide and ends GONE.
     */
    public void toggle() {
        if (this.view.getVisibility() == this.hiddenVisibility) {
            this.show();
        } else {
            this.hide();
        }
    }

    public ViewVisibilityAnimator(View view) {
        this.bindView(view);
    }

    /**
     * secondaryView must be non-null because its click listener is set here; each click calls
     * hide.
     */
    public ViewVisibilityAnimator(View view, View secondaryView) {
        this.bindView(view);

        this.secondaryView = secondaryView;
        this.secondaryView.setOnClickListener(view1 -> ViewVisibilityAnimator.this.onViewClicked(view1));
    }

    public enum AnimationEffect {
        FADE_IN, FADE_OUT,
        SLIDE_IDE_TO_TOP, SLIDE_IDE_TO_BOTTOM, SLIDE_IDE_TO_LEFT, SLIDE_IDE_TO_RIGHT,
        SLIDE_TOP_TO_IDE, SLIDE_BOTTOM_TO_IDE, SLIDE_LEFT_TO_IDE, SLIDE_RIGHT_TO_IDE
    }

    /**
     * Passed to a single show or hide call, and notified before the listener.
     */
    public interface AnimationCallback {

        void onEnd();

        void onStart();
    }

    /**
     * Long-lived observer set through setListener and told about both directions.
     */
    public interface AnimationListener {
        void onHideEnd();

        void onHideStart();

        void onShowEnd();

        void onShowStart();
    }
}
