package com.belbeza.lucid.mobile.core.model;

import java.io.Serializable;

/**
 * Base class of the core value models.
 */
public abstract class Model implements Serializable {
}
