package com.zenratec.connectplace.common.utils.healthCheck;

/**
 * One error of a service: its code and a description. Two statuses are equal when their codes
 * are, whatever their descriptions.
 */
public class Status {

    private final int errorCode;
    private final String description;

    public Status(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Status && ((Status) o).errorCode == errorCode;
    }

    @Override
    public int hashCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "Status [ errorCode=" + errorCode + ", description='" + description + "' ]";
    }
}
