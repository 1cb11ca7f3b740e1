package com.cytebex.hpzs.base.util;

/**
 * 运行时权限申请的回调
 */
public interface PermissionInterface {

    // 需要申请的权限
    String[] getPermissions();

    // 申请权限的请求码
    int getPermissionsRequestCode();

    // 全部权限已获得
    void requestPermissionsSuccess();

    // 有权限被拒绝
    void requestPermissionsFail();
}
