/** Immutable non-negative arbitrary-precision integer held as little-endian base-65536 limbs. */
public final class BigInt {
	private static final String TEXT_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,";

	/** 16-bit limbs, least significant first, with no zero limb on top; zero has no limbs. */
	private final int[] mag;

	private BigInt(int[] limbs) {
		int n = limbs.length;
		while (n > 0 && limbs[n - 1] == 0) {
			--n;
		}
		mag = new int[n];
		System.arraycopy(limbs, 0, mag, 0, n);
	}

	/** Parses decimal digits; anything else throws NumberFormatException. */
	public static BigInt fromString(String decimal) {
		BigInt b = tryFromString(decimal);
		if (b == null) {
			throw new NumberFormatException("not a decimal number: " + decimal);
		}
		return b;
	}

	/** Returns null unless s is a non-empty string of the digits 0 to 9 only. */
	public static BigInt tryFromString(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		// n decimal digits are below 2^(4n), so n / 4 + 1 limbs always hold the value.
		int[] limbs = new int[s.length() / 4 + 1];
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return null;
			}
			int carry = c - '0';
			for (int j = 0; j < limbs.length; ++j) {
				int v = limbs[j] * 10 + carry;
				limbs[j] = v & 0xFFFF;
				carry = v >>> 16;
			}
		}
		return new BigInt(limbs);
	}

	/** this^exponent mod modulus by left-to-right square-and-multiply. */
	public BigInt modPow(BigInt exponent, BigInt modulus) {
		int[] m = modulus.divisor();
		int[] base = mod(mag, m);
		int[] result = mod(new int[] {1}, m);
		int[] e = exponent.mag;
		for (int i = e.length * 16 - 1; i >= 0; --i) {
			result = mod(multiply(result, result), m);
			if (((e[i >>> 4] >>> (i & 15)) & 1) != 0) {
				result = mod(multiply(result, base), m);
			}
		}
		return new BigInt(result);
	}

	public BigInt modulo(BigInt m) {
		return new BigInt(mod(mag, m.divisor()));
	}

	/** Decimal form, "0" for zero. */
	public String toString() {
		return digits(10, "0123456789");
	}

	/** Base 64 over TEXT_DIGITS, most significant digit first; zero gives "a". */
	public String toText() {
		return digits(64, TEXT_DIGITS);
	}

	private int[] divisor() {
		if (mag.length == 0) {
			throw new ArithmeticException("BigInt modulus is zero");
		}
		return mag;
	}

	private String digits(int radix, String alphabet) {
		if (mag.length == 0) {
			return alphabet.substring(0, 1);
		}
		int[] a = new int[mag.length];
		System.arraycopy(mag, 0, a, 0, a.length);
		// Every digit is worth at least one bit, so 16 per limb is enough room.
		char[] out = new char[a.length * 16];
		int pos = out.length;
		int top = a.length;
		while (top > 0) {
			// Divides a by radix in place, most significant limb first.
			int r = 0;
			for (int i = top - 1; i >= 0; --i) {
				int v = (r << 16) | a[i];
				a[i] = v / radix;
				r = v % radix;
			}
			out[--pos] = alphabet.charAt(r);
			while (top > 0 && a[top - 1] == 0) {
				--top;
			}
		}
		return new String(out, pos, out.length - pos);
	}

	/** Schoolbook product; the result may carry zero limbs on top. */
	private static int[] multiply(int[] a, int[] b) {
		int[] p = new int[a.length + b.length];
		for (int i = 0; i < a.length; ++i) {
			long carry = 0;
			for (int j = 0; j < b.length; ++j) {
				long v = (long) a[i] * b[j] + p[i + j] + carry;
				p[i + j] = (int) (v & 0xFFFF);
				carry = v >>> 16;
			}
			p[i + b.length] = (int) carry;
		}
		return p;
	}

	/**
	 * a mod m by binary long division: the remainder takes a's bits from the top, one at a time,
	 * and m is subtracted whenever it fits. m must be nonzero; the result has m.length + 1 limbs.
	 */
	private static int[] mod(int[] a, int[] m) {
		// The remainder stays below m, so twice it plus one fits in one extra limb.
		int[] r = new int[m.length + 1];
		for (int i = a.length * 16 - 1; i >= 0; --i) {
			int carry = (a[i >>> 4] >>> (i & 15)) & 1;
			for (int j = 0; j < r.length; ++j) {
				int v = (r[j] << 1) | carry;
				r[j] = v & 0xFFFF;
				carry = v >>> 16;
			}
			if (compare(r, m) >= 0) {
				int borrow = 0;
				for (int j = 0; j < r.length; ++j) {
					int v = r[j] - (j < m.length ? m[j] : 0) - borrow;
					borrow = v < 0 ? 1 : 0;
					r[j] = v & 0xFFFF;
				}
			}
		}
		return r;
	}

	private static int compare(int[] a, int[] b) {
		for (int i = Math.max(a.length, b.length) - 1; i >= 0; --i) {
			int x = i < a.length ? a[i] : 0;
			int y = i < b.length ? b[i] : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
