/*
 * Models one quadratic Bézier segment from (x0, y0) through control point (x1, y1) to (x2, y2),
 * and maps a distance along it to a point and a heading. The constructor either treats collinear
 * points as a straight line or precomputes the squared-speed coefficients that give the length in
 * closed form. pointAt then inverts arc length with Newton steps, using arcLength for the value
 * and speedAt for the slope.
 */
package app.game;

public class CurvePath {
    private int x0;
    private int y0;
    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private int coefX;
    private int dirX;
    private int coefY;
    private int dirY;
    private float quadA;
    private float quadB;
    private float quadC;
    private boolean straight;
    private float startAngle;
    public final float length;

    public CurvePath(int x0, int y0, int x1, int y1, int x2, int y2) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        // The integer cross product of the two legs from the control point is zero exactly when
        // the three points are collinear. In that case the length is the straight distance and the
        // heading is fixed.
        if (Math.abs((x0 - x1) * (y2 - y1) - (x2 - x1) * (y0 - y1)) < 0.01F) {
            this.straight = true;
            int dx = x2 - x0;
            int dy = y2 - y0;
            this.length = (float)Math.sqrt(dx * dx + dy * dy);
            this.startAngle = (float)Math.atan2(dy, dx);
        } else {
            this.straight = false;
            // Since B(t) = P0 + t·dir + t²·coef, the derivative is dir + 2t·coef. A non-collinear
            // curve always has a non-zero coef, so quadA is positive here.
            this.coefX = x0 - 2 * x1 + x2;
            this.coefY = y0 - 2 * y1 + y2;
            this.dirX = 2 * x1 - 2 * x0;
            this.dirY = 2 * y1 - 2 * y0;
            // quadA, quadB and quadC are the coefficients of the squared speed |B'(t)|² = quadA·t²
            // + quadB·t + quadC.
            this.quadA = 4 * (this.coefX * this.coefX + this.coefY * this.coefY);
            this.quadB = 4 * (this.coefX * this.dirX + this.coefY * this.dirY);
            this.quadC = this.dirX * this.dirX + this.dirY * this.dirY;
            this.length = (float)this.arcLength(1.0);
        }
    }

    // Closed-form arc length of the quadratic curve from 0 to t.
    private double arcLength(double t) {
        // The formula divides by quadA^1.5, so it relies on quadA > 0. That holds only on the
        // curved branch.
        double sqrtAtT = Math.sqrt(this.quadC + (this.quadB + this.quadA * t) * t);
        double numerator = (2.0F * this.quadA * t * sqrtAtT
                + this.quadB * (sqrtAtT - Math.sqrt(this.quadC)))
                * (Math.sqrt(this.quadA) * 2.0);
        double rightTerm = Math.log(this.quadB + Math.sqrt(this.quadA) * 2.0 * Math.sqrt(this.quadC))
                - Math.log(this.quadB + 2.0F * this.quadA * t
                + sqrtAtT * (Math.sqrt(this.quadA) * 2.0));
        numerator += rightTerm * (this.quadB * this.quadB - 4.0F * this.quadA * this.quadC);
        return numerator / (8.0 * Math.pow(this.quadA, 1.5));
    }

    private double speedAt(double t) {
        // This is the derivative of arcLength, used as the slope in each Newton step.
        return Math.sqrt(this.quadA * t * t + this.quadB * t + this.quadC);
    }

    // Newton iteration for the curve parameter at the given arc length.
    private double findParameter(double t, double targetLength) {
        // Each step subtracts the length error divided by the speed. The loop runs until the step
        // changes t by less than 1e-6.
        while (true) {
            double next = t - (this.arcLength(t) - targetLength) / this.speedAt(t);
            if (Math.abs(t - next) < 1.0E-6) {
                return next;
            }
            t = next;
        }
    }

    public void pointAt(float length, float[] out) {
        if (this.straight) {
            // The straight case interpolates linearly by the fraction length / this.length; for
            // example, 50 of 200 lands a quarter of the way.
            out[0] = this.x0 + (this.x2 - this.x0) * length / this.length;
            out[1] = this.y0 + (this.y2 - this.y0) * length / this.length;
            out[2] = this.startAngle;
        } else {
            // The initial guess treats distance as proportional to t; for example, 50 of a 200
            // length starts Newton at t = 0.25.
            double t = this.findParameter(length / this.length, length);
            double px = (1.0F - t) * (1.0F - t) * this.x0
                    + 2.0 * (1.0F - t) * t * this.x1
                    + t * t * this.x2;
            double py = (1.0F - t) * (1.0F - t) * this.y0
                    + 2.0 * (1.0F - t) * t * this.y1
                    + t * t * this.y2;
            out[0] = (float)px;
            out[1] = (float)py;
            // The difference between the two lerped points along the legs is proportional to
            // B'(t). atan2 of it gives the heading in radians.
            double dx = (this.x1 + (this.x2 - this.x1) * t) - (this.x0 + (this.x1 - this.x0) * t);
            double dy = (t * (this.y2 - this.y1) + this.y1) - (this.y0 + (this.y1 - this.y0) * t);
            out[2] = (float)Math.atan2(dy, dx);
        }
    }
}
