/*
 * Robolectric tests for small helpers: the boot receiver's registration, WallpaperUtil's
 * permission check, vendor detection and per-maker wallpaper reads, DBCursorUtils' typed column
 * reads, and TimeUtil's date strings. Each test runs on Robolectric's default application, so no
 * permission starts granted and the standard wallpaper is empty.
 */
package com.veldaro.minialarm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;

import com.veldaro.minialarm.broadcast.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void bootReceiverTakesTheBootBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Exactly one receiver must answer the boot action, and it must be a BootReceiver.
        List<android.content.BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(boot);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof BootReceiver);
        // onReceive runs on a fresh app with no data; the test passes as long as it does not
        // throw.
        receivers.get(0).onReceive(app, boot);
    }

    @Test
    public void wallpaperNeedsTheMediaPermissionOnThisApiLevel() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(WallpaperUtil.hasWallpaperPermission(app));
        assertNull(WallpaperUtil.getWallpaperSafe(app));
        assertTrue(WallpaperUtil.getPermissionText().contains("照片和媒体文件"));

        // The older storage permission alone still fails the check at the SDK level these tests
        // run on; only READ_MEDIA_IMAGES makes it pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(WallpaperUtil.hasWallpaperPermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(WallpaperUtil.hasWallpaperPermission(app));
        // These four makers get a non-null wallpaper even though the standard one is empty, so
        // their read path differs from that of the makers below.
        for (String maker : new String[]{"OPPO", "OnePlus", "vivo", "HONOR"}) {
            ShadowBuild.setManufacturer(maker);
            assertNotNull(maker, WallpaperUtil.getWallpaperSafe(app));
        }
        // The others read the standard wallpaper, which this host leaves empty.
        for (String maker : new String[]{"Xiaomi", "HUAWEI", "Google"}) {
            ShadowBuild.setManufacturer(maker);
            assertNull(maker, WallpaperUtil.getWallpaperSafe(app));
        }
    }

    @Test
    public void vendorsAreToldApartByMakerOrBrand() {
        // The first argument is the maker and the second the brand; a match on either is enough,
        // and the sub-brands REALME, IQOO, REDMI and POCO count for the check they are passed to.
        assertTrue(WallpaperUtil.isOppoOrRealme("", "REALME"));
        assertTrue(WallpaperUtil.isVivo("", "IQOO"));
        assertTrue(WallpaperUtil.isXiaomi("", "REDMI"));
        assertTrue(WallpaperUtil.isXiaomi("", "POCO"));
        assertTrue(WallpaperUtil.isOnePlus("ONEPLUS", ""));
        assertTrue(WallpaperUtil.isHonor("", "HONOR"));
        assertTrue(WallpaperUtil.isMeizu("MEIZU", ""));
        assertTrue(WallpaperUtil.isHuawei("", "HUAWEI"));
        assertFalse(WallpaperUtil.isXiaomi("GOOGLE", "PIXEL"));
    }

    @Test
    public void cursorValuesAreTypedAndMissingOnesRefused() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"time", "isEnabled", "timestamp", "title"});
        cursor.addRow(new Object[]{"07:00", 1, 1766044800000L, null});
        cursor.moveToFirst();
        assertEquals("07:00", DBCursorUtils.getColumnValue(cursor, "time"));
        // An int cell comes back as a Long (1L), the same type as the long timestamp, so callers
        // can compare against long values.
        assertEquals(1L, DBCursorUtils.getColumnValue(cursor, "isEnabled"));
        assertEquals(1766044800000L, DBCursorUtils.getColumnValue(cursor, "timestamp"));
        for (String column : new String[]{"title", "note"}) {
            try {
                DBCursorUtils.getColumnValue(cursor, column);
                // Reached only if the call returned instead of throwing, which fails the test and
                // names the column.
                throw new AssertionError(column);
            } catch (IllegalArgumentException expected) {
                // NULL values and unknown columns are refused
            }
        }
    }

    @Test
    public void timeUtilFormatsTheRingDates() {
        // The current date uses slashes, while the next-alarm date below uses dashes and a time of
        // day.
        assertTrue(TimeUtil.getCurrentDate().matches("\\d{4}/\\d{2}/\\d{2}"));
        // Only the shape is checked, because the value depends on the current clock.
        assertTrue(TimeUtil.getNextAlarmDate(90).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }
}
