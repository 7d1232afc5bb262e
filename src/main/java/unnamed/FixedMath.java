/*
 * Signed fixed-point arithmetic with 12 fractional bits, so 4096 stands for 1.0 and PI is 12868,
 * about 3.1416. toFixed and toInt convert to and from plain ints. mul and div keep the 12-bit
 * scale and shed low bits when operands grow too large. sin and cos are built on mul and div: the
 * angle is folded into a quarter turn and then fed to a polynomial.
 */
package unnamed;

public abstract class FixedMath {

    private static int SHIFT;
    private static int ONE;
    private static int MASK;
    private static int ZERO;
    private static int PI_FIXED;
    private static int[] SIN_COEFFS;
    public static int PI;

    static {
        SHIFT = 12;
        ONE = 1 << SHIFT;
        MASK = ONE - 1;
        ZERO = 0;
        PI_FIXED = 12868;
        SIN_COEFFS = new int[]{ONE, 11134, 30266, 82270, 223636};
        PI = PI_FIXED;
    }

    /**
     * Rounds half away from zero. 6144 (1.5) gives (6144 + 2048) >> 12 = 2, and -6144 gives -2,
     * because the magnitude is rounded and then negated.
     */
    public static int toInt(int value) {
        if (value < ZERO) {
            return -(round(-value, ZERO) >> SHIFT);
        }
        return round(value, ZERO) >> SHIFT;
    }

    /**
     * Inputs beyond about ±524287 overflow, since only 19 integer bits remain.
     */
    public static int toFixed(int value) {
        return value << SHIFT;
    }

    private static int max(int a, int b) {
        if (a >= b) {
            return a;
        }
        return b;
    }

    /**
     * Adds half a unit, 2048, in the direction of x's sign. The half comes from div(20480, 40960),
     * which takes the whole-number path and returns 20480 / 10.
     */
    private static int round(int x, int bias) {
        int halfFixed = 5 << SHIFT;
        int halfRatio = div(halfFixed, 10 << SHIFT);
        if (x < 0) {
            halfRatio = -halfRatio;
        }
        return x + halfRatio;
    }

    /**
     * Example 1.5 * 1.5 with 6144: the integer parts give 4096, fraction times fraction gives 1024
     * and each cross term gives 2048, so the total is 9216, which is 2.25. A whole-number operand
     * skips the split, and a negative sum after the split means the result overflowed.
     */
    public static int mul(int x, int y) {
        boolean negative = false;
        int shift = SHIFT;
        int mask = MASK;
        if ((x & mask) == 0) {
            return (x >> shift) * y;
        }
        if ((y & mask) == 0) {
            return x * (y >> shift);
        }
        if (x < 0 && y > 0 || x > 0 && y < 0) {
            negative = true;
        }
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        // Drop precision until the operands fit without overflowing
        for (; max(x, y) >= 1 << 31 - shift; shift--) {
            x >>= 1;
            y >>= 1;
            mask >>= 1;
        }
        int result;
        if ((result = ((x >> shift) * (y >> shift) << shift) + (((x & mask) * (y & mask) >> shift) + ((x & ~mask) * (y & mask) >> shift))
                + ((x & mask) * (y & ~mask) >> shift) << SHIFT - shift) < 0) {
            throw new ArithmeticException("Overflow");
        }
        if (negative) {
            return -result;
        }
        return result;
    }

    /**
     * Example 1 / 1.5: (4096 << 12) / 6144 = 2730, about 0.6665. A zero divisor takes the
     * whole-number path and throws ArithmeticException from integer division.
     */
    public static int div(int x, int y) {
        boolean negative = false;
        int shift = SHIFT;
        if (y == ONE) {
            return x;
        }
        if ((y & MASK) == 0) {
            return x / (y >> shift);
        }
        if (x < 0 && y > 0 || x > 0 && y < 0) {
            negative = true;
        }
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        while (max(x, y) >= 1 << 31 - shift) {
            x >>= 1;
            y >>= 1;
            shift--;
        }
        int quotient = (x << shift) / y << SHIFT - shift;
        if (negative) {
            return -quotient;
        }
        return quotient;
    }

    /**
     * Converts radians to Q12 degrees, scaling by about 57.3. It wraps them into 0 to 360 and
     * folds them into -90 to 90 using sin(180 - a) = sin a and sin(a - 360) = sin a. Dividing by
     * 90 gives the Q12 fraction of a quarter turn fed to the polynomial; 150 degrees folds to 30,
     * giving about 1365.
     */
    public static int sin(int x) {
        int degrees = mul(x, div(180 << SHIFT, PI));
        int wrapped;
        if ((wrapped = degrees % (360 << SHIFT)) < 0) {
            wrapped = (360 << SHIFT) + wrapped;
        }
        int folded = wrapped;
        int quarterTurns;
        if (wrapped < 90 << SHIFT || wrapped >= 270 << SHIFT) {
            if (wrapped < 270 << SHIFT || wrapped >= 360 << SHIFT) {
                quarterTurns = folded / 90;
                return mul(mul(mul(mul(-18, mul(quarterTurns, quarterTurns)) + 326, mul(quarterTurns, quarterTurns)) - 2646, mul(quarterTurns, quarterTurns)) + 6434, quarterTurns);
            }
            folded = -((360 << SHIFT) - wrapped);
        } else {
            folded = (180 << SHIFT) - wrapped;
        }
        quarterTurns = folded / 90;
        return mul(mul(mul(mul(-18, mul(quarterTurns, quarterTurns)) + 326, mul(quarterTurns, quarterTurns)) - 2646, mul(quarterTurns, quarterTurns)) + 6434, quarterTurns);
    }

    /**
     * Uses cos x = sin(pi/2 - x), with PI / 2 = 6434.
     */
    public static int cos(int x) {
        return sin(PI / 2 - x);
    }
}
