package com.zenratec.connectplace.provider.context.model;

/**
 * Parameters of a context provider: only whether it is enabled.
 */
public class BaseParameters {

	private boolean enabled;

	public BaseParameters(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return "BaseParameters [ enabled=" + enabled + " ]";
	}
}
