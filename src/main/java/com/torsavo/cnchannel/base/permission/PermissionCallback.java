package com.torsavo.cnchannel.base.permission;

/**
 * Told when PermissonActivity's request step ends, whatever the user answered.
 */
public interface PermissionCallback {
    void onPermissionOver(String result);
}
