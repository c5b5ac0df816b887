/*
 * Static helpers for numbers and plane geometry: root finders for quadratics and cubics,
 * intersections and projections with lines, circles and general conics, conic classification and
 * fitting, and a few name, time and random utilities. Most geometry uses Vector3 either as a line
 * x·X + y·Y = z (with a unit normal where getHesseEqFromPtAndDir builds it) or as a circle with
 * center (x, y) and radius z, and six-element arrays as conic coefficients a, b, c, d, e, f. The
 * intersection routines reduce to solveQuadraticEquation or solveCubicEquation, whose arrays carry
 * the root count at index 0. They return points as (x, y, flag) triples, with flag 1.0 for each
 * point found. intersectConics chains the cubic solver, getConicParamsFromCoeff and
 * intersectLineAndConic; the only shared state is the static random generator.
 */
package branotec;

import java.util.Calendar;
import java.util.Random;

public final class MyMath
{
    /**
     * Absolute tolerance used throughout to treat determinants, lengths and coefficients as zero;
     * most tests compare magnitudes against it with strict inequalities.
     */
    public static final double epsilon = 1e-12;
    /**
     * Segment length below which distPt2ShortLn measures to the first endpoint instead of dividing
     * by the length.
     */
    public static final double distEpsilon = 1e-6;
    public static final double angleEpsilon = 0.000174533;
    public static final double paramEpsilon = 1e-6;
    /**
     * Used by tooMuchBending as 1 - cos, so a turn whose cosine drops below 0.99 counts as too
     * much bending.
     */
    public static final double maxBending = 0.01;
    public static final double maxGradient = 1000.0;
    public static final double sqrt2 = Math.sqrt(2.0);
    public static final double twoPI = 2.0 * Math.PI;
    /**
     * Degrees per radian, derived from twoPI so that rad2deg and deg2rad are inverses up to
     * rounding; π radians map to 180.
     */
    public static final double degPerRad = 360.0 / twoPI;
    
    /**
     * Euclid's algorithm on non-negative ints. Example: gcd(12, 18) swaps to a = 18, b = 12, then
     * the remainders give 6.
     */
    public static int gcd(int a, int b)
    {
        int r;
        if(b > a)
        {
            r = a;
            a = b;
            b = r;
        }
        // The loop is skipped when b is already 0, so gcd(n, 0) returns n and gcd(0, 0) returns 0.
        while(b > 0)
        {
            r = a % b;
            a = b;
            b = r;
        }
        return a;
    }  

    public static double sqr(double x)
    {
        return x * x;
    }

    /**
     * Inverse of ui2gt on (-1, 1): it solves t = p / (1 - p²), i.e. t·p² + p - t = 0, for the root
     * inside the interval. Example: t = 0.6667 gives z = -0.75, w = 1.25 and the result 0.5, and
     * ui2gt(0.5) = 0.5 / 0.75 = 0.6667.
     */
    public static double gt2ui(double t)
    {
        double res, z, w;

        // Near zero both maps agree to first order (p ≈ t), and this branch avoids dividing by a
        // tiny t.
        if(Math.abs(t) < 0.000001)
        {
            res = t;
        }
        else
        {
            z = -0.5 / t;
            w = Math.sqrt(sqr(z) + 1.0);
            // The sign of t selects the root with |p| < 1; the other root of the quadratic lies
            // outside the interval.
            if(t > 0.0)
                res = z + w;
            else
                res = z - w;
        }
        return res;
    } 
    
    /**
     * Maps p in (-1, 1) onto the whole real line, growing without bound as p approaches ±1.
     */
    public static double ui2gt(double p)
    {
        double res;

        try
        {
            res = p / (1.0 - sqr(p));
        }
        catch(ArithmeticException e)
        {
            if(p > 0.5)
                res = Double.POSITIVE_INFINITY;
            else
                res = Double.NEGATIVE_INFINITY;
        }
        return res;
    }

    /**
     * Direction angle of (vx, vy) in [0, 2π). atan2 yields (-π, π], and negative values are
     * shifted up one turn. Example: (0, -1) gives -π/2 + 2π = 3π/2.
     */
    public static double mvArg(double vx, double vy)
    {
        double pa;
        pa = Math.atan2(vy, vx);
        if (pa < 0.0)
            pa += MyMath.twoPI;
        return pa;
    }   

    /**
     * Angle from b to a, wrapped to [-π, π] and positive when a lies counterclockwise of b.
     * Example: a = (1, 0), b = (0, -1) gives 0 - 3π/2, which wraps to π/2.
     */
    public static double signedAngle(double ax, double ay, double bx, double by)
    {
        double res;

        res = mvArg(ax, ay) - mvArg(bx, by);
        if (res > Math.PI)
            res -= MyMath.twoPI;
        else if ( res < -Math.PI)
            res += MyMath.twoPI;
        return res;
    }


    public static double rad2deg(double radAngle)
    {
        return radAngle * MyMath.degPerRad;
    }

    public static double deg2rad(double degAngle)
    {
        return degAngle / MyMath.degPerRad;
    }

    /**
     * Computes asin as atan(x / √(1 - x²)). Inputs within 1e-6 of ±1, or beyond, skip the
     * vanishing square root and return ±π/2 directly.
     */
    public static double arcsin(double x)
    {
        if(Math.abs(x) < 0.999999)
            return Math.atan(x / Math.sqrt(1.0 - sqr(x)));
        if(x > 0.0)
            return Math.PI / 2.0;
        return -Math.PI / 2.0;
    } 

    /**
     * π/2 minus the arcsin formula; inputs at or beyond the ±0.999999 band return 0 or π instead.
     */
    public static double arccos(double x)
    {
        if(Math.abs(x) < 0.999999)
            return Math.PI / 2.0 - Math.atan(x / Math.sqrt(1.0 - sqr(x)));
        if(x > 0.0)
            return 0.0;
        return Math.PI;
    }

    /**
     * Returns a divisor for normalizing a coefficient triple. This is the Euclidean length of
     * (|x|, |y|, |z|), or, when all three lie within dd of integers, their greatest common
     * divisor, so integer coefficients stay integer after division. Components below epsilon count
     * as zero, and a dd below epsilon is raised to epsilon. Example: (-16, 0, -32) sorts to 32,
     * 16, 0, all integers, so the result is gcd(32, 16) = 16 rather than the length 35.78.
     */
    public static double getNormingValue(double x, double y, double z , double dd)
    {
        double ex = x;
        double ey = y;
        double ez = z;
        double res;
        double edx, ep, eq;

        edx = dd;
        if (edx < epsilon)
            edx = epsilon;

        ex = Math.abs(ex);
        ey = Math.abs(ey);
        ez = Math.abs(ez);

        
        if(ex < epsilon)
            ex = 0.0;
        if(ey < epsilon)
            ey = 0.0;
        if(ez < epsilon)
            ez = 0.0;

        res = Math.sqrt(sqr(ex) + sqr(ey) + sqr(ez));

        if(res > epsilon)
        {
            // Three compare-and-swap steps sort the magnitudes so that ex ≥ ey ≥ ez, which puts
            // any zero components last for the gcd branch.
            if(ez > ey)
            {
                ep = ez;
                ez = ey;
                ey = ep;
            }

            if(ey > ex)
            {
                ep = ey;
                ey = ex;
                ex = ep;
            }

            if(ez > ey)
            {
                ep = ez;
                ez = ey;
                ey = ep;
            }

            if(isInteger(ex, edx) && isInteger(ey, edx) && isInteger(ez, edx))
            {
                // Only nonzero components enter the gcd; with a single nonzero integer the divisor
                // is that integer, rounded.
                if(ez > epsilon)
                {
                    eq = gcd((int)Math.rint(ex), (int)Math.rint(ey));
                    res = gcd((int)eq, (int)Math.rint(ez));
                }
                else if(ey > epsilon)
                {
                    res = gcd((int)Math.rint(ex), (int)Math.rint(ey));
                }
                else
                {
                    res = Math.rint(ex);
                }
            }
        }

        return res;
    }
    
    /**
     * p holds three points (x0, y0, x1, y1, x2, y2). The result's x is the parameter of the third
     * point along the segment from the first to the second, measured on the axis with the larger
     * extent. Example: (0, 0, 4, 2, 2, 1) uses dx = 4 and gives 2 / 4 = 0.5. Only x and the
     * validity are set, and the result is invalid only when |dy| ≥ |dx| and |dy| ≤ epsilon.
     */
    public static Vector3 getTV(double[] p)
    {
        double dx, dy, edx, edy;
        Vector3 res = new Vector3();
        res.setValid(true);

        dx = p[2] - p[0];
        dy = p[3] - p[1];

        edx = Math.abs(dx);
        edy = Math.abs(dy);

        // Dividing by the larger delta keeps the denominator away from zero whenever the segment
        // has any extent.
        if(edx > edy)
        {
            if(edx > epsilon)
            {
                res.x = (p[4] - p[0]) / dx;
            }
        }
        else
        {
            if(edy > epsilon)
            {
                res.x = (p[5] - p[1]) / dy;
            }
            else
            {
                res.setValid(false);
            }
        }
        return res;
    }   

    /**
     * Rotates a 2D vector counterclockwise by angle radians through initRotMat and mapPt. Example:
     * (1, 0) rotated by π/2 gives (0, 1).
     */
    public static double[] rotateVector2(double[] v2, double angle)
    {
        double[] res;
        double[][] mat;

        mat = MyMath.initRotMat(angle);
        res = MyMath.mapPt(mat, v2);
        return res;
    }

    /**
     * Fractional part carrying the sign of x. 2.25 gives 0.25, and -2.25 gives floor(2.25) - 2.25
     * = -0.25, where x - floor(x) would give 0.75.
     */
    public static double frac(double x)
    {
        double rx;
        boolean neg = (x < 0.0);
        x = Math.abs(x);
        rx = Math.floor(x);
        if (neg)
            return (rx - x);
        else
            return (x - rx);
    }    

    /**
     * Single generator shared by every call to random.
     */
    private static final Random randGen = new Random();
    
    /**
     * With n = 0, returns a uniform double in [0, 1). Otherwise returns a whole number drawn
     * uniformly from 0 to |n| - 1 as a double, so random(-6) and random(6) draw from the same
     * range.
     */
    public static double random(int n)
    {
        if (n==0)
            return randGen.nextDouble();
        n = Math.abs(n);
        return (randGen.nextInt(n));
    }
    
    /**
     * True when ix is closer than the tolerance to its nearest integer. The tolerance is |idx|, or
     * epsilon when |idx| does not exceed epsilon. Example: 2.9995 with idx 0.001 is 0.0005 from 3
     * and counts as an integer.
     */
    private static boolean isInteger(double ix, double idx)
    {
        double diff, adx;
        double dx = epsilon;

        adx = Math.abs(idx);
        if (adx > epsilon)
            dx = adx;
        diff = Math.abs(ix-double2int(ix));
        if (diff < dx)
            return true;
        return false;
    }     

    
    /**
     * Rounds with Math.rint before the cast, so halves go to the even neighbour (2.5 gives 2).
     */
    private static int double2int(double r)
    {
        return ((int) Math.rint(r));
    } 

