package com.zenratec.connectplace.common.utils.permission;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * The Pojo which contains the information for a permission (given the permission string {@link android.Manifest.permission} and the status of this
 * permission)
 */
public final class PermissionInfo {

    /**
     * The permission string, {@link android.Manifest.permission}
     */
    private final String permission;

    /**
     * The status of the permission
     */
    @Nullable
    private final PermissionStatus permissionStatus;

    /**
     * The status may be null when the check ran on Marshmallow or later with no resumed activity.
     */
    public PermissionInfo(String permission, @Nullable PermissionStatus permissionStatus) {
        this.permission = permission;
        this.permissionStatus = permissionStatus;
    }

    /**
     * @return the permission
     */
    public String getPermission() {
        return permission;
    }

    /**
     * The status of the permission {@link PermissionStatus}
     *
     * @return the permission status
     */
    @Nullable
    public PermissionStatus getPermissionStatus() {
        return permissionStatus;
    }

    /**
     * Equality uses only the permission string. Two infos for the same permission with different
     * statuses are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PermissionInfo)) return false;
        PermissionInfo that = (PermissionInfo) o;
        return Objects.equals(getPermission(), that.getPermission());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getPermission());
    }

    @NonNull
    @Override
    public String toString() {
        return "PermissionInfo [ " + "permission='" + permission + "', permissionStatus=" + permissionStatus + " ]";
    }

}
