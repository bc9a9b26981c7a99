/*
 * Tests the message list and detail screens. It covers opening a message from the list, a pushed
 * NewMesssageEvent reloading the list from page one, and load-more adding a second page. getPage
 * is read as the next page to fetch, so a page of 2 after a load means page 1 has been used. A
 * freshly signed-in user starts with two messages.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.MessageDetailActivity;
import com.bradaria.hjcuser.activity.MessageListActivity;
import com.bradaria.hjcuser.bean.MessageResultBean;
import com.bradaria.hjcuser.event.NewMesssageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The drawer's messages: the list from /menu/message and one message from /menu/message_info. */
public class MenuMessagesTest extends AppTestBase {

    @Test
    public void listOpensMessageDetail() throws Exception {
        signIn("13800001001");
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor(() -> list.getAdapter().getData().size() == 2);
        // Newest first: the sign-up message, then the platform notice from the seed.
        assertEquals("注册成功", ((MessageResultBean) list.getAdapter().getData().get(0)).getTitle());
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Idling the main looper lets the RecyclerView lay out, so position 1 has a holder to
        // click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 1 is the platform notice, the older of the two messages.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.msg_item_layout).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());

        // The detail screen is built from the started Intent, so it receives the message's extras.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        TextView title = detail.findViewById(R.id.msg_title);
        waitFor(() -> "平台公告".equals(title.getText().toString()));
        assertEquals("欢迎使用城际拼车服务，购票请认准官方渠道。",
                ((TextView) detail.findViewById(R.id.msg_content)).getText().toString().trim());
        // No order behind a notice: the order panel stays hidden.
        assertNotEquals(View.VISIBLE, detail.findViewById(R.id.order_panel).getVisibility());
    }

    @Test
    public void pushedMessageReloadsFromPageOneWithoutDuplicates() throws Exception {
        signIn("13800001002");
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // A page value of 2 shows the first page has loaded and the next request would ask for
        // page 2.
        waitFor(() -> list.getAdapter().getData().size() == 2 && list.getPage() == 2);
        EventBus.getDefault().post(new NewMesssageEvent("1"));
        // The event sets the page back to 1 at once, before the reload has come back.
        assertEquals(1, list.getPage());
        waitFor(() -> list.getPage() == 2);
        // Reloading from page 1 replaces the list rather than appending to it, so the count stays
        // at 2 instead of 4.
        assertEquals(2, list.getAdapter().getData().size());
    }

    @Test
    public void loadMoreAppendsTheSecondPage() throws Exception {
        String me = signIn("13800001003").get("user_id").getAsString();
        // With the two messages from sign-up, these ten make 12, more than the first load shows.
        for (int i = 1; i <= 10; i++) server.addMessage(me, "通知" + i, "", "0", "");
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // The first load stops at 10 items, which leaves two messages for the second page.
        waitFor(() -> list.getAdapter().getData().size() == 10);
        // The page before load-more is kept to check that it moves up by exactly one.
        int next = list.getPage();
        // what the refresh layout's load-more listener calls when the user pulls up at the end
        list.getDataList();
        waitFor(() -> list.getPage() == next + 1);
        assertEquals(12, list.getAdapter().getData().size());
        // The newest message is first. The sign-up message sits at index 10, on the second page,
        // appended after the first page's 10 items.
        assertEquals("通知10", ((MessageResultBean) list.getAdapter().getData().get(0)).getTitle());
        assertEquals("注册成功", ((MessageResultBean) list.getAdapter().getData().get(10)).getTitle());
    }
}
