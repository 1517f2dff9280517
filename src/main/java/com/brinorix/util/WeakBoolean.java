/*
 * Three-valued flag where Unknown defers to a fallback and only True reads true.
 */
package com.brinorix.util;

public enum WeakBoolean {
	True,
	False,
	Unknown;
	
	public WeakBoolean defaultValue(WeakBoolean value) {
		if (this != Unknown)
			return this;
		return value;
	}
	
	public boolean booleanValue() {
		if (this == True)
			return true;
		return false;
	}
}
