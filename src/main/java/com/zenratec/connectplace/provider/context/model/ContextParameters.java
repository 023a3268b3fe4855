package com.zenratec.connectplace.provider.context.model;

/**
 * Parameters of the GlobalContextProvider, one per child provider (only motion).
 */
public class ContextParameters {

	private BaseParameters motionParameters;

	public ContextParameters(final BaseParameters motionParameters) {
		this.motionParameters = motionParameters;
	}

	public BaseParameters getMotionParameters() {
		return motionParameters;
	}

	@Override
	public String toString() {
		return "ContextParameters [ motionParameters=" + motionParameters + " ]";
	}
}
