/*
 * Builds an ObjectAnimator that moves a PointF-valued property of a target through the points of a
 * Path.
 */
package app.keystore;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

class PathAnimatorFactory implements AnimatorFactory {
    PathAnimatorFactory() {
    }

    @Override
    public <T> ObjectAnimator createAnimator(T target, Property<T, PointF> property, Path path) {
        // The null TypeConverter means the property receives the PointF values sampled along the
        // path directly.
        return ObjectAnimator.ofObject(target, property, null, path);
    }
}
