/*
 * A screen's permission flow reports through it: permission still required, or denied.
 */
package com.lordavia.core.component;

/**
 * Told by a screen's permission flow when a required permission is still missing or was refused.
 */
public interface PermissionCallback {
    void onPermissionRequired();

    void onPermissionDenied();
}
