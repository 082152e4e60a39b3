/*
 * Tests HomeActivity: its history list of DiscernModel rows for the current user, newest first,
 * the empty state, swipe delete, and opening a row. When a row's picture no longer exists, the
 * click drops the record. It also covers the version check that decides whether the update dialog
 * shows, APK downloads with progress, failed and invalid downloads, and the market fallback when
 * there is no download URL. home() registers the version answer before launching, because the
 * launch sends that request. save() writes records straight to the database with rising
 * timestamps.
 */
package com.cydanex.tscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.SharedPreferencesUtil;
import com.cydanex.tscan.util.db.DbOptrolUtil;
import com.cydanex.tscan.util.db.model.DiscernModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class HomeActivityTest extends AppTest {
    /**
     * Rising timestamps, 1000 then 1001 and so on, make the save order the age order.
     */
    private long time = 1000;

    private HomeActivity home(String userId, int versionCode, String downUrl) {
        SharedPreferencesUtil.instanseShareUtil().setUserIdStr(app, userId);
        // An empty downUrl gives an update with no download address.
        TestServer.answer("api/v1.version/index", "{\"error\":0,\"data\":{\"version_code\":" + versionCode
                + ",\"force\":0,\"down_url\":\"" + downUrl + "\",\"update_info\":\"新功能\"}}");
        return launch(HomeActivity.class);
    }

    /** Opens Home with an update whose APK is at path on the server, taps its download button, and gives the dialog. */
    private Dialog download(int versionCode, String path) throws Exception {
        // The APK address is built from the base URL that TestServer.start() put in the system
        // property.
        home("7", versionCode, System.getProperty("tscan.base_url") + path);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shengji_text_view).performClick();
        return dialog;
    }

    private String save(String userId, String name, boolean withPicture) throws Exception {
        File pic = new File(app.getCacheDir(), name + ".jpg");
        if (withPicture) {
            // Without a picture, the record points at a file that does not exist.
            pic.createNewFile();
        }
        DiscernModel model = new DiscernModel();
        model.setUserid(userId);
        model.setFilePath(pic.getPath());
        model.setFileName(name);
        model.setTimestamp(time++);
        // The stored result holds two lines, which a row shows each followed by a space, for
        // example "PIC_new甲 乙 ".
        model.setDiscernResult("{\"error\":0,\"msg\":\"\",\"data\":[\"" + name + "甲\",\"乙\"]}");
        model.save();
        return pic.getPath();
    }

    private static RecyclerView list(HomeActivity home, int rows) throws Exception {
        RecyclerView list = home.findViewById(R.id.camera_history_recycle);
        // Rows are laid out through the main looper, so the test runs it until the row count is
        // reached.
        idleUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOnlyTheUsersRecordsNewestFirstElseTheEmptyState() throws Exception {
        save("7", "PIC_old", true);
        save("8", "PIC_other", true);
        save("7", "PIC_new", true);
        HomeActivity home = home("7", 1, "");
        // Only two rows: the record saved for user "8" is not listed.
        RecyclerView list = list(home, 2);
        assertEquals("PIC_new", text(list.getChildAt(0), R.id.item_name_text));
        assertEquals("PIC_new甲 乙 ", text(list.getChildAt(0), R.id.item_result_text));
        assertEquals("PIC_old", text(list.getChildAt(1), R.id.item_name_text));
        assertEquals(View.GONE, home.findViewById(R.id.no_data_text).getVisibility());

        // User "9" has no records, so a fresh Home shows only the empty text.
        HomeActivity empty = home("9", 1, "");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data_text).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.camera_history_recycle).getVisibility());
    }

    @Test
    public void swipeMenuDeleteRemovesTheRecord() throws Exception {
        String path = save("7", "PIC_1", true);
        RecyclerView list = list(home("7", 1, ""), 1);
        // swipe_right comes from the yanzhenjie recyclerview library; its first child is the
        // delete menu item used here.
        ViewGroup menu = list.getChildAt(0).findViewById(com.yanzhenjie.recyclerview.x.R.id.swipe_right);
        menu.getChildAt(0).performClick();
        assertNull(DbOptrolUtil.newInstance().discernModelsWithPath(path));
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.no_data_text).getVisibility());
    }

    @Test
    public void clickOpensTheRecordOrDropsItWhenThePictureIsGone() throws Exception {
        String gone = save("7", "PIC_gone", false);
        String kept = save("7", "PIC_kept", true);
        HomeActivity home = home("7", 1, "");
        RecyclerView list = list(home, 2);
        // Row 0 is PIC_kept, saved after PIC_gone and so newer.
        list.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(kept, open.getStringExtra("imagePath"));
        // The opened screen gets the stored result JSON as dis_data.
        assertEquals(DbOptrolUtil.newInstance().discernModelsWithPath(kept).getDiscernResult(),
                open.getStringExtra("dis_data"));

        // Row 1's picture was never created; the click removes its record and row and starts no
        // activity.
        list.getChildAt(1).performClick();
        assertNull(DbOptrolUtil.newInstance().discernModelsWithPath(gone));
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(nextStarted());
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() throws Exception {
        home("7", 1, "");
        // When no dialog appears there is nothing to wait for, so the test lets 500 ms of wall
        // time pass to give the answer a chance.
        long answered = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > answered);
        // The app sends its own version code, here 1, as the form field code; a server code of 1
        // is not newer.
        assertEquals("1", TestServer.last("api/v1.version/index").form("code"));
        assertNull(ShadowDialog.getLatestDialog());

        home("7", 2, "");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("新功能", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.version_info_show));
    }

    @Test
    public void downloadReportsProgressThenOffersTheInstall() throws Exception {
        // The build's resource package carries this app's manifest, so it reads as an APK of this app.
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        TestServer.answerBytes("apk/new.apk", apk);
        // FileUtil's folders are fixed by the first test that used it; the install's FileProvider reads them here.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtil.TSCAN_DIR).getParent());
        Dialog dialog = download(2, "apk/new.apk");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar_layout).getVisibility());

        View install = dialog.findViewById(R.id.install_apk_btn);
        idleUntil(() -> install.getVisibility() == View.VISIBLE);
        // The progress text reaches "100%" by the time the install button shows.
        assertEquals("100%", text(dialog.getWindow().getDecorView(), R.id.text_progress));
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The saved name carries the version code, here wxsb_2_apk.apk, and must hold every served
        // byte.
        assertEquals(apk.length, new File(FileUtil.createSdCarFileMethod(), "wxsb_2_apk.apk").length());
    }

    @Test
    public void aFailedDownloadIsNotInstalled() throws Exception {
        Dialog dialog = download(2, "apk/missing.apk");
        // The test waits until the 404 request has really been made, then gives the app 500 ms to
        // react.
        idleUntil(() -> TestServer.last("apk/missing.apk") != null);
        long answered = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > answered);
        assertEquals(View.GONE, dialog.findViewById(R.id.install_apk_btn).getVisibility());
        assertNull(nextStarted());
    }

    @Test
    public void aPageInPlaceOfTheApkIsNotInstalled() throws Exception {
        // A Wi-Fi sign-in page answers in place of the APK.
        TestServer.answer("apk/page.apk", "<html>请先登录</html>");
        Dialog dialog = download(3, "apk/page.apk");
        // The install button still appears, but pressing nothing starts no install; the
        // invalid-package toast is shown instead.
        idleUntil(() -> dialog.findViewById(R.id.install_apk_btn).getVisibility() == View.VISIBLE);
        assertNull(nextStarted());
        assertEquals("安装包无效，请重新下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutDownloadUrlTheUpdateOpensTheBrandsMarket() throws Exception {
        home("7", 2, "");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        View download = ShadowDialog.getLatestDialog().findViewById(R.id.shengji_text_view);
        download.performClick();
        Intent market = nextStarted();
        assertEquals("market://details?id=com.cydanex.tscan", market.getDataString());
        // With the default brand, the market intent names no package.
        assertNull(market.getPackage());

        // With BRAND set to Xiaomi, the same click targets com.xiaomi.market.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        download.performClick();
        assertEquals("com.xiaomi.market", nextStarted().getPackage());
    }
}
