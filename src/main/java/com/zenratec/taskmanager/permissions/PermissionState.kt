/*
 * Cached result of a permission check, kept per permission by PermissionTools.
 */
package com.zenratec.taskmanager.permissions

enum class PermissionState {
    GRANTED, DENIED, WAITING_USER_VALIDATION
}
