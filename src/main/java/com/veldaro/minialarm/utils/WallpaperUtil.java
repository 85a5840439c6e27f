/*
 * Returns the current system wallpaper as a Drawable, or null, after checking a media-read
 * permission. getWallpaperSafe upper-cases the device manufacturer and brand, tests them against
 * substring matchers in a fixed order, and sends the first match to one of three fallback chains,
 * each ending in getWallpaperStandard. On API 35 and above the OPPO, OnePlus, vivo, Honor and
 * Meizu chains first try tryAndroid15Methods. Each step swallows its own exceptions and yields
 * null so the next step runs. Checking, requesting and the prompt text all choose between
 * READ_MEDIA_IMAGES and READ_EXTERNAL_STORAGE at the same API 33 threshold.
 */
package com.veldaro.minialarm.utils;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

/**
 * 兼容主流Android手机的壁纸获取工具类
 */
public class WallpaperUtil {

    /**
     * 安全获取当前壁纸的主要方法
     * 针对不同厂商和Android版本进行兼容性处理
     */
    public static Drawable getWallpaperSafe(Context context) {
        // Checked first, so nothing touches WallpaperManager when the media-read permission is
        // missing.
        if (!hasWallpaperPermission(context)) {
            return null;
        }
        // Upper-casing lets the matchers below compare against fixed upper-case substrings
        // whatever case the device reports.
        String manufacturer =  Build.MANUFACTURER.toUpperCase();
        String brand = Build.BRAND.toUpperCase();
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try{
            // 1. OPPO/ColorOS/Realme 深度兼容处理
            if (isOppoOrRealme(manufacturer, brand)) {
                // Branches are tested in order and the first match wins, so a device whose strings
                // match both OPPO and another family takes this path.
                return getWallpaperForOppo(context, manager);
            }
            // 2. 一加 OxygenOS 兼容
            if (isOnePlus(manufacturer, brand)) {
                return getWallpaperForOppo(context, manager); // 与OPPO使用相同方案
            }
            // 3. vivo/OriginOS/FuntouchOS 兼容
            if (isVivo(manufacturer, brand)) {
                return getWallpaperWithPeekFirst(context, manager);
            }
            // 4. 荣耀/魅族 兼容
            if (isHonor(manufacturer, brand) || isMeizu(manufacturer, brand)) {
                return getWallpaperWithPeekFirst(context, manager);
            }
            // 5. 小米/MIUI/HyperOS 兼容
            if (isXiaomi(manufacturer, brand)) {
                return getWallpaperForXiaomi(context, manager);
            }
            // Leads to the same call as the default branch below.
            if (isHuawei(manufacturer, brand)) {
                return getWallpaperStandard(manager);
            }
            // 默认使用标准方法
            return getWallpaperStandard(manager);
        } catch (Exception e) {
            // Any exception escaping a chain is logged with its message only and turned into a
            // null result.
            LogUtil.e("WallpaperUtil => 获取壁纸失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 针对OPPO/ColorOS的深度兼容处理
     */
    public static Drawable getWallpaperForOppo(Context context, WallpaperManager manager) {
        // Android 15适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Tried first on API 35 and above; a null result falls through to the older calls
            // below.
            Drawable drawable = tryAndroid15Methods(context, manager);
            if (drawable != null) {
                return drawable;
            }
        }
        try {
            // 首先尝试peekDrawable
            Drawable drawable = manager.peekDrawable();
            // peekDrawable yields null when no wallpaper is set or it cannot be loaded, which
            // moves on to the built-in image.
            if (drawable != null) {
                return drawable;
            }
        } catch (Exception ignored) {}
        // 如果peekDrawable失败，尝试获取内置壁纸
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // The device's built-in default wallpaper, tried on API 23 and above only after
                // the current one could not be read.
                Drawable builtinWallpaper = manager.getBuiltInDrawable();
                if (builtinWallpaper != null) {
                    return builtinWallpaper;
                }
            } catch (Exception ignored) {}
        }
        // 最后回退到标准方法
        return getWallpaperStandard(manager);
    }

    /**
     * Same chain as getWallpaperForOppo without the built-in wallpaper step: API 35 methods, then
     * peekDrawable, then getDrawable.
     */
    public static Drawable getWallpaperWithPeekFirst(Context context, WallpaperManager manager) {
        // Android 15适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Drawable drawable = tryAndroid15Methods(context, manager);
            if (drawable != null) {
                return drawable;
            }
        }
        try {
            Drawable drawable = manager.peekDrawable();
            if (drawable != null) {
                return drawable;
            }
        } catch (Exception ignored) {}

