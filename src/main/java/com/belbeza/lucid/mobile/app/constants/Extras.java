package com.belbeza.lucid.mobile.app.constants;

/**
 * Intent extra names. The screens pass their extras by literal name.
 */
public interface Extras {
}
