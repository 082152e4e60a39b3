/*
 * Tests the feedback screen, TicklingActivity, which the test opens for user "7" before each case.
 * It covers text-only feedback sent as form fields, rejected on empty text and kept open on a
 * server error. Large picked pictures are compressed into FileUtil.TSCAN_DIR_LUBAN and can be
 * deleted after a long press, while small ones are sent unchanged as a multipart part.
 * TickDialog's button opens MineTickingActivity. pick() feeds a chosen path straight into
 * onActivityResult, then waits for the grid to lay out its items.
 */
package com.cydanex.tscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.dialog.TickDialog;
import com.cydanex.tscan.model.TickingPicModel;
import com.cydanex.tscan.util.FileUtil;
import com.cydanex.tscan.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/** Feedback (TicklingActivity) and the dialog that leads to my feedback. */
public class FeedbackTest extends AppTest {
    /**
     * Path without the leading slash, as TestServer.answer and last expect.
     */
    private static final String FEED = "api/v1.user/add_feedback";
    private TicklingActivity activity;
    private GridView grid;

    @Before
    public void open() {
        SharedPreferencesUtil.instanseShareUtil().setUserIdStr(app, "7");
        activity = launch(TicklingActivity.class);
        grid = activity.findViewById(R.id.image_grid_view);
    }

    /**
     * The phone field is always the same number; only the feedback text varies.
     */
    private void submit(String text) {
        ((EditText) activity.findViewById(R.id.max_line_edit_view)).setText(text);
        ((EditText) activity.findViewById(R.id.link_edit_text)).setText("13800000000");
        activity.findViewById(R.id.submit_text_btn).performClick();
    }

    private File pick(File file) throws InterruptedException {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // The result is delivered by a direct call with request code 155 and -1, the value of
        // Activity.RESULT_OK.
        activity.onActivityResult(155, -1, new Intent().putStringArrayListExtra("select_result", paths));
        // After one pick the grid holds two items with both views laid out; item 0 is the picked
        // picture.
        idleUntil(() -> grid.getCount() == 2 && grid.getChildCount() == 2);
        // getZipImg is the file that will be uploaded, which may be the compressed copy or the
        // original.
        return ((TickingPicModel) grid.getAdapter().getItem(0)).getZipImg();
    }

    @Test
    public void textOnlyFeedback() throws Exception {
        submit("");
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // Empty text is rejected on the device before any request is sent.
        assertNull(TestServer.last(FEED));

        // With error 1 the server's msg is shown as a toast and the screen stays open.
        TestServer.answer(FEED, "{\"error\":1,\"msg\":\"稍后再试\"}");
        submit("好用");
        idleUntil(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        TestServer.answer(FEED, "{\"error\":0}");
        // The text fields still hold the last values, so a plain click submits them again.
        activity.findViewById(R.id.submit_text_btn).performClick();
        idleUntil(activity::isFinishing);
        TestServer.Request request = TestServer.last(FEED);
        assertEquals("7", request.form("uid"));
        assertEquals("好用", request.form("desc"));
        assertEquals("13800000000", request.form("phone"));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsCompressedAndCanBeDeleted() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // Seeded noise does not compress well at quality 100, so the compressed copy is clearly
        // smaller; OR-ing in 0xff000000 makes every pixel opaque.
        int[] noise = new Random(1).ints(1600 * 1200).map(c -> c | 0xff000000).toArray();
        bitmap.setPixels(noise, 0, 1600, 0, 0, 1600, 1200);
        File src = new File(app.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        File zip = pick(src);
        assertEquals(FileUtil.TSCAN_DIR_LUBAN, zip.getParent());
        assertTrue(zip.length() < src.length());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(zip.getPath(), options);
        // The 1600-pixel-wide source comes back 800 wide.
        assertEquals(800, options.outWidth);

        View deleteBtn = grid.getChildAt(0).findViewById(R.id.item_delete_image);
        // The delete button stays hidden until the picture is long-pressed.
        assertEquals(View.GONE, deleteBtn.getVisibility());
        grid.getChildAt(0).findViewById(R.id.nice_image_ticking).performLongClick();
        idleUntil(() -> grid.getChildAt(0).findViewById(R.id.item_delete_image).getVisibility() == View.VISIBLE);
        grid.getChildAt(0).findViewById(R.id.item_delete_image).performClick();
        // Deleting the picture leaves one item in the grid.
        idleUntil(() -> grid.getCount() == 1);
    }

    @Test
    public void feedbackWithPictureIsMultipart() throws Exception {
        File small = new File(app.getCacheDir(), "small.jpg");
        try (FileOutputStream out = new FileOutputStream(small)) {
            // A 2048-byte file of zeros, not a real JPEG; the next line expects pick to return
            // this same file.
            out.write(new byte[2048]);
        }
        assertEquals(small, pick(small));
        TestServer.answer(FEED, "{\"error\":0}");
        submit("带图");
        idleUntil(activity::isFinishing);
        TestServer.Request request = TestServer.last(FEED);
        assertTrue(request.contentType.startsWith("multipart/form-data"));
        // The picture is sent as the multipart part named pic0.
        assertTrue(request.text().contains("name=\"pic0\""));
        assertTrue(request.text().contains("带图"));
    }

    @Test
    public void tickDialogOpensMyFeedback() {
        TickDialog.newInstance().showDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.to_watch_btn).performClick();
        assertEquals(MineTickingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
