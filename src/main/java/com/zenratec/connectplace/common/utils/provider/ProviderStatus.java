/*
 * Provider statuses, each carrying a fixed int from getValue; the values do not follow declaration
 * order, so ordinal() gives different numbers.
 */
package com.zenratec.connectplace.common.utils.provider;

public enum ProviderStatus {
    IN_PROGRESS(-1),
    SUCCESS(0),
    NETWORK_ERROR(22),
    BACKEND_ERROR(21),
    DB_ERROR(23);

    private final int value;
    ProviderStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
