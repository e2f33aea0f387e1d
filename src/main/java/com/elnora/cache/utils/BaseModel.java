package com.elnora.cache.utils;

import java.io.Serializable;

/**
 * Base of the rows stored through the ORMLite helpers.
 */
public abstract class BaseModel implements Serializable {
	/**
	 * Fixed so that serialized rows stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
}
