/*
 * Offers a single shared instance whose method fingerprints an installed package by hashing its
 * signatures.
 */
package com.kakao.adfit.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

public final class PackageUtils {
    public static final PackageUtils INSTANCE = new PackageUtils();

    /**
     * A hash of the installed package's signatures; 0 when the package is not installed.
     */
    public final int getPackageHash(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.hashCode combines the hash of each signature in order, and a null array also
            // gives 0.
            return Arrays.hashCode(info.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
