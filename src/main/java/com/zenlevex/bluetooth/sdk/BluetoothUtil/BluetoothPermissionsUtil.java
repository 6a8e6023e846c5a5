/*
 * Checks whether the app holds the permissions Bluetooth use needs: BLUETOOTH and BLUETOOTH_ADMIN
 * and, on Android 6.0 (API 23) or later with a target SDK of 23 or more, both coarse and fine
 * location. checkPermissions is the entry point; it runs the manifest checks first and the
 * location check second, stopping at the first failure. Each failing check logs an error under
 * ContentValues.TAG and returns false.
 */
package com.zenlevex.bluetooth.sdk.BluetoothUtil;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class BluetoothPermissionsUtil {
    /**
     * 检查是否有配置BLUETOOTH_ADMIN权限
     */
    private static boolean checkBlutoothAdminPermissions(Context context) {
        // 检查AndroidManifest.xml文件里是否有BLUETOOTH_ADMIN权限设置
        if (PackageManager.PERMISSION_GRANTED != context.getPackageManager().checkPermission(Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName())) {
            // PackageManager.checkPermission looks the grant up by package name, so any Context
            // works here.
            Log.e(TAG, "BLUETOOTH_ADMIN 权限未授予");
            return false;
        }
        return true;
    }

    /**
     * 检查是否有配置BLUETOOTH权限
     */
    private static boolean checkBlutoothPermissions(Context context) {
        // 检查AndroidManifest.xml文件里是否有BLUETOOTH权限设置
        if (PackageManager.PERMISSION_GRANTED != context.getPackageManager().checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName())) {
            Log.e(TAG, "BLUETOOTH 权限未授予");
            return false;
        }
        return true;
    }

    /**
     * 检查是否有配置定位权限,位置权限在6.0以上是危险权限
     */
    public static boolean checkLocationPermissions(Context context) {
        //android 6.0以下不需要
        if (Build.VERSION.SDK_INT < 23) {
            // Below API 23 permissions are granted at install time, so there is nothing to check
            // at runtime.
            return true;
        }
        //目标SDK版本在6.0及以上时才需要检查
        if (context.getApplicationInfo().targetSdkVersion >= 23) {
            // Both coarse and fine location must be granted; either one missing fails the check.
            PackageManager PM = context.getPackageManager();
            if (PM.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED &&
                    PM.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                return true;
            }
            Log.e(TAG, "ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION 权限未授予");
            return false;
        }
        // An app targeting below 23 keeps the install-time permission model even on newer systems,
        // so it passes.
        return true;
    }

    /**
     * 检查是否具有权限
     */
    public static boolean checkManifestPermissions(Context context) {
        // BLUETOOTH is checked before BLUETOOTH_ADMIN; the first missing permission ends the
        // check, so only that one is logged.
        if (!checkBlutoothPermissions(context)) {
            return false;
        }
        if (!checkBlutoothAdminPermissions(context)) {
            return false;
        }

        return true;
    }

    /**
     * 检查权限和系统版本，android 6.0以上需要定位权限
     */
    public static boolean checkPermissions(Context context) {
        // Switches to the application context so the checks do not depend on the lifetime of the
        // caller's Activity or Service.
        context = context.getApplicationContext();
        if (!checkManifestPermissions(context)) {
            return false;
        }
        if (!checkLocationPermissions(context)) {
            return false;
        }
        Log.d(TAG, "权限正常");
        return true;
    }
}
