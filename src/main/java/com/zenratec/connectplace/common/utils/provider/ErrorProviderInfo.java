/*
 * Immutable value holding a provider status, an integer code and a description, all set once in
 * the constructor and read through getters; toString renders the three fields for logging.
 */
package com.zenratec.connectplace.common.utils.provider;

public class ErrorProviderInfo {
    private final ProviderStatus providerStatus;
    private final int code;
    private final String description;

    public ErrorProviderInfo(ProviderStatus providerStatus, int code, String description) {
        this.providerStatus = providerStatus;
        this.code = code;
        this.description = description;
    }

    public ProviderStatus getProviderStatus() {
        return providerStatus;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Output looks like ErrorProviderInfo [ providerStatus=SUCCESS, code=0, description='x' ];
        // a null description prints as null inside the quotes.
        return "ErrorProviderInfo [" +
                " providerStatus=" + providerStatus +
                ", code=" + code +
                ", description='" + description + "'" +
                " ]";
    }
}
