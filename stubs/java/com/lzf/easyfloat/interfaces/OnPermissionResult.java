// Part of the EasyFloat stand-in (see EasyFloat.java).
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean granted);
}
