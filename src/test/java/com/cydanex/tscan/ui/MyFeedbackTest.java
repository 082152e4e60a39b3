/*
 * Checks the feedback list screen and the photo viewer against canned data. The list test stores a
 * user id and queues a two-item reply for the feedback endpoint. It waits until the RecyclerView
 * has bound both rows before reading their views. The empty test queues total 0, and the viewer
 * test needs no server, only a pics extra.
 */
package com.cydanex.tscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.R;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.util.SharedPreferencesUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** My feedback (MineTickingActivity) and the photo viewer. */
public class MyFeedbackTest extends AppTest {
    private static final String LIST = "api/v1.user/feedback";

    @Test
    public void listsItemsWithPictures() throws Exception {
        // The request's uid form field must carry this stored id.
        SharedPreferencesUtil.instanseShareUtil().setUserIdStr(app, "7");
        // The first item has two pictures and the second none. So one row shows a two-cell grid
        // and the other hides its grid.
        TestServer.answer(LIST, "{\"error\":0,\"data\":{\"total\":2,\"list\":["
                + "{\"desc\":\"一\",\"created\":1700049600,\"pics\":[\"http://127.0.0.1:9/a.jpg\",\"http://127.0.0.1:9/b.jpg\"]},"
                + "{\"desc\":\"二\",\"created\":1700049600,\"pics\":[]}]}}");
        MineTickingActivity activity = launch(MineTickingActivity.class);
        RecyclerView list = activity.findViewById(R.id.mine_feed_recycle_view);
        // Rows bind only after the reply arrives, so both children must exist before any is read.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("7", TestServer.last(LIST).form("uid"));
        // The first load asks for page "1".
        assertEquals("1", TestServer.last(LIST).form("page"));
        View first = list.getChildAt(0);
        assertEquals("一", ((TextView) first.findViewById(R.id.text_content_des)).getText().toString());
        // created is in Unix seconds; only the dotted date prefix is checked, so a time part may
        // follow it.
        assertTrue(((TextView) first.findViewById(R.id.time_text_view)).getText().toString().startsWith("2023.11.15"));
        assertEquals(2, ((GridView) first.findViewById(R.id.no_scroll_view)).getCount());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.no_scroll_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_ticking_layout).getVisibility());
    }

    @Test
    public void totalZeroShowsEmptyLayout() throws Exception {
        // With total 0 the empty layout is shown and the list is hidden.
        TestServer.answer(LIST, "{\"error\":0,\"data\":{\"total\":0,\"list\":[]}}");
        MineTickingActivity activity = launch(MineTickingActivity.class);
        View empty = activity.findViewById(R.id.empty_ticking_layout);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.mine_feed_recycle_view).getVisibility());
    }

    @Test
    public void photoViewerHasOnePagePerPicture() {
        Intent intent = new Intent(app, PhotoViewActivity.class)
                .putExtra("pics", new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")));
        ViewPager pager = launch(PhotoViewActivity.class, intent).findViewById(R.id.photo_view_pager);
        // The adapter makes one page per entry in pics, so three paths give three pages, and at
        // least one page must be attached to the pager.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getChildCount() > 0);
    }
}
