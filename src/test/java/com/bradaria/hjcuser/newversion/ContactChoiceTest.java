/*
 * Checks the contact list in choose mode, opened with a limit of one passenger. It covers
 * submitting with nobody chosen, choosing past the limit, and deleting a contact, then confirms
 * the deletion on the server's contact list.
 */
package com.bradaria.hjcuser.newversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.ContactListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing passengers for an order: the count rule and deleting a passenger. */
public class ContactChoiceTest extends AppTestBase {

    @Test
    public void countRuleAndDelete() throws Exception {
        String userId = signIn("13800000401").get("user_id").getAsString();
        // Two contacts are saved through the API: one with an ID card and passenger type 1, one
        // with type 2 and no card. The list then shows two contact rows plus the row holding the
        // submit button.
        post("/index/realname", "user_id", userId, "name", "李四", "idcard", "11010519491231002X", "passenger_type", "1");
        post("/index/realname", "user_id", userId, "name", "王五", "passenger_type", "2");
        // As the confirm screen opens it for one passenger.
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class,
                new Intent().putExtra("choose", true).putExtra("chooseNum", 1).putExtra("contactlist", new java.util.ArrayList<>())).setup().get();
        RecyclerView people = contacts.findViewById(R.id.recyclerView);
        waitFor(() -> people.getChildCount() > 2);
        // Child 2, the row after both contacts, carries the submit button.
        people.getChildAt(2).findViewById(R.id.btn_subject).performClick();
        assertEquals("请选择1位乘客！", ShadowToast.getTextOfLatestToast());
        people.getChildAt(0).findViewById(R.id.ll_choose_contact).performClick();
        // The second choice exceeds chooseNum 1 and is refused with a toast, leaving the screen
        // open.
        people.getChildAt(1).findViewById(R.id.ll_choose_contact).performClick();
        assertEquals("超出乘客人数！", ShadowToast.getTextOfLatestToast());
        assertFalse(contacts.isFinishing());

        people.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_confirm).performClick();
        // After the delete is confirmed, the adapter holds one contact row and the button row, and
        // the server lists one contact.
        waitFor(() -> people.getAdapter().getItemCount() == 2);
        assertEquals(1, post("/index/cont_list", "user_id", userId).getAsJsonArray("data").size());
    }
}
