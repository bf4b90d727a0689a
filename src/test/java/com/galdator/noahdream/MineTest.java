/*
 * Drives the 我的 tab of MainActivity and the screens reached from it. These cover the header when
 * logged in and logged out, changing the avatar from the gallery and the camera, the member and
 * partner centres, settings with cache clearing and sharing, account info, password change,
 * notification switches, feedback and the about page. openMine builds MainActivity, clicks the tab
 * and keeps the controller in main. fromMine and fromSettings chain clicks and hand the started
 * intent to next for the target activity. Results of started activities are fed back through
 * Robolectric's activity shadow, and asynchronous replies are awaited with waitFor on toasts, the
 * stored user or the preferences.
 */
package com.galdator.noahdream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.galdator.noahdream.activity.AboutUsActivity;
import com.galdator.noahdream.activity.AccountInfoActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.LoveHouseActivity;
import com.galdator.noahdream.activity.MainActivity;
import com.galdator.noahdream.activity.ModifyPsdActivity;
import com.galdator.noahdream.activity.MsgNotifyActivity;
import com.galdator.noahdream.activity.MyRankActivity;
import com.galdator.noahdream.activity.RankListActivity;
import com.galdator.noahdream.activity.SettingActivity;
import com.galdator.noahdream.activity.SuggestionActivity;
import com.galdator.noahdream.activity.UseprotocolActivity;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.SharedPreUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTestBase {

    /**
     * Holds the controller of the last MainActivity built by openMine, so a test can later pause
     * and resume that same activity and make the header reread the user.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity with the 我的 tab shown. */
    private MainActivity openMine() {
        // setup() brings the activity to resumed. Each call replaces main, so only the most recent
        // MainActivity can be paused and resumed.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TextView) main.get().findViewById(R.id.activity_main_tab_mine)).performClick();
        return main.get();
    }

    /**
     * Opens the Mine tab, clicks the entry view and returns the activity of class cls that next
     * produces from what was started.
     */
    private <T extends Activity> T fromMine(int entry, Class<T> cls) {
        MainActivity activity = openMine();
        activity.findViewById(entry).performClick();
        return next(activity, cls);
    }

    /**
     * Takes two hops: the settings entry on the Mine tab opens SettingActivity, and then the given
     * entry inside settings is clicked.
     */
    private <T extends Activity> T fromSettings(int entry, Class<T> cls) {
        SettingActivity setting = fromMine(R.id.option_set, SettingActivity.class);
        setting.findViewById(entry).performClick();
        return next(setting, cls);
    }

    @Test
    public void headerShowsTheLoggedInUser() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity activity = openMine();
        assertEquals("梦想家", text(activity, R.id.fragment_mine_user_name));
        assertEquals("心中有梦，脚下有路", text(activity, R.id.fragment_mine_user_signature));
    }

    @Test
    public void loggedOutEntriesOpenLogin() {
        MainActivity activity = openMine();
        // When logged out, the name field shows the login prompt instead of a nickname.
        assertEquals("登录/注册", text(activity, R.id.fragment_mine_user_name));
        activity.findViewById(R.id.fragment_mine_user_image).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The request code comes from a fragment, which carries its own index in the upper 16
        // bits. Masking with 0xffff keeps the fragment's own code, here 3.
        assertEquals(3, login.requestCode & 0xffff);
    }

    /** Picks from the gallery a media row whose DATA file holds png (null: a row that is gone). */
    private MainActivity pickFromGallery(BufferedImage png) throws Exception {
        // The dialog order used here is item 0 for the camera and item 1 for the gallery, as
        // cameraPhotoIsUploadedAsTheAvatar also relies on.
        MainActivity activity = openMine();
        activity.findViewById(R.id.fragment_mine_user_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar.png");
        // Inserting a row into the shadowed media store yields a content uri. Its DATA column is
        // then read back to learn where the picture file has to be written.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // With null the row is deleted before the result arrives, so the fragment's lookup of the
        // uri finds nothing.
        if (png == null) {
            activity.getContentResolver().delete(uri, null, null);
        } else {
            Cursor cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            assertTrue(cursor.moveToFirst());
            File file = new File(cursor.getString(0));
            // The folder named by the DATA path may not exist on the test file system yet, so it
            // is created first.
            file.getParentFile().mkdirs();
            ImageIO.write(png, "png", file);
        }
        // Delivers RESULT_OK for the pick intent, as if the gallery had returned this uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return activity;
    }

    @Test
    public void avatarFromGalleryIsUploadedAndShownFromServer() throws Exception {
        loginAs("13800000001", "123456");
        // The picture is 7 by 5 pixels. Its width of 7 is what identifies it when it comes back
        // from the server below.
        MainActivity activity = pickFromGallery(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB));
        waitFor("avatar saved", () -> XDBHelper.getUserFromId("1").getUser_avatar().startsWith("upload/"));
        ImageView image = (ImageView) activity.findViewById(R.id.fragment_mine_user_image);
        // the 7 px wide picture comes back from the server's "upload/..." path
        waitFor("avatar shown", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7);
    }

    @Test
    public void cameraPhotoIsUploadedAsTheAvatar() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity activity = openMine();
        activity.findViewById(R.id.fragment_mine_user_image).performClick();
        // Item 0 of the avatar dialog starts the camera with an EXTRA_OUTPUT uri for the photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // a camera that wrote nothing: the server refuses the empty file, the avatar stays
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("refused", () -> "请选择图片".equals(lastToast()));
        // After the refusal, user 1's stored avatar is still its original path.
        assertEquals("upload/seed/avatar1.png", XDBHelper.getUserFromId("1").getUser_avatar());
        // the camera writes its photo into the file the fragment made
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 9 by 4 picture into the output file, and the same camera result is delivered
        // again.
        ImageIO.write(new BufferedImage(9, 4, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("avatar saved", () -> XDBHelper.getUserFromId("1").getUser_avatar().startsWith("upload/"));
    }

    @Test
    public void galleryItemWithoutPathUploadsNothing() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity activity = pickFromGallery(null);
        // A gallery row whose file is gone yields this toast, and nothing is uploaded.
        assertEquals("本地不存在这张图片，请重新选择", lastToast());
        // an item of a provider that has no DATA column
        activity.findViewById(R.id.fragment_mine_user_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The uri has an arbitrary authority. The RoboCursor registered for it has only a
        // DISPLAY_NAME column, so a query for DATA gets no path.
        Uri cloud = Uri.parse("content://cloud/images/3");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DISPLAY_NAME));
        cursor.setResults(new Object[][] {{"avatar.png"}});
        shadowOf(activity.getContentResolver()).setCursor(cloud, cursor);
        // The toast count is taken first, so the test can assert that exactly one new toast
        // appeared without depending on its text. The stored avatar must also be unchanged.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("upload/seed/avatar1.png", XDBHelper.getUserFromId("1").getUser_avatar());
    }

    @Test
    public void myPageWithoutStoredUserOpensNothing() {
        // Sets the login flags and user id straight into the preferences, with no login through
        // the server. Clicking the personal page entry then starts no activity.
        SharedPreUtils.setIsLogin(app, true);
        SharedPreUtils.setUserId(app, "1");
        MainActivity activity = openMine();
        activity.findViewById(R.id.radiogroup_mine).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void memberCentreShowsHeartsAndOpensRanking() throws Exception {
        loginAs("13800000001", "123456");
        MyRankActivity rank = fromMine(R.id.radiogroup_menber, MyRankActivity.class);
        // The heart count arrives asynchronously, so the test waits for the exact text before
        // checking the name.
        waitFor("hearts", () -> text(rank, R.id.activity_my_rank_heart).equals("爱心：120"));
        assertEquals("梦想家", text(rank, R.id.activity_my_rank_name));
        rank.findViewById(R.id.activity_my_rank_ranklist).performClick();
        // Clicking the ranking entry must start RankListActivity, which next takes from the
        // started intent.
        next(rank, RankListActivity.class);
    }

    @Test
    public void partnerCentreShowsItsText() throws Exception {
        loginAs("13800000001", "123456");
        LoveHouseActivity house = fromMine(R.id.radiogroup_partner, LoveHouseActivity.class);
        assertEquals("合作中心", text(house, R.id.head_activity_center_title));
        assertTrue(text(house, R.id.activity_love_house_content).contains("合作方式"));
        house.findViewById(R.id.head_activity_back).performClick();
        // The back button in the header finishes the activity.
        assertTrue(house.isFinishing());
    }

    @Test
    public void settingsShowAccountClearCacheAndShare() throws Exception {
        loginAs("13800000001", "123456");
        // Marks external storage as mounted and puts a 2048-byte file in the external cache dir.
        // The settings should then show its size, since 2048 / 1024 gives 2.0KB.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.write(new File(app.getExternalCacheDir(), "c.tmp").toPath(), new byte[2048]);
        SettingActivity setting = fromMine(R.id.option_set, SettingActivity.class);
        // The account field shows the phone number with its last four digits masked.
        assertEquals("1380000****", text(setting, R.id.activity_settings_account));
        assertEquals("2.0KB", text(setting, R.id.activity_settings_clear));
        setting.findViewById(R.id.activity_settings_clear_cache).performClick();
        // Clearing the cache resets the shown size to 0B and shows a success toast.
        assertEquals("0B", text(setting, R.id.activity_settings_clear));
        assertEquals("清除成功", lastToast());
        setting.findViewById(R.id.activity_settings_share).performClick();
        // Sharing starts a chooser intent rather than a specific app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(setting).getNextStartedActivity().getAction());
    }

    @Test
    public void savedAccountInfoShowsInTheHeader() throws Exception {
        loginAs("13800000001", "123456");
        AccountInfoActivity info = fromSettings(R.id.activity_settings_account_info, AccountInfoActivity.class);
        EditText nickname = (EditText) info.findViewById(R.id.activity_account_info_nickname);
        assertEquals("梦想家", nickname.getText().toString());
        // Edits the nickname and the introduction, then saves through the header's right button.
        // The activity finishes once the save succeeds.
        nickname.setText("新梦想家");
        ((EditText) info.findViewById(R.id.activity_account_info_introduction)).setText("新简介");
        info.findViewById(R.id.head_activity_right).performClick();
        waitFor("saved", info::isFinishing);
        // Pausing and resuming the same MainActivity makes the Mine tab reread the stored user, so
        // the header shows the new values.
        main.pause().resume();
        assertEquals("新梦想家", text(main.get(), R.id.fragment_mine_user_name));
        assertEquals("新简介", text(main.get(), R.id.fragment_mine_user_signature));
    }

    @Test
    public void emptyNicknameIsNotSent() throws Exception {
        loginAs("13800000001", "123456");
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        ((EditText) info.findViewById(R.id.activity_account_info_nickname)).setText("  ");
        info.findViewById(R.id.head_activity_right).performClick();
        assertEquals("昵称不能为空", lastToast());
        assertFalse(info.isFinishing());
    }

    /**
     * Fills the old, new and repeated password fields, then clicks OK.
     */
    private void changePassword(ModifyPsdActivity psd, String old, String fresh, String repeat) {
        ((EditText) psd.findViewById(R.id.activity_modify_psd_old)).setText(old);
        ((EditText) psd.findViewById(R.id.activity_modify_psd_new)).setText(fresh);
        ((EditText) psd.findViewById(R.id.activity_modify_psd_repeat)).setText(repeat);
        psd.findViewById(R.id.activity_modify_psd_ok).performClick();
    }

    /** Only this hex SHA-256 digest of the password is kept in the preferences. */
    private static String sha256(String password) throws Exception {
        // BigInteger(1, digest) reads the 32 digest bytes as a positive number. %064x pads the
        // result to 64 hex digits, so leading zero bytes are kept.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    @Test
    public void passwordChangeStoresTheNewPassword() throws Exception {
        loginAs("13800000001", "123456");
        ModifyPsdActivity psd = fromSettings(R.id.activity_settings_modify_psd, ModifyPsdActivity.class);
        changePassword(psd, "123456", "654321", "654321");
        waitFor("changed", psd::isFinishing);
        // The preference must not hold the new password as plain text, only its SHA-256 hex
        // digest.
        assertNotEquals("654321", SharedPreUtils.getUserPSD(app));
        assertEquals(sha256("654321"), SharedPreUtils.getUserPSD(app));
        // A login with the new password must now succeed.
        loginAs("13800000001", "654321");
    }

    @Test
    public void passwordErrorsKeepTheOldPassword() throws Exception {
        loginAs("13800000001", "123456");
        ModifyPsdActivity psd = Robolectric.buildActivity(ModifyPsdActivity.class).setup().get();
        // An empty new password and two different new passwords are both rejected before anything
        // is sent, each with its own toast.
        changePassword(psd, "123456", "", "");
        assertEquals("密码不能为空", lastToast());
        changePassword(psd, "123456", "654321", "654320");
        assertEquals("两次输入的新密码不一致", lastToast());
        changePassword(psd, "000000", "654321", "654321");
        // A wrong old password goes to the server. Its reply replaces the mismatch toast, the
        // activity stays open and the stored digest is still that of the old password.
        waitFor("server message", () -> !"两次输入的新密码不一致".equals(lastToast()));
        assertFalse(psd.isFinishing());
        assertEquals(sha256("123456"), SharedPreUtils.getUserPSD(app));
    }

    @Test
    public void notificationSwitchesPersist() throws Exception {
        loginAs("13800000001", "123456");
        MsgNotifyActivity notify = fromSettings(R.id.activity_settings_msg_noti, MsgNotifyActivity.class);
        Switch voice = (Switch) notify.findViewById(R.id.activity_msg_notify_voice);
        // The voice switch starts checked when nothing has been stored yet.
        assertTrue(voice.isChecked());
        voice.performClick();
        // Clicking the voice switch stores false for voice only; receiving messages stays on.
        assertFalse(SharedPreUtils.getIsOpenVoice(app));
        assertTrue(SharedPreUtils.getIsReceiveMsg(app));
        // A new MsgNotifyActivity reads the switches back from the preferences: voice off,
        // vibrator still on.
        notify = Robolectric.buildActivity(MsgNotifyActivity.class).setup().get();
        assertFalse(((Switch) notify.findViewById(R.id.activity_msg_notify_voice)).isChecked());
        assertTrue(((Switch) notify.findViewById(R.id.activity_msg_notify_vibrator)).isChecked());
    }

    @Test
    public void feedbackIsSentAndKept() throws Exception {
        loginAs("13800000001", "123456");
        SuggestionActivity sug = fromSettings(R.id.activity_settings_suggestion, SuggestionActivity.class);
        sug.findViewById(R.id.head_activity_right).performClick();
        // Empty feedback is refused with a toast before anything is sent.
        assertEquals("意见不能为空", lastToast());
        ((EditText) sug.findViewById(R.id.activity_suggestion_content)).setText("希望增加夜间模式");
        ((EditText) sug.findViewById(R.id.activity_suggestion_contact)).setText("a@b.c");
        sug.findViewById(R.id.head_activity_right).performClick();
        waitFor("sent", () -> "意见反馈发送成功".equals(lastToast()));
        // After a successful send, the content field is cleared.
        assertEquals("", text(sug, R.id.activity_suggestion_content));
        // Uses reflection to reach the server's private field state, and from it feedbacks, to
        // check that the server kept the sent text.
        Field state = server.getClass().getDeclaredField("state");
        state.setAccessible(true);
        Field kept = state.getType().getDeclaredField("feedbacks");
        kept.setAccessible(true);
        assertTrue(kept.get(state.get(server)).toString().contains("希望增加夜间模式"));
    }

    @Test
    public void aboutShowsVersionChecksUpdateAndOpensProtocol() throws Exception {
        loginAs("13800000001", "123456");
        AboutUsActivity about = fromSettings(R.id.activity_settings_about_us, AboutUsActivity.class);
        assertEquals("版本号：V1.0", text(about, R.id.activity_about_us_version));
        assertEquals("为梦而生", text(about, R.id.activity_about_us_name));
        about.findViewById(R.id.activity_about_us_check_update).performClick();
        // Checking for updates ends in a toast mentioning 1.1, which the test waits for.
        waitFor("update message", () -> lastToast() != null && lastToast().contains("1.1"));
        about.findViewById(R.id.activity_about_us_protocol).performClick();
        // The protocol entry must start UseprotocolActivity.
        next(about, UseprotocolActivity.class);
    }
}