        return getWallpaperStandard(manager);
    }

    /**
     * Skips the API 35 methods on every version and goes straight to peekDrawable, then
     * getDrawable.
     */
    public static Drawable getWallpaperForXiaomi(Context context, WallpaperManager manager) {
        try {
            // 优先使用 peekDrawable
            Drawable drawable = manager.peekDrawable();
            if (drawable != null) {
                return drawable;
            }
        } catch (Exception ignored) {}

        return getWallpaperStandard(manager);
    }

    /**
     * Final fallback for every chain; any exception from getDrawable becomes null rather than
     * propagating.
     */
    public static Drawable getWallpaperStandard(WallpaperManager manager) {
        try {
            return manager.getDrawable();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Plain substring tests that assume upper-case input, as getWallpaperSafe passes it; a brand
     * reported as REALME matches here.
     */
    public static boolean isOppoOrRealme(String manufacturer, String brand) {
        return manufacturer.contains("OPPO") ||
                brand.contains("OPPO") ||
                brand.contains("REALME") ||
                manufacturer.contains("REALME") ;
    }

    /**
     * IQOO is matched on the brand only.
     */
    public static boolean isVivo(String manufacturer, String brand) {
        return manufacturer.contains("VIVO") ||
                brand.contains("VIVO") ||
                brand.contains("IQOO");
    }

    /**
     * REDMI and POCO are checked on the brand only, not on the manufacturer.
     */
    public static boolean isXiaomi(String manufacturer, String brand) {
        return manufacturer.contains("XIAOMI") ||
                brand.contains("XIAOMI") ||
                brand.contains("REDMI") ||
                brand.contains("POCO");
    }

    public static boolean isHuawei(String manufacturer, String brand) {
        return manufacturer.contains("HUAWEI") || brand.contains("HUAWEI");
    }

    public static boolean isHonor(String manufacturer, String brand) {
        return manufacturer.contains("HONOR") || brand.contains("HONOR");
    }

    public static boolean isMeizu(String manufacturer, String brand) {
        return manufacturer.contains("MEIZU") || brand.contains("MEIZU");
    }

    public static boolean isOnePlus(String manufacturer, String brand) {
        return manufacturer.contains("ONEPLUS") || brand.contains("ONEPLUS");
    }

    /**
     * Android 15 (API 35) 壁纸获取适配方法
     * 通过反射等方式依次尝试多种获取方法
     */
    public static Drawable tryAndroid15Methods(Context context, WallpaperManager manager) {
        // 方法1: 通过反射调用 getWallpaperFile 方法
        try {
            // Looks up a getWallpaperFile(int) declared on WallpaperManager itself; if no such
            // method exists the lookup throws and the next method runs.
            Method getWallpaperFileMethod =
                    WallpaperManager.class.getDeclaredMethod("getWallpaperFile", int.class);
            // Allows the reflective call even when the method is not public.
            getWallpaperFileMethod.setAccessible(true);
            // FLAG_SYSTEM asks for the home-screen wallpaper file rather than the lock-screen one.
            ParcelFileDescriptor pfd = (ParcelFileDescriptor) getWallpaperFileMethod.invoke(manager, WallpaperManager.FLAG_SYSTEM);
            if (pfd != null) {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                // The descriptor is closed once decoding has read it, since the bitmap no longer
                // needs it.
                pfd.close();
                if (bitmap != null) {
                    // Wrapping with the context's resources gives the drawable the display's
                    // density.
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        } catch (Exception ignored) {}

        // 方法2: 尝试 getFastDrawable
        try {
            // A lighter-weight variant of getDrawable, tried when the file route yields nothing.
            Drawable drawable = manager.getFastDrawable();
            if (drawable != null) {
                return drawable;
            }
        } catch (Exception ignored) {}

        // 方法3: 尝试带参数的 getBuiltInDrawable
        try {
            // A zero width or height returns the image at native size. The two 0.5f values centre
            // any crop, and FLAG_SYSTEM selects the system wallpaper.
            Drawable drawable = manager.getBuiltInDrawable(0, 0, false, 0.5f, 0.5f, WallpaperManager.FLAG_SYSTEM);
            if (drawable != null) {
                return drawable;
            }
        } catch (Exception ignored) {}

        // Null tells the calling chain to continue with peekDrawable and its later fallbacks.
        return null;
    }

    // ========== 权限相关方法 ==========

    /**
     * 检查是否拥有读取壁纸的权限
     * Android 13+ 需要 READ_MEDIA_IMAGES 权限
     * Android 12- 需要 READ_EXTERNAL_STORAGE 权限
     */
    public static boolean hasWallpaperPermission(Context context) {
        // The permission checked switches at API 33, the same threshold the request and text
        // methods use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 需要读取媒体图片权限
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 12- 需要读取外部存储权限
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 请求读取壁纸权限
     * @param activity 当前Activity
     * @param requestCode 权限请求码
     */
    public static void requestWallpaperPermission(Context activity, int requestCode) {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 请求读取媒体图片权限
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            // Android 12- 请求读取外部存储权限
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        // The Context must really be an Activity or the cast throws ClassCastException; the
        // outcome arrives at that activity's permission-result callback with requestCode.
        ActivityCompat.requestPermissions((Activity) activity,
                new String[]{permission},
                requestCode);
    }

    /**
     * 获取权限相关的提示文本
     */
    public static String getPermissionText() {
        // Picks the wording that names the permission requestWallpaperPermission asks for on this
        // API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return "为了让小组件展现得更加完美，请允许我们访问照片和媒体文件，以获取当前壁纸。";
        } else {
            return "为了让小组件展现得更加完美，请允许我们访问外部存储器，以获取当前壁纸。";
        }
    }
}
