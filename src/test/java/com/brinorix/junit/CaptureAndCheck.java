package com.brinorix.junit;

import org.easymock.Capture;
import org.easymock.CaptureType;

/**
 * EasyMock capture that collects every captured value and fails as soon as one of them is not the
 * same instance as the first.
 */
public class CaptureAndCheck<T> extends Capture<T> {

	private static final long serialVersionUID = 1L;

	public CaptureAndCheck() {
		super(CaptureType.ALL);
	}

	@Override
	public void setValue(T value) {
		if (hasCaptured())
			org.junit.Assert.assertSame("captured value differs from the first one", getValues().get(0), value);
		super.setValue(value);
	}
}
