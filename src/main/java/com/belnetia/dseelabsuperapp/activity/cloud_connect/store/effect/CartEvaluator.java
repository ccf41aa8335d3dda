/*
 * Maps an animation fraction to a point whose x moves linearly from start to end and whose y moves
 * with the square of the fraction, which curves the path.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store.effect;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class CartEvaluator implements TypeEvaluator<PointF> {

    private PointF mControlPoint;
    private PointF pointCur;

    public CartEvaluator(PointF mControlPoint) {
        this.mControlPoint = mControlPoint;
        this.pointCur = new PointF();
    }

    @Override
    public PointF evaluate(float value, PointF start, PointF end) {
        PointF point = new PointF();
        point.x = start.x + value * (end.x - start.x);
        // The offset applies at every fraction, even at the end: value 0.5 with start.y 100 and
        // end.y 500 gives 100 + 0.25*400 - 50 = 150, and value 1 gives 450.
        point.y = start.y + value * value * (end.y - start.y) - 50; // 整体向上偏移50
        return point;
    }
}
