package app.keystore;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

/**
 * Drives a PointF property along a Path using a single float fraction.
 */
final class PathProperty<T> extends Property<T, Float> {
  private final Property<T, PointF> baseProperty;
  private final PathMeasure pathMeasure;
  private final float pathLength;
  private final float[] position = new float[2];
  private final PointF point = new PointF();
  private float fraction;

  PathProperty(Property<T, PointF> baseProperty, Path path) {
    super(Float.class, baseProperty.getName());
    this.baseProperty = baseProperty;
    pathMeasure = new PathMeasure(path, false);
    // The length is measured once, over the first contour only, so later changes to the path are
    // not seen.
    pathLength = pathMeasure.getLength();
  }

  /**
   * A simple getter that returns the fraction of the distance along the path.
   *
   * @return a number between 0 and 1
   */
  @Override public final Float get(T object) {
    return this.fraction;
  }

  /**
   * A simple setter that takes the current fractional distance along the path.
   *
   * @param fraction a number between 0 and 1
   */
  @Override public final void set(T object, Float fraction) {
    this.fraction = fraction;
    // On a path 200 long, a fraction of 0.5 gives the point at distance 100. The same PointF is
    // reused on every call.
    pathMeasure.getPosTan(fraction * pathLength, position, null);
    point.x = position[0];
    point.y = position[1];
    baseProperty.set(object, point);
  }
}