    /**
     * Solves a·x² + b·x + c = 0. Index 0 holds the number of real roots (2, 1, 0, or -1 when the
     * coefficient vector is zero), and indices 1 and 2 hold the roots. The coefficients are first
     * scaled to unit length so that the epsilon tests are relative. Example: (1, -3, 2) scales to
     * about (0.267, -0.802, 0.535); the discriminant 0.0714 is positive, q = 0.535, and the roots
     * are q/a = 2 and c/q = 1.
     */
    public static double[] solveQuadraticEquation(double a, double b, double c)
    {
        double[] res = new double[3];
        double d, q;

        d = Math.sqrt(sqr(a) + sqr(b) + sqr(c));
        // A coefficient vector with length ≤ epsilon means all three are zero, and the else branch
        // reports -1.
        if(d > epsilon)
        {
            a /= d;
            b /= d;
            c /= d;
            if (Math.abs(a) > epsilon)
            {
                // Discriminant of the scaled equation. Values in (-epsilon, epsilon] are treated
                // as a double root, and lower values mean no real root.
                d = sqr(b) - 4.0 * a * c; 
                if(d > -epsilon)
                {
                    if(d > epsilon)
                    {
                        d = Math.sqrt(d);
                        // q = -(b + sign(b)·√D)/2 adds quantities of the same sign and so avoids
                        // cancellation. The second root then follows from the product of the
                        // roots, c/a, as c/q.
                        if(b > 0.0)
                            q =- 0.5 * (b + d);
                        else
                            q =- 0.5 * (b - d);
                        res[1] = q / a;
                        res[2] = c / q;
                        res[0] = 2.0;
                    }
                    else
                    {
                        res[1] = -b / (2.0 * a);
                        res[0] = 1.0;
                    }
                }
                else
                    res[0] = 0.0;
            }
            else
            {
                // With |a| ≤ epsilon the equation is treated as linear, b·x + c = 0.
                if(Math.abs(b) > epsilon)
                {
                    res[1] = -c / b;
                    res[0] = 1.0;
                }
                else
                {
                    if(Math.abs(c) > epsilon)
                        res[0] = 0.0;
                    else
                    {
                        res[0] = -1.0;
                    }
                }
            }

            // When c ≈ 0, x = 0 is an exact root, so the found root of smaller magnitude is
            // replaced by exactly 0 and no rounding residue remains. With a single root, that root
            // is set to 0.
            if(Math.abs(c) < epsilon && res[0] > 0.0)
            {
                long n = Math.round(res[0]);

                if(n == 1)
                    res[1] = 0.0;
                else
                    if(Math.abs(res[2]) > Math.abs(res[1]))
                        res[1] = 0.0;
                    else res[2] = 0.0;
            }
        }
        else
            res[0] = -1.0;
        return res;
    }    
    
    /**
     * Solves a·x³ + b·x² + c·x + d = 0. Index 0 holds the number of real roots found, and indices
     * 1 to 3 hold the roots. With |a| ≤ epsilon it delegates to solveQuadraticEquation(b, c, d),
     * which can also report -1. Otherwise the equation is made monic and solved in the
     * trigonometric form for three real roots or the Cardano form otherwise, with roots refined by
     * iterate.
     */
    public static double[] solveCubicEquation(double a, double b, double c, double d)
    {
        double[] res = new double[4];
        double[] qer;
        double v, q, q3, r, r2, _A, _B, w;
        int n = 0;

        res[0] = 0.0;
        res[1] = 0.0;
        res[2] = 0.0;
        res[3] = 0.0;

        if (Math.abs(a) > epsilon)
        {
            b /= a;
            c /= a;
            d /= a;
            // From here on, a, b and c are the coefficients of the monic x³ + a·x² + b·x + c,
            // which is the form iterate expects.
            a = b;
            b = c;
            c = d;   

            // q and r are the depressed-cubic quantities, and d = r² - q³ < 0 means three distinct
            // real roots.
            q = (sqr(a) - 3.0 * b) / 9.0;
            r = (2.0 * Math.pow(a,3.0) - 9.0 * a * b + 27.0 * c) /54.0;
            r2 = sqr(r);
            q3 = Math.pow(q, 3.0);
            d = r2 - q3;

            if (d < 0.0)
            {
                // Trigonometric roots: with θ = acos(r / q^1.5), the roots are -2√q·cos((θ +
                // 2πk)/3) - a/3. Example: x³ - 6x² + 11x - 6 gives q = 1/3, r = 0 and θ = π/2, so
                // the three lines yield 1, 3 and 2.
                w = Math.acos(r / Math.sqrt(q3));
                v = -2.0 * Math.sqrt(q);
                res[1] = iterate(a, b, c, v * Math.cos(w / 3.0) - a / 3.0);
                res[2] = iterate(a, b, c, v * Math.cos((w + MyMath.twoPI) / 3.0) - a/3.0);
                res[3] = iterate(a, b, c, v * Math.cos((w - MyMath.twoPI) / 3.0) - a/3.0);
                n = 3;
            }
            else
            {
                // Cardano: A = -sign(r)·(|r| + √d)^(1/3) and B = q/A give the real root A + B -
                // a/3. B is set to 0 when A vanishes, so there is no division by zero.
                _A = Math.pow(Math.abs(r) + Math.sqrt(d), 1.0 / 3.0);
                if (r > 0.0)
                    _A = -_A;
                if (Math.abs(_A) > epsilon)
                    _B = q / _A;
                else
                    _B = 0.0;
                res[1] = _A + _B - a / 3.0;
                // d clearly positive gives one real root. d ≈ 0 with r ≠ 0 gives a simple root
                // plus a double root at -(A + B)/2 - a/3, counted as two roots. d ≈ 0 with r ≈ 0
                // gives a triple root, counted once.
                if (Math.abs(d) > epsilon)
                {
                    res[1] = iterate(a, b, c, res[1]);
                    n = 1;
                }
                else if (Math.abs(r2) > epsilon)
                {
                    res[2] = -0.5 * (_A + _B) - a / 3.0;
                    // Only the simple root is refined by iterate; res[2] keeps its closed-form
                    // value.
                    res[1] = iterate(a, b, c, res[1]);
                    n = 2;
                 }
                else
                    n = 1;
            }

            // As in the quadratic solver, a monic constant c ≈ 0 makes x = 0 a root. The nested
            // comparisons replace the root of smallest magnitude among those found by exactly 0.
            if (Math.abs(c) < epsilon && n > 0)
            {
                switch (n)
                {
                   case 1: res[1] = 0.0;
                           break;
                   case 2: if (Math.abs(res[2]) > Math.abs(res[1]))
                               res[1] = 0.0;
                           else res[2] = 0.0;
                           break;
                   case 3: if (Math.abs(res[3]) > Math.abs(res[2]))
                           {
                               if (Math.abs(res[2]) > Math.abs(res[1]))
                                   res[1] = 0.0;
                               else res[2] = 0.0;
                           }
                           else
                           {
                               if (Math.abs(res[3]) > Math.abs(res[1]))
                                   res[1] = 0.0;
                               else res[3] = 0.0;
                           }
                }
            }
            res[0] = n;
        }
        else
        {
            qer = MyMath.solveQuadraticEquation(b, c, d);
            res[0] = qer[0];
            res[1] = qer[1];
            res[2] = qer[2];
        }
        return res;
    }    
    
    /**
     * Newton refinement of a root of x³ + a·x² + b·x + c, with the derivative 3x² + 2a·x + b
     * evaluated in Horner form. It runs at most 10 steps and stops once a step changes x by no
     * more than |x0|·1e-15. A derivative of magnitude ≤ epsilon ends the loop at once and leaves x
     * unchanged.
     */
    private static double iterate(double a, double b, double c, double x)
    {
        int i = 0;
        double xa, dx, cx;

        dx = Math.abs(x * 1.0E-15);

        do
        {
          xa = x;
          cx = (3.0 * xa + 2.0 * a) * xa + b;
          if (Math.abs(cx) > epsilon)
             x = xa - (((xa + a) * xa + b) * xa + c) / cx;
          else
             i = 10;
          i++;
        }
        while ((i < 10) && (Math.abs(x - xa) > dx));
        return x;
    }

    
    /**
     * Intersects two lines g.x·X + g.y·Y = g.z by Cramer's rule. z = 1 marks an intersection; z =
     * 0 marks parallel or coincident lines, and then x and y are left as constructed. Example: (1,
     * 0, 2) and (0, 1, 3), i.e. X = 2 and Y = 3, give det = 1 and the point (2, 3).
     */
    public static Vector3 intersectLines(Vector3 g1, Vector3 g2)
    {
        double det;
        Vector3 res = new Vector3();

        det = g1.x * g2.y - g2.x * g1.y;
        if(Math.abs(det) > epsilon)
        {
            res.x = (g2.y * g1.z - g1.y * g2.z) / det;
            res.y = (g1.x * g2.z - g2.x * g1.z) / det;
            res.z = 1.0;
        }
        else
            res.z = 0.0;

        return res;
    }

