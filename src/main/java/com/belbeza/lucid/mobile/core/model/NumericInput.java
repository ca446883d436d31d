/*
 * Holds a double together with the number of decimal places used to print it.
 */
package com.belbeza.lucid.mobile.core.model;

import java.math.BigDecimal;

public class NumericInput extends Model {

	private double value = Double.NaN;
	private int scale = 0;

	public NumericInput(double value, int scale) {

		this.value = value;
		this.scale = scale;
	}

	@Override
	public boolean equals(Object obj) {
		
		boolean rv = true;

		if (this == obj) {

		} else if (obj == null || !(obj instanceof NumericInput)) {

			rv = false;
			
		} else {

			NumericInput other = (NumericInput)obj;

			// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
			if (Double.compare(other.getValue(), this.value) != 0) {

				rv = false;

			} else if (other.getScale() != this.scale) {

				rv = false;
			}
		}

		return rv;
	}

	public int getScale() {

		return this.scale;
	}

	public double getValue() {

		return this.value;
	}

	@Override
	public String toString() {

		if (Double.isNaN(this.value)) {

			return Double.toString(this.value);

		} else {

			// The exact binary value is rounded, so 2.5 at scale 0 prints 3 but 1.005 at scale 2
			// prints 1.00. An infinite value throws NumberFormatException here.
			BigDecimal dec = new BigDecimal(this.value);

			return dec.setScale(this.scale, BigDecimal.ROUND_HALF_UP).toString();
		}
	}
}
