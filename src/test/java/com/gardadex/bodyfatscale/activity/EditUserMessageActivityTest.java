/*
 * Tests EditUserMessageActivity end to end against TestMyApplication's ApiServer. loginToEditor
 * logs a fresh account in through LoginActivity and builds the page the login opens. fill then
 * works the birthday popup and the height and region dialogs as a user would, using wheel,
 * turnWheel and confirm to reach the NumberPickers in the latest AlertDialog. The tests cover a
 * first save with a cropped and uploaded head picture and editing a loaded profile. They also
 * cover two camera shots through the same file Uri, and the checks that refuse bad input or an
 * offline head-picture change.
 */
package com.gardadex.bodyfatscale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardadex.bodyfatscale.AppTests;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.TestMyApplication;
import com.gardadex.bodyfatscale.database.Dao.UserDao;
import com.gardadex.bodyfatscale.database.bean.User;
import com.gardadex.common.Utils.SPUtils;
import com.gardadex.common.upload.UploadCloudService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditUserMessageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** 通过登录页登录一个还没有个人信息的新账号，返回登录后打开的个人信息页 */
    private static EditUserMessageActivity loginToEditor(String phone) {
        TestMyApplication.server.addAccount(phone, "pass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("pass");
        login.findViewById(R.id.tv_login).performClick();
        Intent next = AppTests.waitForNextActivity(login, 10);
        // A new account without a profile opens the page with request_type 0, while the edit test
        // below starts it with 1.
        assertEquals(0, next.getIntExtra("request_type", -1));
        return loaded(Robolectric.buildActivity(EditUserMessageActivity.class, next).setup().get());
    }

    /** 等服务器上的个人信息填进页面（地区一栏总会被填上） */
    private static EditUserMessageActivity loaded(EditUserMessageActivity a) {
        // Polls for up to 10 s while the looper runs, so the server's reply can reach the page.
        assertTrue(AppTests.waitFor(() -> !text(a, R.id.tv_province).isEmpty(), 10));
        return a;
    }

    /** 填名字，用选择器选生日（year 年 1 月 1 日）、身高和地区（广东省 深圳市） */
    static void fill(Activity a, String name, int year, int cm) {
        ((EditText) a.findViewById(R.id.et_user_nickanme)).setText(name);
        a.findViewById(R.id.ll_birthday).performClick();
        // The birthday picker is a PopupWindow, not a dialog, so it is found through the
        // application shadow's latest popup.
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) v.findViewById(R.id.pickerview_year)).setValue(year);
        ((NumberPicker) v.findViewById(R.id.pickerview_month)).setValue(1);
        ((NumberPicker) v.findViewById(R.id.pickerview_day)).setValue(1);
        v.findViewById(R.id.pickerview_btn_submit).performClick();
        a.findViewById(R.id.ll_height).performClick();
        // The wheel index is centimetres minus 50, so 172 cm is index 122 and index 0 means 50 cm.
        confirm(turnWheel(0, cm - 50));
        a.findViewById(R.id.ll_district).performClick();
        // Province index 2 and then city index 1 produce the province and city that the first test
        // asserts.
        turnWheel(0, 2);
        confirm(turnWheel(1, 1));
    }

    /** 最新的选项对话框里的第 child 个滚轮 */
    private static NumberPicker wheel(int child) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom area holds one container whose children are the wheels, with child 0 for the
        // province and child 1 for the city in the region dialog.
        return (NumberPicker) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(child);
    }

    /** 把第 child 个滚轮转到 index，并通知它的监听 */
    private static AlertDialog turnWheel(int child, int index) {
        NumberPicker wheel = wheel(child);
        int old = wheel.getValue();
        // NumberPicker.setValue does not call the OnValueChangeListener, so the test calls it
        // itself with the old and new values, as a scroll would.
        wheel.setValue(index);
        NumberPicker.OnValueChangeListener l = shadowOf(wheel).getOnValueChangeListener();
        if (l != null) {
            l.onValueChange(wheel, old, index);
        }
        // The latest dialog is read again after the listener runs, so confirm clicks whichever
        // dialog is current.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper after the click lets the dialog close and posted updates reach the
        // page before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 头像弹窗里的第 i 个选项 */
    private static void choose(int i) {
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) v.findViewById(R.id.select_dialog_list)).getChildAt(i).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 真实解码、压缩头像，如手机上一样
    public void fillsTheProfileWithPickersAndAnUploadedHeadPictureAndSavesIt() {
        // With external storage reported as mounted, FileTools.hasSdcard returns true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String phone = "13800000601";
        EditUserMessageActivity a = loginToEditor(phone);
        a.findViewById(R.id.rb_woman).performClick();
        // The birthday is 1 January of the current year minus 30, so the age is exactly 30
        // whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        fill(a, "小明", year, 172);

        // 头像：相册选图 → 裁剪 → 保存、压缩、上传
        Set<String> before = TestMyApplication.server.files().keySet();
        UploadCloudService service = Robolectric.buildService(UploadCloudService.class).create().get();
        // Registers this service's binder so the activity's bindService for UploadCloudService is
        // answered by this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadCloudService.class), service.onBind(null));
        a.findViewById(R.id.imgv_user_hand_icon).performClick();
        choose(0); // 相册
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The crop Intent must carry the same content Uri the album returned, because
        // FileTools.cropSquareByPhoto passes it on unchanged.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(image, crop.getData());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // This wait is longer than the others because saving, compressing and uploading all finish
        // before this toast.
        assertTrue(AppTests.waitFor(() -> "头像上传完成".equals(ShadowToast.getTextOfLatestToast()), 20));

        // Drops the album and crop Intents still recorded, so the next started activity read is
        // the one the save starts.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.tv_save_edit).performClick();
        Intent main = AppTests.waitForNextActivity(a, 10);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Map<String, String> saved = TestMyApplication.server.members(phone).get(0);
        String birthday = year + "-01-01";
        assertEquals("小明", saved.get("name"));
        // rb_woman was clicked above and is saved as sex 0, while the profile AppTests sets uses 1
        // for a man.
        assertEquals("0", saved.get("sex"));
        assertEquals(birthday, saved.get("birthday"));
        assertEquals("172", saved.get("height"));
        assertEquals("广东省", saved.get("province"));
        assertEquals("深圳市", saved.get("city"));
        String url = saved.get("headimg"); // 上传后服务器给的地址
        assertTrue(TestMyApplication.server.files().containsKey(url) && !before.contains(url));
        byte[] jpeg = TestMyApplication.server.files().get(url); // 压缩后的 JPEG
        // The first two bytes must be the JPEG start marker FF D8, which shows the stored file is
        // the compressed image.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        // The same values must also reach the local database and the user_config preferences, as
        // the checks below assert.
        User user = new UserDao(app).find(saved.get("sub_id"));
        assertEquals(birthday, user.getBirthday());
        assertEquals("172", user.getHeight());
        assertEquals("0", SPUtils.getParam("user_config", app, "sex", ""));
        assertEquals("172", SPUtils.getParam("user_config", app, "height", ""));
        assertEquals("30", SPUtils.getParam("user_config", app, "age", ""));
    }

    @Test
    public void editsTheLoadedProfileOfTheLoggedInUser() {
        String phone = "13800000602";
        AppTests.logIn(phone, "老王"); // 男，1990-06-15，170 cm
        String subId = TestMyApplication.server.members(phone).get(0).get("sub_id");
        // request_type 1 opens the page for an existing profile, which it loads from the server
        // first.
        Intent edit = new Intent(app, EditUserMessageActivity.class).putExtra("request_type", 1);
        EditUserMessageActivity a = loaded(Robolectric.buildActivity(EditUserMessageActivity.class, edit).setup().get());
        assertEquals("老王", text(a, R.id.et_user_nickanme));
        assertEquals("1990-06-15", text(a, R.id.tv_birthday));
        assertTrue(((RadioButton) a.findViewById(R.id.rb_man)).isChecked());
        a.findViewById(R.id.ll_height).performClick();
        // Under the minus-50 mapping, 170 cm is index 120, and 175 cm is set below as 125.
        assertEquals(170 - 50, wheel(0).getValue()); // 从已有身高开始
        confirm(turnWheel(0, 175 - 50));
        a.findViewById(R.id.ll_district).performClick();
        confirm(turnWheel(0, 3)); // 浙江省，第一个城市
        a.findViewById(R.id.tv_save_edit).performClick();
        // For an existing profile the save finishes with RESULT_OK instead of opening MainActivity
        // as the first test does.
        assertTrue(AppTests.waitFor(a::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        Map<String, String> saved = TestMyApplication.server.members(phone).get(0);
        assertEquals("175", saved.get("height"));
        assertEquals("老王", saved.get("name"));
        assertEquals("1990-06-15", saved.get("birthday"));
        assertEquals("杭州市", saved.get("city"));
        assertEquals("175", new UserDao(app).find(subId).getHeight());
        assertEquals("175", SPUtils.getParam("user_config", app, "height", ""));
    }

    /** 系统媒体库的替身：targetSdk 30 以下的应用交给相机的 file Uri，由它换成 content Uri */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every call with one fixed content Uri under EXTRA_STREAM and ignores the method,
         * arg and extras.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        // 其余的用不到
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aSecondCameraPhotoIsStillThereWhenItsCropStarts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A ResolveInfo for ACTION_IMAGE_CAPTURE makes a camera activity resolvable for the camera
        // option.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registering under MediaStore.AUTHORITY routes media-store calls made during the shot to
        // MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        // Both shots use this one path, which is the file Uri the crop Intent is checked against.
        File photo = new File(Environment.getExternalStorageDirectory(), "cover.jpg");
        EditUserMessageActivity a = loginToEditor("13800000603");
        for (int shot = 1; shot <= 2; shot++) {
            a.findViewById(R.id.imgv_user_hand_icon).performClick();
            choose(1); // 相机
            Intent take = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
            // Each shot writes a different single byte, so the file has new content in round 2.
            Files.write(photo.toPath(), new byte[]{(byte) shot}); // 相机写下照片
            // RESULT_OK with no data Intent means the camera wrote the photo to the file it was
            // given.
            shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
            Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Uri.fromFile(photo), crop.getData());
            // The file must exist when each crop starts, and in round 2 it is the photo just
            // written to round 1's path.
            assertTrue("照片 " + shot + " 在裁剪前被删了", photo.exists());
        }
    }

    @Test
    public void refusesAFutureBirthdayAMissingNameOrRegionAndAHeadPictureOffline() {
        EditUserMessageActivity a = loginToEditor("13800000604");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calls onTimeSelect directly with tomorrow's date to reach the future-date check without
        // the picker.
        a.onTimeSelect(tomorrow.getTime());
        assertEquals("请选择正确的出生日期！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.tv_birthday));

        a.onTimeSelect(new GregorianCalendar(1990, 0, 1).getTime());
        ((TextView) a.findViewById(R.id.tv_height)).setText("170");
        a.findViewById(R.id.tv_save_edit).performClick();
        assertEquals("姓名为空了呢", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_user_nickanme)).setText("小红");
        a.findViewById(R.id.tv_save_edit).performClick();
        // The name is checked before the region, so once a name is set, the missing region is
        // reported next.
        assertEquals("地区未设置", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the page.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.imgv_user_hand_icon).performClick();
        assertEquals("当前无网络连接", ShadowToast.getTextOfLatestToast());
    }
}
