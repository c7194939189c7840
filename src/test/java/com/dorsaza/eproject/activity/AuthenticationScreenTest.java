/*
 * Robolectric tests that drive the card-authentication screen against an in-process BackendServer,
 * which each test starts fresh and stops afterwards. Helpers open the screen through
 * MainActivity's buttons, fill in and submit the form, and answer camera or album launches with
 * fake image bytes. Replies arrive from RxJava io threads through main-looper posts, so checks on
 * toasts, dialogs and started activities first poll with await.
 */
package com.dorsaza.eproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import com.chinaums.common.utils.permission.UMSPermissionUtil.RequestActivity;
import com.dorsaza.eproject.R;
import com.dorsaza.eproject.utils.Constant;
import com.dorsaza.eproject.view.PrivacyForPisDialog;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationScreenTest {

    /**
     * Port read from BASE_URL, so the server listens exactly where the app's Retrofit client sends
     * requests.
     */
    private static final int PORT = URI.create(Constant.BASE_URL).getPort();
    /**
     * An 18-character id of 17 digits then X, the shape the server's check accepts.
     */
    private static final String ID = "11010519491231002X";
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Clicks the home button for a type and builds the screen from the Intent that click started,
     * so the screen gets exactly the extras MainActivity sends.
     */
    private static Activity open(int auditTypeVal) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewGroup entries = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The buttons sit in the order 1, 2, 3, 4, 6, so type t is child t-1 and type 6 is child
        // 4.
        entries.getChildAt(auditTypeVal == 6 ? 4 : auditTypeVal - 1).performClick();
        return Robolectric.buildActivity(Authentication4BDActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void submit(Activity screen, String id) {
        ((EditText) screen.findViewById(R.id.authentication_name)).setText("张三");
        ((EditText) screen.findViewById(R.id.authentication_id)).setText(id);
        screen.findViewById(R.id.authentication_submit).performClick();
    }

    // Taps a photo slot, then 0 album or 1 camera in the sheet.
    private static void tapSheet(Activity screen, int slotId, int item) {
        screen.findViewById(slotId).performClick();
        // The sheet is the latest shown AlertDialog, and clickOnItem fires the same listener as
        // tapping that row.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    // Answers the camera or album request, taps the given slots, and waits for the upload.
    private static void returnPicture(Activity screen, String bytes, int... slotsTappedBeforeReply) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri picture = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera launch carries EXTRA_OUTPUT and an album pick does not, so for a pick a
        // MediaStore entry is inserted to act as the chosen image.
        if (picture == null) {
            ContentValues values = new ContentValues();
            values.put(Media.DISPLAY_NAME, "picked");
            values.put(Media.MIME_TYPE, "image/jpeg");
            values.put(Media.RELATIVE_PATH, "Pictures");
            picture = screen.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }
        // The text's bytes become the content behind the Uri, which the app copies and uploads,
        // and the server stores them without checking that they form a JPEG.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes.getBytes()));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        // These slots are tapped while the upload this result started may still be running, which
        // queues the next pick.
        for (int slot : slotsTappedBeforeReply) {
            tapSheet(screen, slot, 0);
        }
        // Waits until no shown dialog is still open, including a loading dialog. Sheets are
        // already closed, since an item click dismisses an AlertDialog.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static void await(BooleanSupplier condition) {
        // Makes up to 100 rounds of running queued main-thread work and sleeping 50 ms, about 5 s
        // in all. On timeout it returns silently and leaves the caller's assertion to fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(50_000_000);
        }
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(getTextOfLatestToast()));
        assertEquals(text, getTextOfLatestToast());
    }

    /**
     * Waits for the screen to start the web page, builds that page, and returns the URL its
     * WebView loaded.
     */
    private static String awaitPageUrl(Activity screen) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        Activity page = Robolectric.buildActivity(AuditWebViewActivity.class, started[0]).setup().get();
        assertFalse(screen.isFinishing());
        return shadowOf((WebView) page.findViewById(R.id.audit_web_view)).getLastLoadedUrl();
    }

    @Test
    public void eachEntryOpensTheScreenForItsTypeAndBackOrSkipCloses() {
        // Type t uses label t-1. Index 5, for type 6, is empty, so that title is just 实名认证.
        String[] labels = {"普通卡", "学生卡", "优军卡", "老年卡", "", ""};
        for (int type : new int[]{1, 2, 3, 4, 6}) {
            Activity screen = open(type);
            String title = labels[type - 1] + "实名认证";
            assertEquals(title, ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
            assertEquals(type == 6 ? "实名认证:" : title, ((TextView) screen.findViewById(R.id.tv_authentication_title)).getText().toString());
            assertEquals(type == 6, visible(screen, R.id.authentication_skip));
            assertEquals(type == 3, visible(screen, R.id.ll_auth_yj));
            assertEquals(type == 2, visible(screen, R.id.ll_auth_xs));
            int top = screen.findViewById(R.id.title_view).getPaddingTop();
            // The title bar must be padded by exactly the system status_bar_height, which the
            // immersive layout reads.
            assertTrue(top > 0 && top == screen.getResources().getDimensionPixelSize(
                    screen.getResources().getIdentifier("status_bar_height", "dimen", "android")));
            // back, or skip on type 6 (back to MainActivity), closes the screen
            screen.findViewById(type == 6 ? R.id.authentication_skip : R.id.title_back).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(type == 6, shadowOf(screen).getNextStartedActivity() != null);
        }
    }

    @Test
    public void cameraPhotoOnType3IsUploadedAndApplied() {
        Activity screen = open(3);
        tapSheet(screen, R.id.authentication_ll_yj, 1);
        var request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2000, request.requestCode);
        shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        // The result callback is called by hand, with 0 meaning PERMISSION_GRANTED; the app's
        // reply is to launch the camera, which the next line cancels.
        screen.onRequestPermissionsResult(2000, request.requestedPermissions, new int[]{0});
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(visible(screen, R.id.iv_picture_yj));
        tapSheet(screen, R.id.authentication_ll_yj, 1);
        returnPicture(screen, "jpeg");
        assertTrue(visible(screen, R.id.iv_picture_yj));
        submit(screen, ID);
        awaitToast("提交成功");
        assertEquals(".activity.MainActivity", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
        assertTrue(screen.isFinishing());
        // matches needs the whole line. The trailing space means imgUrl2 arrived as an empty
        // string, and img1 shows this was the first file stored.
        assertTrue(server.getApplications().get(0).matches("3 \\S+img1.jpg "));
    }

    @Test
    public void albumOnType2FillsFrontAndBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        Activity screen = open(2);
        tapSheet(screen, R.id.authentication_ll_xs_1, 0);
        returnPicture(screen, "front", R.id.authentication_ll_xs_2);
        returnPicture(screen, "back");
        assertTrue(visible(screen, R.id.iv_picture_xs_1) && visible(screen, R.id.iv_picture_xs_2));
        submit(screen, ID);
        awaitToast("提交成功");
        assertTrue(server.getApplications().get(0).matches("2 \\S+img1.jpg \\S+img2.jpg"));
    }

    @Test
    public void submitChecksAndRefusals() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        Activity screen = open(2);
        submit(screen, "");
        assertEquals("请完整输入姓名与身份证号", getTextOfLatestToast());
        submit(screen, ID);
        assertEquals("请上传正面证件照片", getTextOfLatestToast());
        tapSheet(screen, R.id.authentication_ll_xs_1, 0);
        returnPicture(screen, "front");
        submit(screen, ID);
        assertEquals("请上传反面证件照片", getTextOfLatestToast());

        screen = open(3);
        submit(screen, ID);
        assertEquals("请上传证件照片", getTextOfLatestToast());
        tapSheet(screen, R.id.authentication_ll_yj, 0);
        returnPicture(screen, "photo");
        // With the server down the call fails without an HTTP status, so HttpSubscriber reports
        // -1, which the toast includes.
        server.stop();
        submit(screen, ID);
        await(() -> getTextOfLatestToast().startsWith("数据返回异常"));
        assertTrue(getTextOfLatestToast().startsWith("数据返回异常   -1   "));
        // A new server starts with an empty file store, so the imgUrl1 uploaded earlier is no
        // longer stored and the application is refused.
        server = new BackendServer(PORT);
        submit(screen, ID);
        awaitToast("证件照片无效，请重新上传");
        assertTrue(server.getApplications().isEmpty());
    }

    @Test
    public void verificationWithPermissionsHeldLoadsThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        Activity screen = open(1);
        submit(screen, "");
        assertEquals("请完整输入姓名与身份证号", getTextOfLatestToast());
        submit(screen, "1101051949123100");
        awaitToast("姓名或身份证号不正确");
        submit(screen, ID);
        // %E5%BC%A0%E4%B8%89 is 张三 in UTF-8 percent form, as BackendServer writes it into the page
        // link.
        assertEquals(Constant.BASE_URL + "member/verify?name=%E5%BC%A0%E4%B8%89", awaitPageUrl(screen));
    }

    @Test
    public void privacyDialogComesBeforeThePermissionRequest() {
        Activity screen = open(6);
        submit(screen, ID);
        var dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyForPisDialog);
        assertFalse(shadowOf(dialog).isCancelable() || shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.findViewById(R.id.privacy_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("请完成权限授权", getTextOfLatestToast());

        for (int result : new int[]{-1, 0}) { // denied, then granted
            ShadowToast.reset();
            submit(screen, ID);
            ShadowDialog.getLatestDialog().findViewById(R.id.privacy_confirm).performClick();
            // The permission helper starts its RequestActivity from the application context, so
            // the Intent is read from the application's shadow.
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            var asking = Robolectric.buildActivity(RequestActivity.class, request).setup().get();
            String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
            shadowOf(asking).getNextStartedActivity(); // the system's prompt
            // Both entries get the same result, where -1 is PERMISSION_DENIED and 0 is
            // PERMISSION_GRANTED.
            asking.onRequestPermissionsResult(1, asked, new int[]{result, result});
            assertEquals(result == -1 ? "请完成权限授权" : null, getTextOfLatestToast());
        }
        assertTrue(awaitPageUrl(screen).startsWith(Constant.BASE_URL + "member/verify?name="));
    }
}
