/*
 * Walks the help centre from the class list to one class's questions and then to a question's
 * detail, and checks likes and unlikes against the server. info reads a question's counters
 * straight from /menu/help_info for a given user. clickRow waits for a row to be bound before
 * tapping its name view. The second test opens the detail screen directly from a hand-built
 * Intent. It uses a second user so that another user's like can be told apart from the current
 * user's.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.HelpCenterActivity;
import com.bradaria.hjcuser.activity.HelpCenterOneTypeActivity;
import com.bradaria.hjcuser.activity.HelpCenterOneTypeQuestionDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Help centre: classes, the questions of one class, one question with like/unlike and their undo. */
public class HelpCenterTest extends AppTestBase {

    private static JsonObject info(String me, String helpId) throws Exception {
        // The answer's data object holds another data member, and that inner member carries
        // like_num and unlike_num as the callers read them.
        return post("/menu/help_info", "user_id", me, "help_id", helpId).getAsJsonObject("data");
    }

    private static void clickRow(RecyclerView rv, int position) {
        // A row can be in the adapter before it is laid out, and clicking needs the bound holder.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_help_center_index_typename).performClick();
    }

    @Test
    public void classToQuestionToLike() throws Exception {
        String me = signIn("13800004001").get("user_id").getAsString();
        HelpCenterActivity classes = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        RecyclerView rv = classes.findViewById(R.id.recyclerView);
        // The count of exactly 3 pins the number of classes the server returns.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        clickRow(rv, 0);
        // The class row starts the one-class screen, and this Intent is replayed to build that
        // screen with the same extras.
        Intent typeIntent = shadowOf(classes).getNextStartedActivity();

        HelpCenterOneTypeActivity type = Robolectric.buildActivity(HelpCenterOneTypeActivity.class, typeIntent).setup().get();
        assertEquals("购票问题", ((TextView) type.findViewById(R.id.help_center_name)).getText().toString());
        RecyclerView questions = type.findViewById(R.id.recyclerView);
        waitFor(() -> type.getAdapter().getData().size() > 0);
        clickRow(questions, 0);
        Intent questionIntent = shadowOf(type).getNextStartedActivity();
        // The question is passed on as a Serializable bean under questionBean, and the detail
        // screen is built from this same Intent.
        assertEquals("如何购买车票？", ((com.bradaria.hjcuser.bean.HelpCenterTypeBean) questionIntent.getSerializableExtra("questionBean")).getTitle());

        HelpCenterOneTypeQuestionDetailActivity q =
                Robolectric.buildActivity(HelpCenterOneTypeQuestionDetailActivity.class, questionIntent).setup().get();
        TextView title = q.findViewById(R.id.detail_title);
        waitFor(() -> "如何购买车票？".equals(title.getText().toString()));
        q.findViewById(R.id.qbuton_like).performClick();
        // The toast shows the like request has come back.
        waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // A like_num of 1 after one tap shows the like was counted once on the server.
        assertEquals("1", info(me, "1").getAsJsonObject("data").get("like_num").getAsString());
        // The screen's own vote state changes only after it reloads the detail.
        waitFor(() -> q.getCurrentDetail().getUser().getLike() == 1);
    }

    @Test
    public void voteSwitchesAndUndoes() throws Exception {
        // Signing in me last leaves me as the current user when the screen is built.
        String other = signIn("13800004003").get("user_id").getAsString();
        String me = signIn("13800004002").get("user_id").getAsString();
        // Both users like question 2 first, so like_num starts at 2, and an unlike by me should
        // bring it to 1.
        post("/menu/help_like", "user_id", other, "help_id", "2");
        post("/menu/help_like", "user_id", me, "help_id", "2");
        // The Intent holds only the bean; setClass below adds the component Robolectric needs to
        // build the activity.
        Intent open = new Intent().putExtra("questionBean", new com.bradaria.hjcuser.bean.HelpCenterTypeBean("2", "为什么显示余票为0？", ""));
        HelpCenterOneTypeQuestionDetailActivity q = Robolectric.buildActivity(
                HelpCenterOneTypeQuestionDetailActivity.class, open.setClass(org.robolectric.RuntimeEnvironment.getApplication(),
                        HelpCenterOneTypeQuestionDetailActivity.class)).setup().get();
        // A title equal to question 2's title shows the detail load has come in.
        waitFor(() -> q.findViewById(R.id.detail_title) != null && "为什么显示余票为0？".equals(((TextView) q.findViewById(R.id.detail_title)).getText().toString()));
        // An unlike takes back this user's like; the other user's like stays.
        q.findViewById(R.id.qbuton_unlike).performClick();
        // An unlike count of 1 means the screen has reloaded with my unlike recorded.
        waitFor(() -> q.getCurrentDetail().getUser().getUnlike() == 1);
        JsonObject now = info(me, "2");
        // Like and unlike are now 1 each: my like turned into an unlike, and the other user's like
        // stayed.
        assertEquals("1", now.getAsJsonObject("data").get("like_num").getAsString());
        assertEquals("1", now.getAsJsonObject("data").get("unlike_num").getAsString());
        // A second tap on unlike (the handler is rebuilt with each reload) undoes it.
        q.findViewById(R.id.qbuton_unlike).performClick();
        waitFor(() -> q.getCurrentDetail().getUser().getUnlike() == 0);
        // The undo brings unlike_num back to 0.
        assertEquals("0", info(me, "2").getAsJsonObject("data").get("unlike_num").getAsString());
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
    }
}
