/*
 * Describes a numeric condition as an operator code with one or two NumericInput bounds, built
 * only through the static factories. range sets both bounds, and every other factory puts its
 * single value in upper and leaves lower null. toString joins the parts with spaces. It skips a
 * null or NaN bound, and skips the operator when its code is 0.
 */
package com.belbeza.lucid.mobile.core.model;

public class NumericInputHolder {

	public interface Method {

		public static final byte NONE = 0;
		public static final byte LT = 1;
		public static final byte LTE = 2;
		/**
		 * EQ has the same code as NONE, so an eq holder reports NONE and prints as the bare value,
		 * such as 2.
		 */
		public static final byte EQ = 0;
		public static final byte GT = 3;
		public static final byte GTE = 4;
		public static final byte RANGE = 5;
	}

	private byte method = Method.NONE;
	private NumericInput lower;
	private NumericInput upper;

	private NumericInputHolder(byte method, NumericInput... values) {

		this.method = method;

		if (values.length == 2) {

			this.lower = values[0];
			this.upper = values[1];

		} else {

			this.upper = values[0];
		}
	}

	@Override
	public boolean equals(Object obj) {

		boolean rv = true;

		if (this == obj) {

		} else if (obj == null || !(obj instanceof NumericInputHolder)) {

			rv = false;

		} else {

			NumericInputHolder other = (NumericInputHolder)obj;

			// lower is compared null-safely, but upper is called directly, so equals expects a
			// non-null upper on this holder.
			if (this.lower == null && other.lower != null || this.lower != null && !this.lower.equals(other.lower)) {

				rv = false;

			} else if (this.method != other.method) {

				rv = false;

			} else if (!this.upper.equals(other.upper)) {

				rv = false;
			}
		}

		return rv;
	}

	public NumericInput getLower() {

		return this.lower;
	}

	public byte getMethod() {

		return this.method;
	}

	public String getMethodString() {

		return getMethodString(this.method);
	}

	/**
	 * Unknown codes, NONE and EQ all map to the empty string.
	 */
	public String getMethodString(int method) {

		switch(method) {

		case Method.LT:

			return "<";

		case Method.LTE:

			return "<=";

		case Method.GT:

			return ">";

		case Method.GTE:

			return ">=";

		case Method.RANGE:

			return "-";

		default:

			return "";
		}
	}

	public NumericInput getUpper() {

		return this.upper;
	}

	@Override
	public String toString() {

		StringBuilder buf = new StringBuilder();

		if (this.lower != null && !Double.isNaN(this.lower.getValue())) {

			buf.append(this.lower.toString()).append(" ");
		}

		// range of 1 and 5 at scale 0 prints "1 - 5", and gt of 3.5 at scale 1 prints "> 3.5". A
		// NaN upper leaves a trailing space after the operator.
		if (this.method != Method.NONE) {

			buf.append(getMethodString(this.method)).append(" ");
		}

		if (this.upper != null && !Double.isNaN(this.upper.getValue())) {

			buf.append(this.upper.toString());
		}

		return buf.toString();
	}

	public static NumericInputHolder eq(NumericInput value) {

		return new NumericInputHolder(NumericInputHolder.Method.EQ, value);
	}

	public static NumericInputHolder gt(NumericInput value) {

		return new NumericInputHolder(NumericInputHolder.Method.GT, value);
	}

	public static NumericInputHolder gte(NumericInput value) {

		return new NumericInputHolder(NumericInputHolder.Method.GTE, value);
	}

	public static NumericInputHolder lt(NumericInput value) {

		return new NumericInputHolder(NumericInputHolder.Method.LT, value);
	}

	public static NumericInputHolder range(NumericInput lower, NumericInput upper) {

		return new NumericInputHolder(NumericInputHolder.Method.RANGE, lower, upper);
	}

	public static NumericInputHolder lte(NumericInput value) {

		return new NumericInputHolder(NumericInputHolder.Method.LTE, value);
	}
}