    /**
     * Intersects the infinite line through (x1, y1) and (x2, y2) with the one through (x3, y3) and
     * (x4, y4), and sets validity. Example: (0,0)-(2,2) and (0,2)-(2,0) give the denominator -8, s
     * = -4 / -8 = 0.5 and the point (1, 1).
     */
    public static Vector3 intersectLines(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
    {
        Vector3 res = new Vector3();
        double s;
        double x21, y21, x34, y34;

        x21 = x2 - x1;
        y21 = y2 - y1;
        x34 = x4 - x3;
        y34 = y4 - y3;


        // Cross product of the two direction vectors. safeSub turns a difference lost in rounding
        // into exactly 0, so nearly parallel lines are reported invalid.
        s = safeSub(x21 * y34, y21 * x34);

        if(Math.abs(s) > epsilon)
        {
            // s is the parameter along the second line: 0 at (x3, y3) and 1 at (x4, y4).
            s = (y21 * (x3 - x1) - x21 * (y3 - y1)) / s;

            res.x = x3 + s * x34;
            res.y = y3 + s * y34;
            res.setValid(true);
        }
        else
            res.setValid(false);

        return res;
    }
    
    
    /**
     * Clips the line line.x·X + line.y·Y = line.z against r = (xmin, ymin, xmax, ymax), with the
     * boundaries included. It returns two (x, y, flag) triples, where flag 1.0 marks a found point
     * and unused slots stay 0. The left and right sides are tested first, and the bottom and top
     * only while fewer than two points are known. Example: Y = 1, given as (0, 1, 1), on (0, 0, 2,
     * 2) hits x = 0 and x = 2 at y = 1 and skips the horizontal tests.
     */
    public static double[] intersectLineAndRectangle(Vector3 line, double[] r)
    {
        double xmin, ymin, xmax, ymax;
        double x, y;
        double[] res = new double[6];
        int found = 0;

        xmin = r[0];
        ymin = r[1];
        xmax = r[2];
        ymax = r[3];

        // The vertical sides need a solvable y, so lines with line.y near zero (vertical lines) go
        // straight to the horizontal sides.
        if(Math.abs(line.y) > epsilon)
        {
            x = xmin;
            y = (line.z - line.x * x) / line.y;

            if(y <= ymax && y >= ymin)
            {
                res[0] = x;
                res[1] = y;
                res[2] = 1.0;
                found++;
            }

            x = xmax;
            y = (line.z - line.x * x) / line.y;

            if(y <= ymax && y >= ymin)
            {
                // The first hit fills slot 0 and a later hit fills slot 1; found counts hits
                // across both passes.
                if(found == 0)
                {
                    res[0] = x;
                    res[1] = y;
                    res[2] = 1.0;
                }
                else
                {
                    res[3] = x;
                    res[4] = y;
                    res[5] = 1.0;
                }   
                found++;
            }
        }

        if(found < 2)
        {
            if(Math.abs(line.x) > epsilon)
            {
                y = ymin;
                x = (line.z - line.y * y) / line.x;

                if(x <= xmax && x >= xmin)
                {
                    if(found == 0)
                    {
                        res[0] = x;
                        res[1] = y;
                        res[2] = 1.0;
                    }
                    else
                    {
                        res[3] = x;
                        res[4] = y;
                        res[5] = 1.0;
                    }
                    found++;
                }

                y = ymax;
                x = (line.z - line.y * y) / line.x;

                if(x <= xmax && x >= xmin)
                {
                    if(found == 0)
                    {
                        res[0] = x;
                        res[1] = y;
                        res[2] = 1.0;
                    }
                    else
                    {
                        res[3] = x;
                        res[4] = y;
                        res[5] = 1.0;
                    }
                    found++;
                }
            }
        }
        return res;
    }
    
    /**
     * Intersects the line hl (hl.x·X + hl.y·Y = hl.z) with the circle c (center c.x, c.y, radius
     * c.z) and returns two (x, y, flag) triples. The coordinate with the larger normal component
     * is eliminated, which gives a quadratic whose leading coefficient hl.x² + hl.y² is taken as
     * 1. The normal must therefore have unit length, as from getChordalLineFromCircles or
     * getHesseEqFromPtAndDir. A null argument leaves both flags 0.
     */
    public static double[] intersectLineAndCircle(Vector3 hl, Vector3 c)
    {
        double p1, p2, m;
        long n;
        double[] res = new double[6];
        double[] qer;


        res[2] = 0.0;
        res[5] = 0.0;

        if (hl != null && c != null)
        {
            if (Math.abs(hl.x) >= Math.abs(hl.y))
            {
                // Quadratic in Y after substituting X = (hl.z - hl.y·Y)/hl.x and multiplying by
                // hl.x². Example: X = 0, i.e. (1, 0, 0), with the unit circle at the origin gives
                // p1 = 0 and m = -1, so Y² - 1 = 0 and the points (0, 1) and (0, -1).
                p1 = 2.0 * (hl.x * (hl.y * c.x - hl.x * c.y) - hl.y * hl.z);
                m = sqr(hl.x) * (sqr(c.x) + sqr(c.y) - sqr(c.z))
                                 - hl.z * (2.0 * hl.x * c.x - hl.z);

                qer = MyMath.solveQuadraticEquation(1.0, p1, m);
                n = Math.round(qer[0]);
                if (n >= 1)
                {
                    res[1] = qer[1];
                    res[0] = (-hl.y * qer[1] + hl.z) / hl.x;
                    res[2] = 1.0;
                    if (n == 2)
                    {
                        res[4] = qer[2];
                        res[3] = (-hl.y * qer[2] + hl.z) / hl.x;
                        res[5] = 1.0;
                    }
                }
            }
            else
            {
                p2 = 2.0 * (hl.y * (hl.x * c.y - hl.y * c.x) - hl.x * hl.z);
                m = sqr(hl.y) * (sqr(c.x) + sqr(c.y) - sqr(c.z))
                                 - hl.z * (2.0 * hl.y * c.y - hl.z);

                qer = MyMath.solveQuadraticEquation(1.0, p2, m);
                n = Math.round(qer[0]);
                if (n >= 1)
                {
                    res[0] = qer[1];
                    res[1] = (-hl.x * qer[1] + hl.z) / hl.y;
                    res[2] = 1.0;
                    if (n == 2)
                    {
                        res[3] = qer[2];
                        res[4] = (-hl.x * qer[2] + hl.z) / hl.y;
                        res[5] = 1.0;
                    }
                }
            }
            // Orders two points so that the second follows the first along the line direction
            // (hl.y, -hl.x) used by getDirectionFromHesseEq. In the example that direction is (0,
            // -1), so (0, 1) stays first.
            if (n == 2 && ((hl.y * (res[3] - res[0])) - (hl.x * (res[4] - res[1])) < 0.0))
            {
                p2 = res[3];
                res[3] = res[0];
                res[0] = p2;
                p2 = res[4];
                res[4] = res[1];
                res[1] = p2;
            }
        }
        return res;
    }
    
    /**
     * Intersects the line g with the conic co = (a, b, c, d, e, f) of a·X² + 2b·XY + c·Y² + 2d·X +
     * 2e·Y + f = 0. The line is written as h·X + j·Y + k = 0 with k = -g.z. It substitutes for the
     * coordinate whose line coefficient is larger, so the divisor is the larger of h and j, and
     * returns two (x, y, flag) triples. The points are not reordered, and null arguments give an
     * all-zero array.
     */
    public static double[] intersectLineAndConic(Vector3 g, double[] co)
    {
        double h, j, k;
        double a, b, c, d, e, f;
        double p, q, r;
        double[] qer;
        double[] res = new double[6];
        long n;

        if (g != null && co != null)
        {
            a = co[0];
            b = co[1];
            c = co[2];
            d = co[3];
            e = co[4];
            f = co[5];
            h = g.x;
            j = g.y;
            k = -g.z;


            // Substituting Y = (-h·X - k)/j gives p·X² + q·X + r = 0; the else branch does the
            // same for X in terms of Y.
            if (Math.abs(j) > Math.abs(h))
            {
                p = a - 2.0 * b * h / j + c * sqr(h/j);
                q = 2.0 * (d - (e * h + b * k) / j + c * h * k / sqr(j));
                r = f - 2.0 * e * k / j + c * sqr(k / j);
                qer = MyMath.solveQuadraticEquation(p, q, r);
                n = Math.round(qer[0]);
                res[2] = 0.0;
                res[5] = 0.0;
                if (n >= 1)
                {
                    res[0] = qer[1];
                    res[1] = (-h * qer[1] - k) / j;
                    res[2] = 1.0;
                    if (n == 2)
                    {
                        res[3] = qer[2];
                        res[4] = (-h * qer[2] - k) / j;
                        res[5] = 1.0;
                    }
                }
            }
            else
            {
                p = a * sqr(j / h) - 2.0 * b * j / h + c;
                q = 2.0 * (a * j * k / sqr(h) - (b * k + d * j) / h + e);
                r = a * sqr(k / h) - 2.0 * d * k / h + f;
                qer = MyMath.solveQuadraticEquation(p, q, r);
                n = Math.round(qer[0]);
                res[2] = 0.0;
                res[5] = 0.0;
                if (n >= 1)
                {
                    res[1] = qer[1];
                    res[0] = (-j * qer[1] - k) / h;
                    res[2] = 1.0;
                    if (n == 2)
                    {
                        res[4] = qer[2];
                        res[3] = (-j * qer[2] - k) / h;
                        res[5] = 1.0;
                    }
                }
            }
        }
        return res;
    }
    
    /**
     * Two circles meet on their radical line, so intersecting that line with the first circle
     * gives their common points. Concentric circles produce a null line, and both flags stay 0.
     * Example: unit circles at (0, 0) and (2, 0) give the line X = 1 and the single touching point
     * (1, 0).
     */
    public static double[] intersectCircles(Vector3 c1, Vector3 c2)
    {
        double[] res;
        Vector3 chord;


        chord = getChordalLineFromCircles(c1, c2);
        res = intersectLineAndCircle(chord, c1);
        return res;
    }
    
    /**
     * Finds up to four intersections of two conics. A line-pair member co1 - u·co2 of their pencil
     * comes from a real root u of det(co1 - u·co2) = 0. getConicParamsFromCoeff splits it into
     * lines, and each line is intersected with one of the original conics. The result holds four
     * (x, y, flag) triples, the last two from the second line.
     */
    public static double[] intersectConics(double[] co1, double[] co2)
    {
        double[] res = new double[12];
        double np;
        double a1, b1, c1, d1, e1, f1, a2, b2, c2, d2, e2, f2;
        double u, v, w, z;
        double[] qer;
        Vector3 line1;
        Vector3 line2;
        double[] degco;
        double[] truco;
        double[] res1;
        double[] res2;
        double dg1, dg2;
        double[] params;
        int n;
        int ct;

        degco = new double[6];
        truco = new double[6];

        // Each conic is scaled by the length of its quadratic part (a, b, c), which keeps the
        // cubic coefficients and u of comparable size.
        np = 1.0 / Math.sqrt(sqr(co1[0]) + sqr(co1[1]) + sqr(co1[2]));
        a1 = np * co1[0];
        b1 = np * co1[1];
        c1 = np * co1[2];
        d1 = np * co1[3];
        e1 = np * co1[4];
        f1 = np * co1[5];

        np = 1.0 / Math.sqrt(sqr(co2[0]) + sqr(co2[1]) + sqr(co2[2]));
        a2 = np * co2[0];
        b2 = np * co2[1];
        c2 = np * co2[2];
        d2 = np * co2[3];
        e2 = np * co2[4];
        f2 = np * co2[5];

        // u, v, w and z are the coefficients of λ³, λ², λ and 1 in det(C1 - λ·C2), where each C is
        // the symmetric matrix ((a, b, d), (b, c, e), (d, e, f)); u equals -det C2 and z equals
        // det C1.
        u = a2 * (sqr(e2) - c2 * f2) + b2 * (b2 * f2 - e2 * d2) + d2 * (c2 * d2 - b2 * e2);

        v = a1 * (c2 * f2 - sqr(e2)) + c1 * (a2 * f2 - sqr(d2)) + f1 * (a2 * c2 - sqr(b2))
                + 2.0 * (e1 * (b2 * d2 - a2 * e2) + b1 * (d2 * e2 - b2 * f2) + d1 * (b2 * e2 - c2 * d2));

        w = a2 * (sqr(e1) - c1 * f1) + c2 * (sqr(d1) - a1 * f1) + f2 * (sqr(b1) - a1 * c1)
                + 2.0 * (e2 * (a1 * e1 - b1 * d1) + b2 * (b1 * f1 - d1 * e1) + d2 * (c1 * d1 - b1 * e1));

        z = a1 * (c1 * f1 - sqr(e1)) + b1 * (e1 * d1 - b1 * f1) + d1 * (b1 * e1 - c1 * d1);




        qer = MyMath.solveCubicEquation(u, v, w, z);
        n = double2int(qer[0]);

        // The real root of largest magnitude is taken as the pencil parameter u.
        if (n > 0)
        {
            u = qer[1];
            if (n > 1)
            {
                if (Math.abs(qer[2]) > Math.abs(u))
                    u = qer[2];

                if (n > 2)
                {
                    if (Math.abs(qer[3]) > Math.abs(u))
                        u = qer[3];
                }
            }

            degco[0] = a1 - u * a2;
            degco[1] = b1 - u * b2;
            degco[2] = c1 - u * c2;
            degco[3] = d1 - u * d2;
            degco[4] = e1 - u * e2;
            degco[5] = f1 - u * f2;

            // With |u| > 1, co2 carries the larger weight in degco, and co1 is the conic kept for
            // intersecting; otherwise co2 is kept.
            if (Math.abs(u) > 1.0)
            {
                truco[0] = a1;
                truco[1] = b1;
                truco[2] = c1;
                truco[3] = d1;
                truco[4] = e1;
                truco[5] = f1;
            }
            else
            {
                truco[0] = a2;
                truco[1] = b2;
                truco[2] = c2;
                truco[3] = d2;
                truco[4] = e2;
                truco[5] = f2;
            }
        }
        else
        {
            // Without a real root, the original conic with the smaller |determinant| is split into
            // lines and the other is intersected with them; these determinants use the unscaled
            // coefficients.
            dg1 = co1[0] * (co1[2] * co1[5] - sqr(co1[4])) + co1[1] * (co1[4] * co1[3]
                    - co1[1] * co1[5]) + co1[3] * (co1[1] * co1[4] - co1[2] * co1[3]);

            dg2 = co2[0] * (co2[2] * co2[5] - sqr(co2[4])) + co2[1] * (co2[4] * co2[3]
                    - co2[1] * co2[5]) + co2[3] * (co2[1] * co2[4] - co2[2] * co2[3]);

            if (Math.abs(dg1) < Math.abs(dg2))
            {
                degco[0] = a1;
                degco[1] = b1;
                degco[2] = c1;
                degco[3] = d1;
                degco[4] = e1;
                degco[5] = f1;
                truco[0] = a2;
                truco[1] = b2;
                truco[2] = c2;
                truco[3] = d2;
                truco[4] = e2;
                truco[5] = f2;
            }
            else
            {
                degco[0] = a2;
                degco[1] = b2;
                degco[2] = c2;
                degco[3] = d2;
                degco[4] = e2;
                degco[5] = f2;
                truco[0] = a1;
                truco[1] = b1;
                truco[2] = c1;
                truco[3] = d1;
                truco[4] = e1;
                truco[5] = f1;
            }
        }

        params = getConicParamsFromCoeff(degco, 0.0);

        ct = double2int(params[0]);
        // Only types 2 to 5 of getConicParamsFromCoeff supply lines in params 11 to 13 and 14 to
        // 16. Type 3 has one line, so the last two triples stay zero, and any other type leaves
        // the whole result zero.
        if (ct >= 2 && ct <= 5)
        {
            line1 = new Vector3(params[11], params[12], params[13]);

            res1 = intersectLineAndConic(line1, truco);
            System.arraycopy(res1, 0, res, 0, 6);
            if (ct != 3)
            {
                line2 = new Vector3(params[14], params[15], params[16]);
                res2 = intersectLineAndConic(line2, truco);
                System.arraycopy(res2, 0, res, 6, 6);
            }
        }
        
        return res;
    }
    
    /**
     * Foot of the perpendicular from p to the line g.x·X + g.y·Y = g.z. The normal need not have
     * unit length, because t is divided by its squared length. Example: X = 2, i.e. (1, 0, 2), and
     * p = (5, 3) give t = -3 and the foot (2, 3). A zero normal marks the result invalid.
     */
    public static Vector3 getPedalPoint(Vector3 g, Vector3 p)
    {
        Vector3 res = new Vector3();
        double b2, t;

        b2 = g.x * g.x + g.y * g.y;
        if(Math.abs(b2) > epsilon)
        {
            t = (-g.x * p.x - g.y * p.y + g.z) / b2;
            res.x = p.x + t * g.x;
            res.y = p.y + t * g.y;
            res.setValid(true);
        }
        else
            res.setValid(false);

        return res;
    }
    
    /**
     * Uses only p[0] and p[1] as the point.
     */
    public static Vector3 getPedalPoint(Vector3 line, double[] p)
    {
        Vector3 pv = new Vector3(p[0], p[1], 0.0);
        return getPedalPoint(line, pv);
    }
    
    /**
     * line holds the x, y, z of the line equation.
     */
    public static Vector3 getPedalPoint(double[] line, double[] p)
    {
        Vector3 g = new Vector3(line[0], line[1], line[2]);
        return getPedalPoint(g, p);
    }
    
    /**
     * Projects sourcePt onto targetLine along the direction of the line projDir. It builds the
     * line through sourcePt parallel to projDir and intersects it with targetLine, so the result's
     * z is 1 on success and 0 when the lines are parallel.
     */
    public static Vector3 getProjPoint(double[] sourcePt, Vector3 targetLine, Vector3 projDir)
    {
        Vector3 dir = getDirectionFromHesseEq(projDir);
        Vector3 parLine = getHesseEqFromPtAndDir(sourcePt, dir);
        return intersectLines(targetLine, parLine);
    }
    
    /**
     * True when the polyline a-b-c turns so that the cosine between a→b and b→c falls below 1 -
     * maxBending = 0.99. A null point or a negative tag gives false. A repeated point makes one
     * vector zero, getCosBetween then returns 0, and the result is true.
     */
    public static boolean tooMuchBending(Vector3 a, Vector3 b, Vector3 c)
    {
        double cosw;
        double[] v1 = new double[2];
        double[] v2 = new double[2];

        if(a == null || b == null || c == null)
            return false;
        if(a.tag < 0 || b.tag < 0 || c.tag < 0)
            return false;

        v1[0] = b.x - a.x;
        v1[1] = b.y - a.y;

        v2[0] = c.x - b.x;
        v2[1] = c.y - b.y;

        cosw = getCosBetween(v1, v2);
        if(cosw < 1.0 - maxBending)
            return true;
        return false;
    }
    
    
    public static double hypot(double a, double b)
    {
        return Math.sqrt(a * a + b * b);
    }
    
    /**
     * Unsigned distance from (px, py) to g[0]·X + g[1]·Y = g[2]. It is the true distance only when
     * (g[0], g[1]) has unit length, and a zero normal returns the sentinel 1.0E20.
     */
    public static double distPt2Line(double[] g, double px, double py)
    {
        double res;

        res = 1.0E20;

        if(hypot(g[0], g[1]) > epsilon)
            res = Math.abs(g[0] * px + g[1] * py - g[2]);

        return res;
    }
    
    /**
     * Signed variant: positive on the side that the normal (g[0], g[1]) points to, with the same
     * unit-normal requirement and sentinel.
     */
    public static double oriDistPt2Line (double[] g, double px, double py)
    {
        double res = 1.0E20;
        if (hypot(g[0], g[1]) > epsilon)
            res = g[0] * px + g[1] * py - g[2];
        return res;
    }  
    
    /**
     * Distance from (x, y) to the segment from (x1, y1) to (x2, y2). Two dot products locate the
     * projection: before the start the result is the distance to the start, past the end the
     * distance to the end, otherwise |cross| divided by the length. Example: segment (0,0)-(4,0)
     * and point (6, 3) fail the second test and give hypot(-2, -3) = 3.61.
     */
    public static double distPt2ShortLn(double x1, double y1, double x2, double y2, double x, double y)
    {
        double dx1, dx2, dx12;
        double dy1, dy2, dy12;
        double d;
        
        dx12 = x2 - x1;
        dy12 = y2 - y1;

        dx1 = x - x1;
        dy1 = y - y1;

        if((dx1 * dx12 + dy1 * dy12) >= 0.0)
        {
            dx2 = x2 - x;
            dy2 = y2 - y;

            if((dx2 * dx12 + dy2 * dy12) >= 0.0)
            {
                d = hypot(dx12, dy12);
                // Segments shorter than distEpsilon are treated as a point, so there is no
                // division by their length.
                if(d > distEpsilon)
                {
                    return Math.abs((dx1 * dy12 - dy1 * dx12) / d);
                }
                else
                    return Math.hypot(dx1, dy1);
            }
            else
                return Math.hypot(dx2, dy2);
        }
        else
            return Math.hypot(dx1, dy1);
    }
    
    /**
     * Strict test: mx must lie strictly between x1 and x2, and my strictly between y2 and y1. A
     * true result therefore needs x1 < x2 and y1 > y2, and points on the border give false.
     */
    public static boolean ptInRect(double mx, double my, double x1, double y1, double x2, double y2)
    {
        if(mx > x1 && mx < x2 && my < y1 && my > y2)
            return true;
        else
            return false;
    }
    
    /**
     * Returns the foot of the perpendicular from p on g in x and y, and in z its signed distance
     * from the foot of the origin, positive along (g.y, -g.x). The sign is taken from the
     * direction component of larger magnitude. Example: Y = 2, i.e. (0, 1, 2), and p = (3, 5) give
     * the foot (3, 2), the origin foot (0, 2) and z = 3, since the direction is (1, 0).
     */
    public static  Vector3 getLineParamFromPt(Vector3 g, double[] p)
    {
        Vector3 res, dir, foot;
        double dx, dy, r;
        double[] origin = new double[2];

        res = getPedalPoint(g, p);
        origin[0] = 0.0;
        origin[1] = 0.0;

        foot = getPedalPoint(g, origin);

        dx = res.x - foot.x;
        dy = res.y - foot.y;

        r = hypot(dx, dy);
        dir = getDirectionFromHesseEq(g);
        if(Math.abs(dir.x) > Math.abs(dir.y))
        {
            if(Math.signum(dir.x) != Math.signum(dx))
                r =- r;
        }
        else
        {
            if(Math.signum(dir.y) != Math.signum(dy))
                r =- r;
        }
        res.z = r;
        return res;
    }
    
    public static Vector3 getLineParamFromPt(double[] line, double[] p)
    {
        Vector3 g = new Vector3(line[0], line[1], line[2]);
        return getLineParamFromPt(g, p);
    }
    
    /**
     * Point at parameter t on the line through (x0, y0) with direction (g[1], -g[0]). With a unit
     * normal and (x0, y0) the foot of the origin, this inverts getLineParamFromPt.
     */
    public static double[] getLinePtFromParam(double[] g, double t, double x0, double y0)
    {
        double[] res = new double[2];
        res[0] = x0 + t * (g[1]);
        res[1] = y0 - t * (g[0]);
        return res;
    }

    /**
     * Same, starting from the foot of the origin on g. Example: (0, 1, 2) with t = 3 returns (3,
     * 2), matching the example above.
     */
    public static double[] getLinePtFromParam(Vector3 g, double t)
    {
        double[] res = new double[2];
        double[] fo = new double[2];
        res[0] = 0.0;
        res[1] = 0.0;
        Vector3 foot = getPedalPoint(g, fo);
        res[0] = foot.x + t * (g.y);
        res[1] = foot.y - t * (g.x);
        return res;
    }
    
    /**
     * p holds (px, py, x1, y1, x2, y2). Returns the foot of the perpendicular from (px, py) on the
     * segment's line and its parameter, 0 at (x1, y1) and 1 at (x2, y2), measured on the axis of
     * larger extent. The parameter is not clamped. When s is null the line is built from the
     * endpoints. Example: (1, 3) against (0,0)-(4,0) gives the foot (1, 0) and 0.25.
     */
    public static double[] getSegmentParamFromPt(Vector3 s, double[] p)
    {
        double[] res = new double[3];
        double dx, dy;
        Vector3 dir, foot;

        if(s == null)
        {
            dir = new Vector3(p[4] - p[2], p[5] - p[3], 0.0);
            double[] v3 = {p[2], p[3]};
            s = getHesseEqFromPtAndDir(v3, dir);
        }

        foot = getPedalPoint(s, p);

        if(foot != null)
        {
            res[0] = foot.x;
            res[1] = foot.y;

            dx = p[4] - p[2];
            dy = p[5] - p[3];

            if(Math.abs(dx) > Math.abs(dy))
                res[2] = (res[0] - p[2]) / dx;
            else
                res[2] = (res[1] - p[3]) / dy;
        }
        else
        {
            res[0] = p[2];
            res[1] = p[3];
            res[2] = 0.0;
        }
        return res;
    }
    
    /**
     * Here s holds only (x1, y1, x2, y2), unlike the six-value layout above. t = 0 gives the first
     * point, t = 1 the second, and other values extrapolate.
     */
    public static double[] getSegmentPtFromParam(double[] s, double t)
    {
        double[] res = new double[2];
        res[0] = s[0] + t * (s[2] - s[0]);
        res[1] = s[1] + t * (s[3] - s[1]);
        return res;
    }
    
    /**
     * Projects p radially onto the circle c (center c.x, c.y, radius c.z) and returns that point
     * with its parameter, the direction angle divided by 2π, in [0, 1). A point at the center maps
     * to angle 0. Example: the unit circle at the origin and p = (0, -2) give (0, -1) and 0.75.
     */
    public static double[] getCircleParamFromPt(Vector3 c, double[] p)
    {
        double[] res = new double[3];
        double dx, dy, d;

        dx = p[0] - c.x;
        dy = p[1] - c.y;

        d = hypot(dx, dy);

        if(d > epsilon)
        {
            res[0] = c.x + (dx * c.z) / d;
            res[1] = c.y + (dy * c.z) / d;
            res[2] = MyMath.mvArg(dx, dy) / MyMath.twoPI;
        }
        else
        {
            res[0] = c.x + c.z;
            res[1] = c.y;
            res[2] = 0.0;
        }
        return res;
    }

    /**
     * Inverse of getCircleParamFromPt; for example, t = 0.75 on the unit circle gives (0, -1) up
     * to rounding.
     */
    public static double[] getCirclePtFromParam(Vector3 c, double t)
    {
        double[] res = new double[2];
        double pa;

        pa = t * MyMath.twoPI;
        res[0] = c.x + c.z * Math.cos(pa);
        res[1] = c.y + c.z * Math.sin(pa);

        return res;
    }
    
    /**
     * Arc of circle c running counterclockwise from angle sa to ea. Returns the arc point in the
     * direction of p and its parameter, 0 at sa and 1 at ea. A direction outside the arc snaps to
     * the endpoint that is angularly nearer.
     */
    public static double[] getArcParamFromPt(Vector3 c, double sa, double ea, double[] p)
    {
        double pa, dx, dy;
        double[] res = new double[3];

        // ea only ever decreases here and sa only increases, which brings both into the range of
        // mvArg's [0, 2π) for the usual inputs; ea > sa then marks an arc that does not cross
        // angle 0.
        while(ea >= MyMath.twoPI)
            ea -= MyMath.twoPI;
        while(sa < 0.0)
            sa += MyMath.twoPI;

        dx = p[0] - c.x;
        dy = p[1] - c.y;

        pa = MyMath.mvArg(dx, dy);
        if(ea > sa)
        {
            if(pa < sa || pa > ea)
            {
                // The gap outside the arc runs from ea to sa + 2π, and a direction past its
                // midpoint is nearer sa. Example: sa = 0, ea = π/2 and p at angle π is below the
                // midpoint 5π/4, so the point snaps to ea with parameter 1.
                if((pa < sa ? pa + MyMath.twoPI : pa) > (ea + sa + MyMath.twoPI) / 2.0)
                {
                    pa = sa;
                    res[2] = 0.0;
                }
                else
                {
                    pa = ea;
                    res[2] = 1.0;
                }
            }
            else
                res[2] = (pa - sa) / (ea - sa);
        }
        else
        {
            // For an arc crossing angle 0, the gap is (ea, sa), and its midpoint (sa + ea)/2
            // decides the nearer end.
            if(pa < sa && pa > ea)
            {
                if(pa >= (sa + ea) / 2.0)
                {
                    pa = sa;
                    res[2] = 0.0;
                }
                else
                {
                    pa = ea;
                    res[2] = 1.0;
                }
            }
            else
            {
                // Angles on the wrapped part before sa are lifted by 2π, so the parameter grows
                // continuously across angle 0.
                if(pa < sa)
                    pa += MyMath.twoPI;
                res[2] = (pa - sa) / (ea + MyMath.twoPI - sa);
            }
        }
        res[0] = c.x + c.z * Math.cos(pa);
        res[1] = c.y + c.z * Math.sin(pa);

        return res;
    }
    
    /**
     * Interpolates the angle from sa to ea, with ea lifted by whole turns until it is at least sa
     * so that the arc runs counterclockwise. Example: sa = 3π/2 and ea = π/2 become ea = 5π/2, and
     * t = 0.5 gives angle 2π and the point (c.x + c.z, c.y).
     */
    public static double[] getArcPtFromParam(Vector3 c, double sa, double ea, double t)
    {
        double[] res = new double[2];
        double pa;

        while(ea < sa)
            ea += MyMath.twoPI;

        pa = sa + (ea - sa) * t;
        res[0] = c.x + c.z * Math.cos(pa);
        res[1] = c.y + c.z * Math.sin(pa);

        return res;
    }

    
    /**
     * Scales v to unit length in all three components. A length ≤ epsilon marks the result invalid
     * and leaves its components as constructed.
     */
    public static Vector3 getNormalizedVector(Vector3 v)
    {
        double d;
        Vector3 res = new Vector3();

        d = Math.sqrt(sqr(v.x) + sqr(v.y) + sqr(v.z));
        if(d > epsilon)
        {
            res.x = v.x / d;
            res.y = v.y / d;
            res.z = v.z / d;
        }
        else
            res.setValid(false);

        return res;
    }

    /**
     * Line through p with direction v, written as n·X = z. The unit normal is v turned by +90°,
     * (-v.y, v.x)/|v|, and z = n·p. Example: p = (0, 2), v = (1, 0) give (0, 1, 2), the line Y =
     * 2, and getDirectionFromHesseEq returns (1, 0) for it. A zero direction marks the result
     * invalid.
     */
    public static Vector3 getHesseEqFromPtAndDir(double[] p, Vector3 v)
    {
        Vector3 res = new Vector3();
        double d = hypot(v.x, v.y);

        if(d > epsilon)
        {
            res.x = -v.y / d;
            res.y = v.x / d;
            res.z = p[0] * res.x + p[1] * res.y;
            res.setValid(true);
        }
        else
            res.setValid(false);

        return res;
    }
    
    public static Vector3 getHesseEqFromPtAndDir(double[] p, double[] v)
    {
        Vector3 dir = new Vector3(v[0], v[1], 0.0);
        return getHesseEqFromPtAndDir(p, dir);
    }
    
    public static Vector3 getHesseEqFromPtAndDir(Vector3 p, Vector3 v)
    {
        double[] pt = new double[2];
        pt[0] = p.x;
        pt[1] = p.y;
        return getHesseEqFromPtAndDir(pt, v);
    }

    /**
     * Cosine of the angle between two 2D vectors. A dot product below epsilon in magnitude returns
     * 0 directly, which also covers a zero-length vector and keeps perpendicular vectors at
     * exactly 0.
     */
    public static double getCosBetween (double[] v1, double[] v2)
    {
        double b1, b2, sp;
        sp = scalprod(v1, v2);
        b1 = hypot(v1[0], v1[1]);
        b2 = hypot(v2[0], v2[1]);
        if (Math.abs(sp) < epsilon)
            return 0.0;
        else
            return sp / (b1 * b2);
    }
    
    /**
     * Direction (g.y, -g.x) along the line, with the same length as the normal. It is invalid only
     * when both normal components are exactly zero.
     */
    public static Vector3 getDirectionFromHesseEq(Vector3 g)
    {
        Vector3 res = new Vector3(g.y, -g.x, 0.0);

        if(g.x == 0.0 && g.y == 0.0)
            res.setValid(false);
        else
            res.setValid(true);

        return res;
    }
    
    /**
     * Radical line of two circles, found by subtracting their equations: (dx, dy)·X = (c2.z² -
     * c1.z² + dx·(c1.x + c2.x) + dy·(c1.y + c2.y))/2, then divided by the center distance to give
     * a unit normal. Concentric circles return null. Example: unit circles at (0, 0) and (2, 0)
     * give (-1, 0, -1), i.e. X = 1.
     */
    public static Vector3 getChordalLineFromCircles(Vector3 c1, Vector3 c2)
    {
        double dx, dy;
        double ld;
        double d;
        Vector3 res;

        dx = c1.x - c2.x;
        dy = c1.y - c2.y;

        ld = hypot(dx, dy);

        if(ld > epsilon)
        {
            d = 0.5 * (sqr(c2.z) - sqr(c1.z) + dx * (c1.x + c2.x) + dy * (c1.y + c2.y));
            res = new Vector3(dx / ld, dy / ld, d / ld);
            return res;
        }
        return null;
    }

    /**
     * Matrix {{cos w, sin w}, {-sin w, cos w}}, laid out for mapPt, which multiplies by columns,
     * so that mapPt(initRotMat(w), p) rotates p counterclockwise by w.
     */
    public static double[][] initRotMat(double w)
    {
        double[][] res = new double[2][2];

        res[0][0] = Math.cos(w);
        res[0][1] = Math.sin(w);
        res[1][0] = -(res[0][1]);
        res[1][1] = res[0][0];

        return res;
    }
    
    /**
     * Classifies the conic co, in the coefficient form of ptOnConicTest, and derives its geometry.
     * The conic is rotated by an angle alpha that removes the mixed term, chosen nearest old_alpha
     * so that repeated calls keep a stable orientation. It then branches on dk = ac - b² and dg,
     * the full 3×3 determinant. Result layout: [0] type, [1..2] point m, [3..4] point n, [5..6] hd
     * in the rotated frame, [7] alpha, [8..9] sa, [10] ec, [11..13] line g1, [14..16] line g2.
     */
    public static double[] getConicParamsFromCoeff(double[] co, double old_alpha)
    {
        double dk, dg, ec;
        double[] res, sa, hd, m, n;
        double[][] rotmat;
        double[] buf, w;
        double[] nco;
        int ct;
        Vector3 g1, g2;
        double std = 0.000001;

        res = new double[17];

        sa = new double[2];
        hd = new double[2];
        ec = 1.0;

        m = new double[2];
        n = new double[2];

        double alpha = old_alpha;

        // dg is det((a, b, d), (b, c, e), (d, e, f)) and dk the determinant of the quadratic part.
        // Both snap to 0 within 1e-6, so near-degenerate input is classified as degenerate.
        dg = co[0] * (co[2] * (co[5]) - sqr((co[4]))) + co[1] * ((co[4]) * (co[3])
             - (co[1]) * (co[5])) + co[3] * ((co[1]) * (co[4]) - (co[2]) * (co[3]));

        dk = co[0] * (co[2]) - sqr((co[1]));

        if (Math.abs(dg) < std)
            dg = 0.0;
        if (Math.abs(dk) < std)
            dk = 0.0;


        double w1, w2;

        // With v = (a - c)/(2b), w1 = atan(v - √(v² + 1)) is one angle that removes the mixed term
        // and w2 = w1 + π/2 is the other. The branches below pick whichever is closer to
        // old_alpha, comparing across a half turn where needed.
        if (Math.abs(co[1]) > epsilon)
        {
            double v = (co[0] - (co[2])) / (2.0 * (co[1]));
            w1 = Math.atan(v - hypot(v, 1.0));
            w2 = w1 + 0.5 * Math.PI;

            if (alpha <= w1)
            {
                if (Math.abs(alpha - w1) < Math.abs(alpha - (w2 - Math.PI)))
                    alpha = w1;
                else
                    alpha = w2;
            }
            else if (alpha <= w2)
            {
                if (Math.abs(alpha - w1) < Math.abs(alpha - w2))
                    alpha = w1;
                else
                    alpha = w2;
            }
            else
            {
                if (Math.abs(alpha - (w1 + Math.PI)) < Math.abs(alpha - w2))
                    alpha = w1;
                else
                    alpha = w2;
            }
            nco = rotateConic(co, alpha);
        }
        else
        {
            // The conic is already axis-aligned, so it is copied with b forced to 0 and no
            // rotation.
            nco = new double[6];
            System.arraycopy(co, 0, nco, 0, 6);
            nco[1] = 0.0;
            w1 = 0.0;
            w2 = 0.5 * Math.PI;
            alpha = 0.0;
        }

        // dk > 0 is the ellipse family. A nonzero dg with dg·(a + c) < 0 is a real ellipse (type
        // 7); otherwise there are no real points (type 0). dg = 0 is a single point (type 6).
        if (Math.abs(dk) > epsilon)
        {
            if (dk > 0.0)
            {
                if (Math.abs(dg) > epsilon)
                {
                    // Switches to the other axis angle if needed so that |a| ≤ |c| after rotation.
                    // sa[0] is then the larger semi-axis, and 1 - (sa[1]/sa[0])² stays
                    // non-negative.
                    if (Math.abs(nco[0]) > Math.abs(nco[2]))
                    {
                        if (alpha > (w1 + w2) / 2.0)
                            alpha = w1;
                        else
                            alpha = w2;
                        nco = rotateConic(co, alpha);
                    }

                    if (dg * (nco[0] + (nco[2])) < 0.0)
                    {
                        // The semi-axes are √|dg/(dk·a)| and √|dg/(dk·c)|, ec is the eccentricity
                        // and hd the center in the rotated frame. m is that center rotated back,
                        // g1 is the line through m along the rotated X axis and g2 along the
                        // rotated Y axis, and n is the focus m + sa[0]·ec·(X axis).
                        sa[0] = Math.sqrt(Math.abs(dg / (dk * (nco[0]))));
                        sa[1] = Math.sqrt(Math.abs(dg / (dk * (nco[2]))));
                        ec = Math.sqrt(1.0 - sqr(sa[1] / sa[0]));
                        hd[0] = -nco[3] / (nco[0]);
                        hd[1] = -nco[4] / (nco[2]);

                        rotmat = initRotMat(-alpha);

                        m = mapPt(rotmat, hd);
                        n = mapPt(rotmat, 0.0, 1.0);
                        g2 = getHesseEqFromPtAndDir(m, n);
                        n = mapPt(rotmat, 1.0, 0.0);
                        g1 = getHesseEqFromPtAndDir(m, n);


                        n[0] = m[0] + sa[0] * ec * n[0];
                        n[1] = m[1] + sa[0] * ec * n[1];

                        ct = 7;
                    }
                    else
                    {
                        g1 = new Vector3();
                        g2 = new Vector3();
                        ct = 0;
                    }

                }
                else
                {
                    // Type 6: m is the single point, hd rotated back, and g1 and g2 stay empty.
                    hd[0] = -nco[3] / nco[0];
                    hd[1] = -nco[4] / nco[2];

                    rotmat = initRotMat(-alpha);
                    m = mapPt(rotmat, hd);
                    g1 = new Vector3();
                    g2 = new Vector3();
                    ct = 6;
                }
            }
            else
            {

                // dk < 0 with dg ≠ 0 is a hyperbola (type 5). The angle is switched if needed so
                // that dg·c ≤ 0, which puts the transverse axis on the rotated X axis. g1 and g2
                // are the asymptotes through the center m with directions (sa[0], ±sa[1]), and n
                // is a focus with ec = √(1 + (sa[1]/sa[0])²).
                if (Math.abs(dg) > epsilon)
                {
                    if (dg * nco[2] > 0.0)
                    {
                        if (alpha > (w1 + w2) / 2.0)
                            alpha = w1;
                        else
                            alpha = w2;
                        nco = rotateConic(co, alpha);
                    }

                    sa[0] = Math.sqrt(Math.abs(dg / (dk * (nco[0]))));
                    sa[1] = Math.sqrt(Math.abs(dg / (dk * (nco[2]))));
                    ec = Math.sqrt(1.0 + sqr(sa[1] / sa[0]));

                    hd[0] = -nco[3] / (nco[0]);
                    hd[1] = -nco[4] / (nco[2]);

                    rotmat = initRotMat(-alpha);
                    m = mapPt(rotmat, hd);

                    n = mapPt(rotmat, sa);
                    g1 = getHesseEqFromPtAndDir(m, n);
                    n = mapPt(rotmat, sa[0], -sa[1]);
                    g2 = getHesseEqFromPtAndDir(m, n);

                    n = mapPt(rotmat, 1.0, 0.0);
                    n[0] = m[0] + sa[0] * ec * n[0];
                    n[1] = m[1] + sa[0] * ec * n[1];

                    ct = 5;
                }
                else
                {
                    // dg = 0 with dk < 0 gives two crossing lines (type 4) through the center m,
                    // with slopes ±√|a/c| in the rotated frame.
                    rotmat = initRotMat(-alpha);

                    n = new double[2];
                    n[0] = -nco[3] / nco[0];
                    n[1] = -nco[4] / nco[2];

                    m = mapPt(rotmat, n);
                    n[0] = m[0];
                    n[1] = m[1];

                    double v = Math.sqrt(Math.abs(nco[0] / (nco[2])));
                    w = mapPt(rotmat, 1.0, v);

                    g1 = getHesseEqFromPtAndDir(m, w);
                    w = mapPt(rotmat, 1.0, -v);
                    g2 = getHesseEqFromPtAndDir(n, w);

                    ct = 4;
                }
            }
        }
        else
        {
            // dk = 0 is the parabola family. The angle is chosen so that |a| ≥ |c| after rotation,
            // which leaves the surviving square in X.
            if (Math.abs(nco[0]) < Math.abs(nco[2]))
            {
                if (alpha > (w1 + w2) / 2.0)
                    alpha = w1;
                else
                    alpha = w2;

                nco = rotateConic(co, alpha);
            }

            if(Math.abs(dg) > epsilon)
            {
                // Type 1, a parabola. In the rotated frame, a·X² + 2d·X + 2e·Y + f = 0 has its
                // vertex at hd = (-d/a, (d² - af)/(2ae)) and focal distance ec/2, with ec = -e/a.
                // n is the unit axis direction toward the opening, g2 the axis, g1 the
                // perpendicular line ec/2 behind the vertex, and m ends as the vertex rotated
                // back.
                hd[0] = -nco[3] / nco[0];
                hd[1] = (sqr(nco[3]) - nco[0] * nco[5]) / (2.0 * nco[0] * nco[4]);
                ec = -nco[4] / nco[0];
                sa[0] = 0.0;
                if(ec > 0.0)
                    sa[1] = 1.0;
                else
                    sa[1] = -1.0;

                rotmat = initRotMat(-alpha);
                n = mapPt(rotmat, sa);

                buf = new double[2];
                buf[0] = hd[0];
                buf[1] = hd[1] - ec / 2.0;
                m = mapPt(rotmat, buf);

                buf[0] = n[1];
                buf[1] = -n[0];
                g1 = getHesseEqFromPtAndDir(m, buf);
                g2 = getHesseEqFromPtAndDir(m, n);

                m = mapPt(rotmat, hd);

                ct = 1;
            }
            else
            {
                // With dg = 0 the rotated form is a·X² + 2d·X + f = 0. v = d² - af > 0 gives two
                // parallel lines X = (-d ± √v)/a along the rotated Y axis (type 2). v ≈ 0 gives
                // one double line (type 3), and otherwise there are no real points (type 0).
                double v = sqr(nco[3]) - nco[0] * nco[5];
                rotmat = initRotMat(-alpha);

                if(v > epsilon)
                {
                    w = mapPt(rotmat, 0.0, 1.0);

                    m = mapPt(rotmat, (-nco[3] - Math.sqrt(v)) / nco[0], 0.0);
                    g1 = getHesseEqFromPtAndDir(m, w);

                    n = mapPt(rotmat, (-nco[3] + Math.sqrt(v)) / nco[0], 0.0);
                    g2 = getHesseEqFromPtAndDir(n, w);
                    ct = 2;
                }
                else
                {
                    if(v > -epsilon && Math.abs(nco[0]) > epsilon)
                    {
                        w = mapPt(rotmat, 0.0, 1.0);
                        m = mapPt(rotmat, -nco[3] / nco[0], 0.0);
                        g1 = getHesseEqFromPtAndDir(m, w);
                        g2 = new Vector3();
                        ct = 3;
                    }
                    else
                    {
                        g1 = new Vector3();
                        g2 = new Vector3();
                        ct = 0;
                    }
                }
            }
        }

        // In branches that do not set them, m, n, hd and sa keep their initial zeros, and g1 and
        // g2 are fresh vectors.
        res[0] = ct;
        res[1] = m[0];
        res[2] = m[1];
        res[3] = n[0];
        res[4] = n[1];
        res[5] = hd[0];
        res[6] = hd[1];
        res[7] = alpha;
        res[8] = sa[0];
        res[9] = sa[1];
        res[10] = ec;

        res[11] = g1.x;
        res[12] = g1.y;
        res[13] = g1.z;

        res[14] = g2.x;
        res[15] = g2.y;
        res[16] = g2.z;

        return res;
    }

    /**
     * pt holds two foci (pt[0..1] and pt[2..3]) and a point on the curve (pt[4..5]). With
     * expEllipse, za is the sum of the point's focal distances, giving an ellipse; otherwise it is
     * their difference, giving a hyperbola, in the form used by ptOnConicTest. The coefficients
     * are divided by getNormingValue of the quadratic part, with the sign chosen to make eq[0]
     * positive. Any exception yields null.
     */
    public static double[] getConicCoeffFromFFP(double[] pt, boolean expEllipse)
    {
        double za, za2;
        double lg, mh, lpg, mph, g2h2, l2m2, gh2lm2;
        double[] eq = new double[6];
        double norm;
        try
        {
            if(expEllipse)
                za = hypot(pt[4] - pt[0], pt[5] - pt[1]) + hypot(pt[4] - pt[2], pt[5] - pt[3]);
            else
                za = hypot(pt[4] - pt[0], pt[5] - pt[1]) - hypot(pt[4] - pt[2], pt[5] - pt[3]);

            za2 = MyMath.sqr(za);
            lg = pt[2] - pt[0];
            mh = pt[3] - pt[1];
            lpg = pt[2] + pt[0];
            mph = pt[3] + pt[1];
            g2h2 = MyMath.sqr(pt[0]) + MyMath.sqr(pt[1]);
            l2m2 = MyMath.sqr(pt[2]) + MyMath.sqr(pt[3]);
            gh2lm2 = g2h2 - l2m2;

            // Example: foci (0, 0) and (2, 0) with the point (1, 1) give za = 2√2, za2 = 8 and eq
            // = (-16, 0, -32, 16, 0, 16). The norming value 16 is negated because eq[0] < 0, which
            // gives (1, 0, 2, -1, 0, -1), i.e. X² + 2Y² - 2X - 1 = 0, satisfied by (1, 1).
            eq[0] = 4.0 * (MyMath.sqr(lg) - za2);
            eq[1] = 4.0 * lg * mh;
            eq[2] = 4.0 * (MyMath.sqr(mh) - za2);
            eq[3] = 2.0 * (lg * gh2lm2 + za2 * lpg);
            eq[4] = 2.0 * (mh * gh2lm2 + za2 * mph);
            eq[5] = MyMath.sqr(gh2lm2) - 2.0 * (g2h2 + l2m2) * za2 + MyMath.sqr(za2);

            norm = MyMath.getNormingValue(eq[0], eq[1], eq[2], 0.001);

            if(eq[0] < 0.0)
                norm =- norm;

            // A norm ≤ epsilon leaves eq unscaled, and it is returned after the try block.
            if(Math.abs(norm) > MyMath.epsilon)
            {
                for(int i = 0; i <= 5; i++)
                    eq[i] = eq[i] / norm;
                return eq;
            }
        }
        catch(Exception e)
        {
            eq = null;
        }
        return eq;
    }
    /**
     * Conic through five points cp = (x1, y1, ..., x5, y5). From homogeneous points, vprod3 gives
     * the lines P1P2, P3P4, P1P3 and P2P4, and fillmatrix turns each pair into a degenerate conic
     * through P1 to P4. The combination la·ma - mu·mb, with la = P5ᵀ·mb·P5 and mu = P5ᵀ·ma·P5,
     * also vanishes at P5. The symmetric result is divided by normingValue with a made positive,
     * and entries below epsilon become 0.
     */
    public static double[] getConicCoeffFromPoints(double[] cp)
    {
        double norm;
        double la, mu;
        double[] vg12, vg34, vg13, vg24;
        double[][] vp = new double[5][3];
        double[][] ma;
        double[][] mb;
        double[] res = new double[6];
        double[][] mc = new double[3][3];

        for (int i = 0; i < 5; i++)
        {
            vp[i][0] = cp[2*i];
            vp[i][1] = cp[2*i+1];
            vp[i][2] = 1.0;
        }

        vg12 = vprod3(vp[0], vp[1]);
        vg34 = vprod3(vp[2], vp[3]);

        vg13 = vprod3(vp[0], vp[2]);
        vg24 = vprod3(vp[1], vp[3]);

        ma = fillmatrix(vg12, vg34);
        mb = fillmatrix(vg13, vg24);

        // vp[0] is reused as scratch; P1 is no longer needed because the lines were already built
        // from it.
        vp[0] = vtransf(mb, vp[4]);
        la = scalprod(vp[4], vp[0]);
        vp[0] = vtransf(ma, vp[4]);
        mu = scalprod(vp[4], vp[0]);

        for (int i = 0; i <= 2; i++)
        {
            for (int k = 0; k <= 2; k++)
                mc[i][k] = la * ma[i][k] - mu * mb[i][k];
        }

        res[0] = mc[0][0];
        res[1] = (mc[1][0] + mc[0][1]) / 2.0;
        res[2] = mc[1][1];
        res[3] = (mc[2][0] + mc[0][2]) / 2.0;
        res[4] = (mc[2][1] + mc[1][2]) / 2.0;
        res[5] = mc[2][2];

        norm = normingValue(res[0], res[1], res[2], 0.001);
        if (norm > epsilon)
        {
            if(res[0] < 0.0)
                norm = -norm;
            if(Math.abs(norm) > epsilon)
            {
                for(int i = 0; i <= 5; i++)
                {
                    res[i] = res[i] / norm;
                    if(Math.abs(res[i]) < epsilon)
                        res[i] = 0.0;
                }
            }
        }
        return res;
    }
    
    /**
     * Pole of the line pl with respect to conic. Three equations pairing pl.x, pl.y and -pl.z with
     * the rows of the conic matrix go into an Lgs, which is diagonalized. Row 0 is accepted only
     * when its first entry rounds to 1 and |entry 3| exceeds epsilon; entries 1 and 2 are then
     * divided by entry 3. Otherwise the result is null.
     */
    public static double[] getPolFromPolareAndConic(Vector3 pl, double[] conic)
    {
        double[] res = new double[2];
        Lgs gs = new Lgs(3, 3);

        double[] eq = new double[4];

        eq[0] = pl.x;
        eq[1] = conic[0];
        eq[2] = conic[1];
        eq[3] = conic[3];
        gs.setEquation(1, eq);

        eq[0] = pl.y;
        eq[1] = conic[1];
        eq[2] = conic[2];
        eq[3] = conic[4];
        gs.setEquation(2, eq);

        eq[0] = -pl.z;
        eq[1] = conic[3];
        eq[2] = conic[4];
        eq[3] = conic[5];
        gs.setEquation(3, eq);

        gs.diagonalize();
        gs.getEquation(0, eq);

        if (Math.round(eq[0]) == 1 && Math.abs(eq[3]) > epsilon)
        {
            res[0] = eq[1] / eq[3];
            res[1] = eq[2] / eq[3];
        }
        else
            return null;

        return res;
    }
    /**
     * Polar of (px, py): the conic matrix times (px, py, 1), divided by the length of its first
     * two components, so that res.x·X + res.y·Y + res.z = 0 with a unit normal. Example: the unit
     * circle (1, 0, 1, 0, 0, -1) and pole (2, 0) give (1, 0, -0.5), the line X = 0.5. A zero
     * normal returns null.
     */
    public static Vector3 getPolareFromPolAndConic(double px, double py, double[] conic)
    {
        double bnv;
        Vector3 res;

        res = new Vector3((conic[0] * px + conic[1] * py + conic[3]),
                              (conic[1] * px + conic[2] * py + conic[4]),
                              (conic[3] * px + conic[4] * py + conic[5]));

        bnv = hypot(res.x, res.y);

        if(Math.abs(bnv) > epsilon)
        {
            res.divBy(bnv);
            return res;
        }
        else
            return null;
    }

    /**
     * Mean of the vertex coordinates, not the area centroid; an empty list divides 0 by 0 and
     * yields NaN.
     */
    public static double[] getPolyCOG(V3List pvList)
    {
        double[] res = new double[2];
        res[0] = 0.0;
        res[1] = 0.0;

        for(int i = 0; i < pvList.count(); i++)
        {
            res[0] += pvList.get(i).x;
            res[1] += pvList.get(i).y;
        }

        res[0] = res[0] / (double) pvList.count();
        res[1] = res[1] / (double) pvList.count();
        return res;
    }

    /**
     * Shoelace sum over consecutive pairs from the first vertex to the last. No term closes the
     * last vertex back to the first, so the full polygon area results when the list repeats its
     * first vertex at the end. The absolute value drops the orientation.
     */
    public static double getPolyArea(V3List pvList)
    {
        double res = 0.0;

        for(int i = 0; i < pvList.count() - 1; i++)
        {
            res += pvList.get(i).x * pvList.get(i + 1).y - pvList.get(i + 1).x * pvList.get(i).y;
        }

        return Math.abs(res / 2.0);
    }

    /**
     * Length of the open polyline through the points in list order; as in getPolyArea, no closing
     * edge is added.
     */
    public static double getPolyCircumf(V3List pvList)
    {
        double res = 0.0;

        for (int i = 0; i < pvList.count() - 1; i++)
        {
            res += hypot(pvList.get(i + 1).x - pvList.get(i).x, pvList.get(i + 1).y - pvList.get(i).y);
        }

        return res;
    }

    /**
     * Finds the affine map taking p[i] to q[i] for three point pairs. It solves one Lgs system for
     * the image X coordinates and then the same system for the image Y coordinates. mat must be at
     * least 3×2, and column k receives the factors of p.x, p.y and 1 for image coordinate k.
     * Returns true only when both solves report 1 in row 0's first entry; after a failed second
     * solve, column 0 is already written.
     */
    public static boolean getAffineMapFromPts(double[][] p, double[][] q, double[][] mat)
    {
        double[] eq;
        Lgs lgs;
        boolean res = false;

        lgs = new Lgs(3, 3);
        eq = new double[4];


        // Equations go to indices 1 to 3 and the result is read from index 0, as in
        // getPolFromPolareAndConic.
        for(int i = 1; i <= 3; i++)
        {
            eq[0] = q[i - 1][0];
            eq[1] = p[i - 1][0];
            eq[2] = p[i - 1][1];
            eq[3] = 1.0;
            lgs.setEquation(i, eq);
        }
        lgs.diagonalize();
        lgs.getEquation(0, eq);

        if((Math.abs(Math.round(eq[0]) - 1) < epsilon))
        {
            mat[0][0] = eq[1];
            mat[1][0] = eq[2];
            mat[2][0] = eq[3];

            for(int i = 1; i <= 3; i++)
            {
                eq[0] = q[i - 1][1];
                eq[1] = p[i - 1][0];
                eq[2] = p[i - 1][1];
                eq[3] = 1.0;
                lgs.setEquation(i, eq);
            }

            lgs.diagonalize();
            lgs.getEquation(0, eq);

            if(Math.abs(Math.round(eq[0]) - 1) < epsilon)
            {
                mat[0][1] = eq[1];
                mat[1][1] = eq[2];
                mat[2][1] = eq[3];
                res = true;
            }
        }
        return res;
    }


    /**
     * Besides letters and digits, names may contain underscore, apostrophe and '#'.
     */
    private static boolean isSpecialNameChar(char c)
    {
        if (c != '_' && c != '\'' && c != '#')
            return false; 		
        return true;
    }

    /**
     * Returns 0 for a valid name, -1 when it is null, empty or does not start with a letter, and
     * otherwise the index of the first disallowed character. Example: "ab c" returns 2 and "x_1'"
     * returns 0.
     */
    public static int isValidName(String nn)
    {
        char c;

        if (nn != null && nn.length() > 0)
        {
            if (!Character.isLetter(nn.charAt(0)))
                return -1;
            for (int i=1; i < nn.length(); i++)
            {
                c = nn.charAt(i);
                if (Character.isLetterOrDigit(c) == false && isSpecialNameChar(c) == false)
                    return i;
            }
        }
        else return -1;

        return 0;
    }


    /**
     * Local time as year-month-dayThour:minute:second. Calendar.MONTH counts from 0, hence the +1,
     * and no field is zero-padded, so single-digit values stay one character wide.
     */
    public static String getNowStr()
    {
        Calendar now  = Calendar.getInstance();
        int ye = now.get(Calendar.YEAR);
        int mo = now.get(Calendar.MONTH) + 1;
        int da = now.get(Calendar.DATE);
        int ho = now.get(Calendar.HOUR_OF_DAY);
        int mi = now.get(Calendar.MINUTE);
        int se = now.get(Calendar.SECOND);

        String ds = ye + "-" + mo + "-" + da + "T" + ho + ":" + mi + ":" + se;
        return ds;
    }

    /**
     * Fits a line to the entries of data whose tag is not negative; lists with fewer than 7
     * entries, counted before tag filtering, give false. qualityF[0] receives the absolute
     * correlation between x and y, or 1 when one spread exceeds the other by a factor of 1e12. dir
     * receives a unit direction and pt the mean point of the used entries. Returns false when no
     * direction can be formed, and then pt is not written.
     */
    public static boolean bestLineApprox(V3List data, double[] qualityF, Vector3 pt, Vector3 dir)
    {
        boolean res = false;
        double sx, sy, sxy, sx2, sy2;
        double sax, say, saxy;
        double a, b, c, d, x2, y2;
        Vector3 di;
        Vector3 erg, line;
        Vector3 p;
        int n;

        if (data.count() < 7)
            return res;
        res = true;

        sx = 0.0;
        sy = 0.0;
        sxy = 0.0;
        sx2 = 0.0;
        sy2 = 0.0;
        n = 0;

        for (int i = 0; i < data.count(); i++)
        {
            di = data.get(i);

            if(di.tag >= 0)
            {
                sx += di.x;
                sy += di.y;
                sxy += (di.x * di.y);

                x2 = sqr(di.x);
                y2 = sqr(di.y);
                sx2 += x2;
                sy2 += y2;
                n++;
            }
        }
        // sax and say are n times the summed squared deviations of x and y, and saxy is the same
        // for the cross term.
        sax = Math.abs(n * sx2 - sqr(sx)) ;
        say = Math.abs(n * sy2 - sqr(sy));
        saxy = n * sxy - sx * sy;

        if(sax * epsilon > say || say * epsilon > sax)
            qualityF[0] = 1.0;
        else
        {
            if (sax > epsilon && say > epsilon)
            {
                qualityF[0] = Math.abs(saxy) / Math.sqrt(sax * say);
                if(qualityF[0] > 1.0)
                    qualityF[0] = 1.0;
            }
            else
                qualityF[0] = 0.0;
        }

        // The normal (a, b) is -c times the least-squares solution (α, β) of α·x + β·y = 1, from
        // the 2×2 normal equations with determinant c. When c ≈ 0, the direction instead becomes
        // the moment row (sx2, sxy) or (sxy, sy2) with the larger diagonal entry.
        c = safeSub(sx2 * sy2, sqr(sxy));
        if (Math.abs(c) > epsilon)
        {
            a = sxy * sy - sy2 * sx;
            b = sxy * sx - sx2 * sy;
        }
        else
        {
            if (sx2 > sy2)
            {
                a = -sxy;
                b = sx2;
            }
            else
            {
                a = sy2;
                b = -sxy;
            }
        }
        // dir is the normal turned by -90°, (b, -a)/|(a, b)|.
        d = hypot(a, b);
        if(Math.abs(d) > epsilon)
            dir.assign((b / d), (-a / d), 0.0);
        else
            res = false;

        if(res == true)
        {
            p = new Vector3(sx / n, sy / n, 0.0);
            line = getHesseEqFromPtAndDir(p, dir);
            erg = getPedalPoint(line, p);
            pt.assign(erg.x, erg.y, 0.0);
        }
        return res;
    }

    
    /**
     * Estimates a circle from more than 7 points. Circumcenters of point triples from
     * ptList.getNextTriangle are averaged into the center once more than 3 exist; the triples
     * start from indices -1, k - 1 and 2k - 1, so 9 points give k = 3 and -1, 2, 5. The radius is
     * the mean distance of the valid points from that center. c_data receives (center x, center y,
     * radius). quality[0] is 1 minus the sample standard deviation of those distances, floored at
     * 0, in the units of the data.
     */
    public static boolean bestCircleApprox(V3List ptList, double[] quality, Vector3 c_data)
    {
        boolean res = false;
        V3List mp_List;
        Vector3 new_mp;
        int[] nr;
        int k;
        double xm, ym;
        double r, sr, sr2;
        double s;

        if (ptList.count() > 7)
        {
            mp_List = new V3List();

            k = ptList.count() / 3;
            nr = new int[3];
            nr[0] = -1;
            nr[1] = k -1;
            nr[2] = 2 * k -1;

            while (ptList.getNextTriangle(nr) == true)
            {
                new_mp = new Vector3();

                if (getCircumMidPt(ptList.get(nr[0]), ptList.get(nr[1]), ptList.get(nr[2]), new_mp))
                    mp_List.add(new_mp);
            }

            xm = 0.0;
            ym = 0.0;

            if(mp_List.count() > 3)
            {
                for(int i = 0; i < mp_List.count(); i++)
                {
                    xm += mp_List.get(i).x;
                    ym += mp_List.get(i).y;
                }
                xm = xm / mp_List.count();
                ym = ym / mp_List.count();

                k = 0;
                r = 0.0;
                sr = 0.0;
                sr2 = 0.0;

                for(int i = 0; i < ptList.count(); i++)
                {
                    if(ptList.get(i).getValid() == true)
                    {
                        r = hypot(ptList.get(i).x - xm, ptList.get(i).y - ym);
                        sr += r;
                        sr2 += (sqr(r));

                        k++;
                    }
                }
                if(k > 1)
                {
                    c_data.assign(xm, ym, (sr / k));

                    // Sample standard deviation as √((Σr² - (Σr)²/k)/(k - 1)); the absolute value
                    // keeps rounding from producing a tiny negative radicand.
                    s = Math.sqrt(Math.abs(sr2 - (sqr(sr)) / k) / (k - 1));
                    quality[0] = Math.max(1.0 - s, 0.0);
                    res = true;
                }
            }
        }
        return res;
    }
    
    /**
     * Fits a conic through five valid points, spread over data by fillMatchPts, and scores it by
     * the mean absolute conic polynomial over all valid points: quality[0] = max(0, 1 - mean). The
     * residuals are algebraic values, not distances, so the score depends on the scaling chosen by
     * getConicCoeffFromPoints. On failure, quality[0] is 0 and coeff is left untouched.
     */
    public static boolean bestConicApprox(V3List data, double[] quality, double[] coeff)
    {
        boolean res = false;
        int mp_count;
        double[] pts, n_coeff;
        double sd2;

        mp_count = data.validPtCount();
        pts = new double[10];

        if (fillMatchPts(data, pts) == true)
        {

            n_coeff = getConicCoeffFromPoints(pts);
            sd2 = 0.0;
            for (int i = 0; i < data.count(); i++)
            {
                if(data.get(i).getValid() == true)
                    sd2 += Math.abs(ptOnConicTest(n_coeff, data.get(i).x, data.get(i).y));
            }

            for(int i = 0; i <= 5; i++)
                coeff[i] = n_coeff[i];

            quality[0] = Math.max(0.0, 1.0 - (sd2 / mp_count));
            res = true;
        }
        else
            quality[0] = 0.0;

        return res;
    }

    /**
     * Picks five valid points for bestConicApprox. It takes the first valid point, then four more,
     * each at least dn = (validCount - 5)/4 valid points after the previous one and itself valid.
     * Example: 13 points, all valid, give dn = 2 and the indices 0, 2, 4, 6 and 8. Any exception
     * while walking the list yields false.
     */
    private static boolean fillMatchPts(V3List data, double[] pts)
    {
        int vn, n;
        int dn;
        boolean res = false;

        try
        {
            dn = (data.validPtCount() - 5) / 4;
            n = 0;
            while (n < data.count())
            {
                if (!data.get(n).getValid())
                    n++;
                else
                    break;
            }
            if (n < data.count())
            {
                pts[0] = data.get(n).x;
                pts[1] = data.get(n).y;
                for (int i = 1; i <= 4; i++)
                {
                    vn = 0;

                    do
                    {
                        if(data.get(n).getValid())
                            vn++;
                        n++;
                    } while (vn < dn || !data.get(n).getValid()) ;

                    pts[2 * i] = data.get(n).x;
                    pts[2 * i + 1] = data.get(n).y;
                }
                res = true;
            }
            else res = false;
        }
        catch (Exception e)
        {
            res = false;
        }
        return res;
    }

    /**
     * Value of a·x² + 2b·xy + c·y² + 2d·x + 2e·y + f, zero for points on the conic; this fixes the
     * coefficient convention shared by the conic methods.
     */
    private static double ptOnConicTest(double[] coeff, double x, double y)
    {
        double res = 0.0;
        res = coeff[0] * sqr(x) + 2.0 * coeff[1] * x * y + coeff[2] * sqr(y)
                    + 2.0 * coeff[3] * x + 2.0 * coeff[4] * y + coeff[5];
        return res;
    }

    
    /**
     * Multiplies p by the columns of mat, giving (m00·p0 + m10·p1, m01·p0 + m11·p1); with
     * initRotMat(w) this rotates counterclockwise by w.
     */
    private static double[] mapPt(double[][] mat, double[] p)
    {
        double[] res = new double[2];
        res[0] = mat[0][0] * p[0] + mat[1][0] * p[1];
        res[1] = mat[0][1] * p[0] + mat[1][1] * p[1];
        return res;
    }

    /**
     * Same product for separate coordinates.
     */
    private static double[] mapPt(double[][] mat, double px, double py)
    {
        double[] res = new double[2];
        res[0] = mat[0][0] * px + mat[1][0] * py;
        res[1] = mat[0][1] * px + mat[1][1] * py;
        return res;
    }



    /**
     * Perpendicular bisector of the two points in ori_pts: mpt_dir receives the midpoint in [0..1]
     * and the direction (y2 - y1, x1 - x2) in [2..3]. Returns false when the points coincide
     * within epsilon.
     */
    private static boolean getSymAxis(double[] ori_pts, double[] mpt_dir)
    {
        boolean res;
        mpt_dir[0] = (ori_pts[0] + ori_pts[2]) / 2.0;
        mpt_dir[1] = (ori_pts[1] + ori_pts[3]) / 2.0;

        mpt_dir[2] = ori_pts[3] - ori_pts[1];
        mpt_dir[3] = ori_pts[0] - ori_pts[2];

        if(hypot(mpt_dir[2], mpt_dir[3]) > epsilon)
            res = true;
        else
            res = false;

        return res;
    }

    /**
     * Circumcenter of p1, p2 and p3, found where the bisectors of p1p2 and p2p3 meet and written
     * into mp.x and mp.y. Returns false for coincident or collinear points, whose bisectors are
     * parallel. Example: (0, 0), (2, 0) and (0, 2) give bisectors through (1, 0) and (1, 1), dis =
     * 4 and t0 = 0, so mp = (1, 1).
     */
    private static boolean getCircumMidPt(Vector3 p1, Vector3 p2, Vector3 p3, Vector3 mp)
    {
        boolean res = false;
        double[] ori_pts1 = new double[4];
        double[] ra = new double[4];
        double[] ori_pts2 = new double[4];
        double[] rb = new double[4];
        double dis, t0;


        ori_pts1[0] = p1.x;
        ori_pts1[1] = p1.y;
        ori_pts1[2] = p2.x;
        ori_pts1[3] = p2.y;

        if (getSymAxis(ori_pts1, ra) == true)
        {
             ori_pts2[0] = p2.x;
             ori_pts2[1] = p2.y;
             ori_pts2[2] = p3.x;
             ori_pts2[3] = p3.y;

            if (getSymAxis(ori_pts2, rb) == true)
            {
                dis = rb[3] * ra[2] - rb[2] * ra[3];

                if(Math.abs(dis) > epsilon)
                {
                    t0 = ((rb[0] - ra[0]) * ra[3] - (rb[1] - ra[1]) * ra[2]) / dis;
                    mp.x = rb[0] + t0 * (rb[2]);
                    mp.y = rb[1] + t0 * (rb[3]);
                    res = true;
                }
            }
        }
        return res;
    }
    

    
    /**
     * Conic coefficients after rotation by rota. The new squares are a·cos² - 2b·sin·cos + c·sin²
     * and a·sin² + 2b·sin·cos + c·cos², and (d, e) is rotated. The mixed term is set to 0 rather
     * than computed, so the result is exact only for the diagonalizing angles w1 and w2 of
     * getConicParamsFromCoeff.
     */
    private static double[] rotateConic(double[] co, double rota)
    {
        double[] res = new double[6];
        double cosa, sina, sico, cos2a, sin2a;

        sina = Math.sin(rota);
        cosa = Math.cos(rota);
        sico = (sina) * cosa;
        sin2a = sqr(sina);
        cos2a = sqr(cosa);

        res[0] = co[0] * cos2a - 2.0 * co[1] * sico + co[2] * sin2a;
        res[1] = 0.0;
        res[2] = co[0] * sin2a + 2.0 * co[1] * sico + co[2] * cos2a;

        res[3] = co[3] * cosa - co[4] * sina;
        res[4] = co[3] * sina + co[4] * cosa;
        res[5] = co[5];

        return res;
    }    




    /**
     * Dot product; arrays of different lengths give 0.
     */
    private static double scalprod(double[] v1, double[] v2)
    {
        double res;
        int n;

        n = v1.length;
        if(v2.length != n)
            return 0.0;

        res = 0.0;
        for(int i = 0; i < n; i++)
            res += v1[i] * v2[i];
        return res;
    }
    
    /**
     * Cross product of two 3-vectors, or null unless both have length 3; for homogeneous points
     * (x, y, 1) it yields the line through them.
     */
    private static double[] vprod3(double[] v1, double[] v2)
    {
        double[] res;

        if(v1.length == 3 && v2.length == 3)
        {
            res = new double[3];
            res[0] = v1[1] * v2[2] - v2[1] * v1[2];
            res[1] = v1[2] * v2[0] - v2[2] * v1[0];
            res[2] = v1[0] * v2[1] - v2[0] * v1[1];
            return res;
        }
        else
            return null;
    }

    
    /**
     * Symmetric matrix g1·g2ᵀ + g2·g1ᵀ. For two lines it is their degenerate line-pair conic,
     * whose quadratic form at a point P is 2(g1·P)(g2·P).
     */
    private static double[][] fillmatrix(double[] g1, double[] g2)
    {
        double[][] res = new double[3][3];

        for (int i = 0; i <= 2; i++)
        {
            for (int k = 0; k <= 2; k++)
                res[i][k] = g1[i] * g2[k] + g2[i] * g1[k];
        }

        return res;
    }
   
    /**
     * Row vector times matrix, vᵀ·m; for the symmetric matrices of getConicCoeffFromPoints this
     * equals m·v.
     */
    private static double[] vtransf(double[][] m, double[] v)
    {
        double[] res;
        res = new double[3];
        for(int i = 0; i <= 2; i++)
            res[i] = v[0] * m[0][i] + v[1] * m[1][i] + v[2] * m[2][i];

        return res;
    }

    /**
     * Same rule as getNormingValue, except that a length ≤ epsilon returns exactly 0 and rounding
     * goes through double2int.
     */
    private static double normingValue(double ex, double ey, double ez, double edd)
    {

        double dd;
        double x, y, z, p, q, res;

        dd = Math.abs(edd);
        if(dd < epsilon)
            dd = epsilon;

        x = Math.abs(ex);
        y = Math.abs(ey);
        z = Math.abs(ez);

        if(x < epsilon)
            x = 0.0;
        if(y < epsilon)
            y = 0.0;
        if(z < epsilon)
            z = 0.0;

        res = Math.sqrt(sqr(x) + sqr(y) + sqr(z));

        if(res > epsilon)
        {
            if(z > y)
            {
                p = z;
                z = y;
                y = p;
            }

            if(y > x)
            {
                p = y;
                y = x;
                x = p;
            }

            if(z > y)
            {
                p = z;
                z = y;
                y = p;
            }

            if (isInteger(x, dd) && isInteger(y, dd) && isInteger(z, dd))
            {
                if(z > epsilon)
                {
                    q = gcd(double2int(x), double2int(y));
                    res = gcd(double2int(q), double2int(z));
                }
                else if(y > epsilon)
                    res = gcd(double2int(x), double2int(y));
                else
                    res = Math.rint(x);
            }
        }
        else
            res = 0.0;
        return res;
    }
     
    /**
     * x - y, or exactly 0 when the difference is below epsilon times the larger magnitude.
     * Example: 1.0 and 1.0 + 1e-13 differ by 1e-13, below about 1e-12, so the result is 0.
     */
    private static double safeSub(double x, double y)
    {
        double bx, by, d;
        bx = Math.abs(x);
        by = Math.abs(y);
        d = (x - y);

        if(bx > by)
        {
            if(Math.abs(d) < bx * epsilon)
                return 0.0;
            else
                return d;
        }
        else
        {
            if(Math.abs(d) < by * epsilon)
                return 0.0;
            else
                return d;
        }
    }
}
