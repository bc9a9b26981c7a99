/*
 * Tests the emergency contact screens against the server's contact list. The first test adds a
 * contact with a relation picked on the wheel, opens it again from the list, and saves a new
 * relation and number. The second checks number validation and the confirm dialog before a delete.
 * contacts reads the stored list directly, so each step on screen can be checked against the
 * server. save types a number and taps done once done is enabled.
 */
package com.bradaria.hjcuser.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.activity.SosConnectAddActivity;
import com.bradaria.hjcuser.activity.SosConnectListActivity;
import com.contrarywind.view.WheelView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Emergency contacts: adding one with the relation picker, editing it from the list, deleting it. */
public class SosContactsTest extends AppTestBase {

    private static JsonArray contacts(String userId) throws Exception {
        // The contacts sit under data.data in the answer.
        return post("/menu/jinji_list", "user_id", userId).getAsJsonObject("data").getAsJsonArray("data");
    }

    private static void save(SosConnectAddActivity add, String phone) {
        EditText et = add.findViewById(R.id.et_sosadd_phone);
        et.setText(phone);
        TextView done = add.findViewById(R.id.right_text);
        // Waiting until done is enabled keeps the click from landing while the button is still
        // disabled.
        waitFor(done::isEnabled);
        done.performClick();
    }

    @Test
    public void addWithRelationThenEditFromList() throws Exception {
        String me = signIn("13800002001").get("user_id").getAsString();
        SosConnectAddActivity add = Robolectric.buildActivity(SosConnectAddActivity.class).setup().get();
        add.findViewById(R.id.rl_choose_ship).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.options1)).setCurrentItem(2);
        // tv_add confirms the picker and writes the choice into the add screen.
        picker.findViewById(R.id.tv_add).performClick();
        assertEquals("朋友", ((TextView) add.findViewById(R.id.tv_choose_ship_text)).getText().toString());
        save(add, "13900002001");
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The server list holds the new contact with the relation picked on the wheel.
        assertEquals("朋友", contacts(me).get(0).getAsJsonObject().get("relation").getAsString());

        SosConnectListActivity list = Robolectric.buildActivity(SosConnectListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Position 1 is the contact row, and it has to be bound before it is clicked.
        waitFor(() -> rv.getAdapter().getItemCount() >= 3 && rv.findViewHolderForAdapterPosition(1) != null);
        // Position 0 is the header with the delete toggle.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The editor is built from the list's Intent, so it opens on the saved contact.
        SosConnectAddActivity editor = Robolectric.buildActivity(SosConnectAddActivity.class, edit).setup().get();
        assertEquals("13900002001", ((EditText) editor.findViewById(R.id.et_sosadd_phone)).getText().toString());
        // The sleep and the empty waitFor give delayed work on the input time to run before the
        // enabled state is read.
        Thread.sleep(400);
        waitFor(() -> true);
        TextView done = editor.findViewById(R.id.right_text);
        // An unchanged contact cannot be saved, so done stays disabled.
        assertFalse(done.isEnabled());
        // a new relation alone is a change to save
        editor.findViewById(R.id.rl_choose_ship).performClick();
        Dialog relation = ShadowDialog.getLatestDialog();
        ((WheelView) relation.findViewById(R.id.options1)).setCurrentItem(0);
        relation.findViewById(R.id.tv_add).performClick();
        assertTrue(done.isEnabled());
        save(editor, "13900002002");
        waitFor(editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // There is still one contact, so the edit updated the record instead of adding a second.
        assertEquals(1, contacts(me).size());
        assertEquals("13900002002", contacts(me).get(0).getAsJsonObject().get("phone").getAsString());
        assertEquals("家人", contacts(me).get(0).getAsJsonObject().get("relation").getAsString());
    }

    @Test
    public void invalidNumberRefusedAndDeleteAsksFirst() throws Exception {
        String me = signIn("13800002002").get("user_id").getAsString();
        SosConnectAddActivity add = Robolectric.buildActivity(SosConnectAddActivity.class).setup().get();
        EditText et = add.findViewById(R.id.et_sosadd_phone);
        TextView done = add.findViewById(R.id.right_text);
        // Ten digits is too short, so done must stay disabled.
        et.setText("1390000200");
        Thread.sleep(400);
        waitFor(() -> true);
        assertFalse(done.isEnabled());
        // Eleven digits enables done, but this number fails the app's check: the toast refuses it
        // and nothing is stored.
        save(add, "12345678901");
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, contacts(me).size());

        // A jinji_id of 0 creates a new contact through the API, giving the list a row to delete.
        post("/menu/jinji", "user_id", me, "jinji_id", "0", "relation", "家人", "phone", "13900002003");
        SosConnectListActivity list = Robolectric.buildActivity(SosConnectListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() >= 3 && rv.findViewHolderForAdapterPosition(1) != null);
        // The header's delete toggle brings up a delete button on the rows.
        list.findViewById(R.id.btn_sos_headview_delete).performClick();
        waitFor(() -> rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_sosconnect_delete).isShown());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_sosconnect_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // While the dialog is showing the contact is still stored, so deletion waits for the
        // confirm tap.
        assertEquals(1, contacts(me).size());
        ask.findViewById(R.id.tv_tips_dialog_confirm).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, contacts(me).size());
    }
}
