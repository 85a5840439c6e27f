/*
 * Robolectric tests for the alarm and anniversary style screens. Each screen lists style creators
 * in a grid and previews the tapped one. On confirm it stores the style name, redraws the placed
 * widget, returns RESULT_OK with the widget id and opens MainActivity. The tests also cover the
 * wallpaper consent dialog shown when the media permission is missing, and the paging of the
 * tutorial dialog. widgets is the shadow AppWidgetManager: it creates placed widgets and renders
 * their RemoteViews, so textColor can read what the widget or the preview actually shows.
 */
package com.veldaro.minialarm.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.minialarm.MainActivity;
import com.veldaro.minialarm.R;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetProvider;
import com.veldaro.minialarm.widgets.alarm.AlarmWidgetSettingActivity;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetProvider;
import com.veldaro.minialarm.widgets.anniversary.AnniversaryWidgetSettingActivity;
import com.veldaro.minialarm.widgets.base.WidgetSharePreference;
import com.veldaro.minialarm.widgets.dialog.RoundedDialog;
import com.veldaro.minialarm.widgets.dialog.WidgetTutorialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StyleScreenTest {
    Application app;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    <T extends Activity> ActivityController<T> open(Class<T> screen, int widgetId) {
        // setup() drives the activity through create, start and resume, so the list, the preview
        // and any dialog exist before the test touches them.
        return Robolectric.buildActivity(screen, new Intent(app, screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
    }

    static void tapStyle(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Measuring and laying out the list at 1080x1920 makes it bind its cells, so
        // findViewHolderForAdapterPosition finds a holder for the position instead of returning
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static int textColor(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    void assertClosedToMain(Activity screen) {
        assertTrue(screen.isFinishing());
        // getNextStartedActivity takes the oldest started intent off the queue, so this check must
        // run before any later click starts another screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmScreenPreviewsSavesAndRedrawsTheChosenStyle() {
        int widgetId = widgets.createWidget(AlarmWidgetProvider.class, R.layout.widget_alarm);
        AlarmWidgetSettingActivity screen = open(AlarmWidgetSettingActivity.class, widgetId).get();
        assertEquals("闹钟小组件", ((TextView) screen.findViewById(R.id.tv_middle)).getText().toString());
        // Before any tap, the selected creator is alarm04.
        assertEquals("alarm04", screen.creatorSelected.getAppWidgetName());
        RecyclerView list = screen.findViewById(R.id.widget_list);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Position 1 is alarm02, the second creator; tapping it swaps the preview frame's single
        // child for that style, whose clock text is 0xFFFDEFC2.
        tapStyle(screen, R.id.widget_list, 1);
        FrameLayout preview = screen.findViewById(R.id.setting_content);
        assertEquals(1, preview.getChildCount());
        assertEquals(0xFFFDEFC2, textColor(preview, R.id.clock_time));

        screen.findViewById(R.id.iv_confirm).performClick();
        assertEquals("alarm02", WidgetSharePreference.getAlarmWidgetName(app));
        // Confirm redraws the placed widget at once, so the chosen color already shows in its
        // rendered RemoteViews.
        assertEquals(0xFFFDEFC2, textColor(widgets.getViewFor(widgetId), R.id.clock_time));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertClosedToMain(screen);
    }

    @Test
    public void anniversaryScreenSavesAndKeepsItsWidgetsTappable() {
        int widgetId = widgets.createWidget(AnniversaryWidgetProvider.class, R.layout.widget_anniversary);
        // The screen is opened for id 1 and then handed the real widget id through newIntent; the
        // result and the redraw both use widgetId, so the screen takes its id from the latest
        // intent.
        ActivityController<AnniversaryWidgetSettingActivity> controller = open(AnniversaryWidgetSettingActivity.class, 1);
        controller.newIntent(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        AnniversaryWidgetSettingActivity screen = controller.get();
        tapStyle(screen, R.id.fragment_widget_list_view, 1);
        screen.findViewById(R.id.widget_picker_btn).performClick();

        assertEquals("anniversary02", WidgetSharePreference.getAnniversaryWidgetName(app));
        assertEquals(0xFFFDEFC2, textColor(widgets.getViewFor(widgetId), R.id.widget_stepCount));
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertClosedToMain(screen);

        // The redrawn widget keeps a click target on layout_main that reopens this setting screen
        // for the same widget id.
        widgets.getViewFor(widgetId).findViewById(R.id.layout_main).performClick();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(AnniversaryWidgetSettingActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(widgetId, tapped.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void backClosesWithoutSaving() {
        AnniversaryWidgetSettingActivity screen = open(AnniversaryWidgetSettingActivity.class, 5).get();
        // Position 4 would be anniversary05, but back leaves the stored name at anniversary01.
        tapStyle(screen, R.id.fragment_widget_list_view, 4);
        screen.findViewById(R.id.widget_picker_back).performClick();
        assertEquals("anniversary01", WidgetSharePreference.getAnniversaryWidgetName(app));
        assertClosedToMain(screen);
    }

    @Test
    public void consentDialogAsksForTheWallpaperOrLeavesItDark() {
        // Without READ_MEDIA_IMAGES the consent dialog shows as the screen opens; the positive
        // button requests exactly that permission and closes the dialog.
        AlarmWidgetSettingActivity screen = open(AlarmWidgetSettingActivity.class, 5).get();
        RoundedDialog dialog = (RoundedDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(dialog.isShowing());

        // A fresh screen shows a fresh dialog; declining leaves the preview on the plain
        // 0xFF333333 fill and requests nothing.
        screen = open(AlarmWidgetSettingActivity.class, 5).get();
        dialog = (RoundedDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_negative).performClick();
        ImageView background = screen.findViewById(R.id.widget_background);
        assertEquals(0xFF333333, ((ColorDrawable) background.getBackground()).getColor());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionSkipsTheDialogAndUnreadableWallpaperIsDark() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Clearing dialogs left by earlier screens means a null latest dialog proves this screen
        // showed none.
        ShadowDialog.reset();
        AnniversaryWidgetSettingActivity screen = open(AnniversaryWidgetSettingActivity.class, 5).get();
        assertNull(ShadowDialog.getLatestDialog());
        ImageView background = screen.findViewById(R.id.widget_preview_bckground);
        // With the permission granted but no wallpaper readable, the preview still falls back to
        // the same 0xFF333333 fill.
        assertEquals(0xFF333333, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void tutorialStopsAtItsEndsWrapsOnTheImageAndClosesOnTheBackground() {
        AlarmWidgetSettingActivity screen = open(AlarmWidgetSettingActivity.class, 5).get();
        screen.findViewById(R.id.tv_right).performClick();
        // Idling the main looper lets the tutorial opened by the click appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WidgetTutorialDialog tutorial = (WidgetTutorialDialog) ShadowDialog.getLatestDialog();
        assertFalse(tutorial.btnPrev.isEnabled());
        // performClick runs the listener even on a disabled view, so this checks that the dialog
        // itself stops at the first page.
        tutorial.btnPrev.performClick();
        assertEquals("1 / 5", tutorial.txtIndicator.getText().toString());

        // Six Next presses from page 1 would go past page 5, so the pager must stop there, show
        // the last step title and disable Next.
        for (int i = 0; i < 6; i++) {
            tutorial.btnNext.performClick();
        }
        assertEquals("5 / 5", tutorial.txtIndicator.getText().toString());
        assertEquals("5、点击添加至桌面", tutorial.txtTitle.getText().toString());
        assertFalse(tutorial.btnNext.isEnabled());

        // On the last page, tapping the image wraps back to page 1; tapping the root layout then
        // dismisses the dialog.
        tutorial.tutorialImage.performClick();
        assertEquals("1 / 5", tutorial.txtIndicator.getText().toString());
        tutorial.findViewById(R.id.root_cl).performClick();
        assertFalse(tutorial.isShowing());
    }
}
