/*
 * Declares a factory for ObjectAnimators that move a target's PointF property along a Path.
 */
package app.keystore;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

interface AnimatorFactory {
    <T> ObjectAnimator createAnimator(T target, Property<T, PointF> property, Path path);
}
