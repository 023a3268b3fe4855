package com.zenratec.connectplace.common.utils.permission;

import java.util.List;

/**
 * Notified by {@link PermissionChecker} with the status of every checked permission.
 */
public interface PermissionListener {

    void onPermissionUpdate(List<PermissionInfo> permissionInfoList);
}
