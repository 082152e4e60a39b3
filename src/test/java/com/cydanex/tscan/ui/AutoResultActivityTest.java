/*
 * Tests the crop-and-recognise screen, from opening a generated picture as a camera shot to
 * cropping it and uploading it to the OCR path on the test server. They also cover showing the
 * returned lines, saving one DiscernModel for user "7", and what follows: copy, saving as txt and
 * pdf, rename, pause, reopening from Home's list, and rotating. Each test starts with open(),
 * which writes the picture, launches the activity and waits for the crop view to get its drawable.
 * recognise() registers a successful OCR answer, taps the check button and waits for the result
 * view.
 */
package com.cydanex.tscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.SharedPreferencesUtil;
import com.cydanex.tscan.util.db.DbOptrolUtil;
import com.cydanex.tscan.util.db.model.DiscernModel;
import com.cydanex.tscan.view.crop.view.CropImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics make bitmaps hold and decode real pixels; the colour checks below depend on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResultActivityTest extends AppTest {
    private AutoResultActivity activity;
    private CropImageView crop;

    private void open() throws Exception {
        open(FileUtil.createCameraPicFile("PIC_test.jpg"));
    }

    // Writes a 40x20 JPEG, left half red and right half blue, to path and opens it as a camera shot.
    private void open(String path) throws Exception {
        // The user id must be set before launch; records() reads the rows saved for "7".
        SharedPreferencesUtil.instanseShareUtil().setUserIdStr(app, "7");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        int[] red = new int[20 * 20];
        Arrays.fill(red, Color.RED);
        // With stride 20, the 20x20 red block starting at (0,0) covers x 0 to 19 on all 20 rows,
        // so it is exactly the left half of the 40x20 picture.
        picture.setPixels(red, 0, 20, 0, 0, 20, 20);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 keeps the colours close to pure. Even so, the colour checks use
            // thresholds (>200, <60) so that JPEG drift cannot fail them.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        activity = launch(AutoResultActivity.class, new Intent(app, AutoResultActivity.class)
                .putExtra("imagePath", path).putExtra("isCamera", true));
        crop = activity.findViewById(R.id.crop_image_view);
        // The picture reaches the crop view through the main looper, so the test runs it until the
        // drawable is set.
        idleUntil(() -> crop.getDrawable() != null);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private void recognise() throws Exception {
        // Two lines come back; the screen shows each line followed by "\n", which gives
        // "第一行\nsecond\n".
        TestServer.answer("api/v1.orc/index", "{\"error\":0,\"msg\":\"\",\"data\":[\"第一行\",\"second\"]}");
        click(R.id.text_check_btn_layout);
        idleUntil(() -> activity.findViewById(R.id.result_scroll_show).isShown());
    }

    private static List<DiscernModel> records() {
        return DbOptrolUtil.newInstance().discernModels("7");
    }

    @Test
    public void checkUploadsTheDraggedCropShowsTheLinesAndSavesOneRecord() throws Exception {
        open();
        // Drag the frame's left edge from the picture's left side to its middle.
        float width = crop.getDrawable().getIntrinsicWidth(), middle = crop.getDrawable().getIntrinsicHeight() / 2f;
        float[] points = {0, middle, width / 2, middle};
        // mapPoints turns picture coordinates into view coordinates through the image matrix. That
        // way the touch lands on the frame's left edge however the picture is scaled, and the move
        // ends on its horizontal middle.
        crop.getImageMatrix().mapPoints(points);
        long now = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        assertTrue(crop.isMoved());
        Bitmap shown = ((BitmapDrawable) crop.getDrawable()).getBitmap();

        recognise();
        TestServer.Request request = TestServer.last("api/v1.orc/index");
        assertTrue(request.contentType.startsWith("multipart/form-data"));
        for (String field : new String[]{"pic", "uid", "api", "level"}) {
            assertTrue(field, request.text().contains("name=\"" + field + "\""));
        }
        // In a multipart body, a part's value follows the blank line after its headers, so this
        // matches a part whose value is 7, the uid set in open().
        assertTrue(request.text().contains("\r\n\r\n7\r\n"));
        assertEquals("第一行\nsecond\n", ((TextView) activity.findViewById(R.id.text_result_show)).getText().toString());
        assertTrue(activity.findViewById(R.id.xiugai_pic_name).isShown());
        assertFalse(crop.isShown());

        List<DiscernModel> records = records();
        assertEquals(1, records.size());
        File sent = new File(records.get(0).getFilePath());
        // The uploaded crop is stored as a new file, PIC_ followed by digits, apart from the
        // opened PIC_test.jpg.
        assertTrue(sent.getName().matches("PIC_\\d+\\.jpg"));
        assertTrue(request.text().contains("filename=\"" + sent.getName() + "\""));
        // The right, blue half of the shown picture was uploaded.
        Bitmap uploaded = BitmapFactory.decodeFile(sent.getPath());
        // A delta of 1 allows for rounding when the shown width is halved.
        assertEquals(shown.getWidth() / 2, uploaded.getWidth(), 1);
        assertEquals(shown.getHeight(), uploaded.getHeight());
        int pixel = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
        // The crop kept only the right half, so its centre pixel must be blue.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void errorTwoShowsThePictureErrorDialog() throws Exception {
        open();
        // Error 2 is the case that opens the dialog with know_watch_btn.
        TestServer.answer("api/v1.orc/index", "{\"error\":2,\"msg\":\"bad\",\"data\":[]}");
        click(R.id.text_check_btn_layout);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.know_watch_btn) != null);
        // Running another 100 ms of delayed work checks that the dialog is not dismissed right
        // after it appears.
        idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A failed recognition saves no record.
        assertTrue(records().isEmpty());
    }

    @Test
    public void uploadThatFailsClosesTheLoadingDialogWithAMessage() throws Exception {
        open();
        // Nothing answers the OCR API, so the server gives 404.
        click(R.id.text_check_btn_layout);
        // The loading dialog is already showing when the click returns, before any answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> "图片上传异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cropThatCannotBeWrittenShowsThePictureErrorDialog() throws Exception {
        // The source lives in the cache folder so that deleting the picture folder below leaves it
        // in place.
        open(new File(app.getCacheDir(), "PIC_test.jpg").getPath());
        // The picture folder is a file, so the crop cannot be written there.
        File blocked = blockPictureFolder();
        try {
            click(R.id.text_check_btn_layout);
            idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.know_watch_btn) != null);
            // The write fails before any upload, so the server saw no request at all.
            assertTrue(TestServer.requests.isEmpty());
        } finally {
            // Deleting the blocking file lets later tests create the picture folder again.
            blocked.delete();
        }
    }

    @Test
    public void copyNeedsVipThenFillsTheClipboard() throws Exception {
        open();
        recognise();
        // Without VIP, copy shows the dialog holding vip_buy_text and fills no clipboard.
        click(R.id.copy_bottom_layout);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vip_buy_text));

        SharedPreferencesUtil.instanseShareUtil().setVipCanUsed(app, true);
        click(R.id.copy_bottom_layout);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一行\nsecond\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void vipSavesTxtAndPdf() throws Exception {
        SharedPreferencesUtil.instanseShareUtil().setVipCanUsed(app, true);
        open();
        recognise();
        // Output names derive from the record's picture name. PIC_123.jpg becomes TXT_123.txt, and
        // then PDF_123.pdf.
        String name = new File(records().get(0).getFilePath()).getName().replace("PIC", "TXT");
        click(R.id.save_layout_btn);
        clickInDialog(R.id.txt_file_btn);
        File txt = new File(FileUtil.TSCAN_DIR, name.replace(".jpg", ".txt"));
        assertEquals("第一行\nsecond\n", new String(Files.readAllBytes(txt.toPath()), "UTF-8"));

        click(R.id.save_layout_btn);
        clickInDialog(R.id.pdf_file_btn);
        // The pdf is only read after its success toast, so the test waits for the toast first.
        idleUntil(() -> "pdf文件保存成功".equals(ShadowToast.getTextOfLatestToast()));
        File pdf = new File(FileUtil.TSCAN_DIR, name.replace("TXT", "PDF").replace(".jpg", ".pdf"));
        // ISO-8859-1 maps each byte to one char, so the "%PDF" header bytes compare exactly.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void renameChangesTheFileTitleAndRecord() throws Exception {
        open();
        recognise();
        File old = new File(records().get(0).getFilePath());
        click(R.id.xiugai_pic_name);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reset_name_input)).setText("发票");
        clickInDialog(R.id.sure_reset_btn);
        // The new name gets ".jpg" and stays in the old file's folder.
        File renamed = new File(old.getParent(), "发票.jpg");
        assertTrue(renamed.exists());
        assertFalse(old.exists());
        assertEquals("发票", ((TextView) activity.findViewById(R.id.result_title_show)).getText().toString());
        DiscernModel record = records().get(0);
        assertEquals("发票", record.getFileName());
        assertEquals(renamed.getPath(), record.getFilePath());
    }

    @Test
    public void pauseKeepsTheEditedText() throws Exception {
        open();
        recognise();
        ((EditText) activity.findViewById(R.id.duibi_result_text)).setText("改过的");
        // The pause callback is what writes the edited text back to the record.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        JSONObject saved = new JSONObject(records().get(0).getDiscernResult());
        assertEquals("改过的", saved.getJSONArray("data").getString(0));
        // The edited text replaces both recognised lines as one element of "data".
        assertEquals(1, saved.getJSONArray("data").length());
    }

    @Test
    public void reopeningARecordFromTheHomeListKeepsItsText() throws Exception {
        open();
        recognise();
        // Launching Home lists the saved record; clicking its row records an intent, which
        // nextStarted() hands to a second launch.
        RecyclerView list = launch(HomeActivity.class).findViewById(R.id.camera_history_recycle);
        idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        AutoResultActivity reopened = launch(AutoResultActivity.class, nextStarted());
        assertEquals("第一行\nsecond\n", ((TextView) reopened.findViewById(R.id.text_result_show)).getText().toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reopened);
        JSONObject saved = new JSONObject(records().get(0).getDiscernResult());
        // When the screen is reopened and paused, the shown text is saved as one joined string,
        // not as the original two lines.
        assertEquals("第一行\nsecond\n", saved.getJSONArray("data").getString(0));
    }

    @Test
    public void rotateTurnsThePictureByNinetyDegrees() throws Exception {
        open();
        click(R.id.image_xuanzhuan_btn_layout);
        Bitmap turned = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        // A 40x20 picture turned by 90 degrees becomes 20x40.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // Turned clockwise, the picture's red left half is now on top.
        int pixel = turned.getPixel(10, 5);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }
}
