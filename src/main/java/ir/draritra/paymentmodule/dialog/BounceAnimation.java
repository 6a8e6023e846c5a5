/*
 * Builds a 300 ms animator that squeezes a view to 95% scale, overshoots to 102.5%, then settles
 * at full size, scaling both axes in step; the caller must start it.
 */
package ir.draritra.paymentmodule.dialog;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public final class BounceAnimation {

    public static ObjectAnimator createBounceAnimator(View view) {
        Keyframe k1 = Keyframe.ofFloat(0.0f, 1.0f);
        // Keyframe fractions are shares of the duration, so the dip lands near 82 ms (0.275 × 300)
        // and the overshoot near 207 ms (0.69 × 300).
        Keyframe k2 = Keyframe.ofFloat(0.275f, 0.95f);
        Keyframe k3 = Keyframe.ofFloat(0.69f, 1.025f);
        Keyframe k4 = Keyframe.ofFloat(1.0f, 1.0f);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", k1, k2, k3, k4);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", k1, k2, k3, k4);

        ObjectAnimator bounceAnim = ObjectAnimator
                .ofPropertyValuesHolder(view, scaleX, scaleY)
                .setDuration(300);
        return bounceAnim;

    }


}
