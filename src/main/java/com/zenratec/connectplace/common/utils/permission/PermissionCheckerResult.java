/*
 * Holds the output of one status pass: the PermissionInfo of each permission, in the order added,
 * and the permissions that still need requesting. The getters return the live lists.
 */
package com.zenratec.connectplace.common.utils.permission;

import java.util.ArrayList;
import java.util.List;

final class PermissionCheckerResult {

    /**
     * Keeps insertion order and performs no duplicate check.
     */
    private final List<String> permissionsToAsk = new ArrayList<>();
    private final List<PermissionInfo> permissionInfos = new ArrayList<>();

    public PermissionCheckerResult() {
    }

    public void addPermissionsToAsk(String permission) {
        permissionsToAsk.add(permission);
    }

    public void addPermissionInfo(PermissionInfo permissionInfo) {
        permissionInfos.add(permissionInfo);
    }

    public List<String> getPermissionsToAsk() {
        return permissionsToAsk;
    }

    public List<PermissionInfo> getPermissionInfos() {
        return permissionInfos;
    }

}
