/*
 * Drives the pick-up point chooser under Robolectric, starting from a list screen built with the
 * extras the main screen would send. The test waits for nearby stations to load with a distance
 * shown, then builds a real search screen from the launch the list recorded. The place picked
 * there comes back as a serialized bean in the search's result intent. That intent is fed to the
 * list through receiveResult, and the place must become the list's first row before a click on
 * that row finishes the list with a result.
 */
package com.bradaria.hjcuser.newversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaria.hjcuser.AppTestBase;
import com.bradaria.hjcuser.R;
import com.bradaria.hjcuser.bean.TuijianStartBean;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Choosing the pick-up point: stations near the position with their distance, and a place search. */
public class StationChoiceTest extends AppTestBase {

    /**
     * Finds a row's view by id and reads it as a TextView; if the id names another kind of view,
     * the cast throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyStationsAndPlaceSearch() throws Exception {
        signIn("13800000301");
        // The extras the main screen sends for the pick-up of 长春市 (1) to 吉林市 (2).
        Intent fromMain = new Intent().putExtra("lng", "125.3245").putExtra("lat", "43.9067").putExtra("isStart", true)
                .putExtra("airplane", 0).putExtra("start_city_id", "1").putExtra("end_city_id", "2").putExtra("queryCode", "220100");
        ChoosePostionListActivity list = Robolectric.buildActivity(ChoosePostionListActivity.class, fromMain).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Rows arrive asynchronously, so the first row is read only after the RecyclerView has at
        // least one child.
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("推荐站点", text(rows.getChildAt(0), R.id.tuijian_text));
        assertFalse(text(rows.getChildAt(0), R.id.juli).isEmpty());

        list.findViewById(R.id.to_search_btn).performClick();
        // The click only records the launch on the shadow, so the search screen is built by hand
        // from that same intent.
        Intent toSearch = shadowOf(list).getNextStartedActivity();
        ChoosePostionSearchActivity search = Robolectric.buildActivity(ChoosePostionSearchActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("长春站");
        RecyclerView places = search.findViewById(R.id.recyclerView);
        // Waits for both a row and the typed name, so the check cannot pass on rows that do not
        // match the query yet.
        waitFor(() -> places.getChildCount() > 0 && shadowOf(places.getChildAt(0)).innerText().contains("长春站"));
        places.getChildAt(0).performClick();
        waitFor(search::isFinishing);
        TuijianStartBean place = (TuijianStartBean) shadowOf(search).getResultIntent().getSerializableExtra("TuijianStartBean");
        assertEquals("长春站", place.getName());

        // The same toSearch intent is passed back so the shadow can match this result to the
        // request the list made.
        shadowOf(list).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitFor(() -> "长春站".equals(text(rows.getChildAt(0), R.id.name)) && !text(rows.getChildAt(0), R.id.juli).isEmpty());
        assertEquals("自选地点", text(rows.getChildAt(0), R.id.tuijian_text));
        rows.getChildAt(0).performClick();
        waitFor(list::isFinishing);
        assertTrue(shadowOf(list).getResultIntent().hasExtra("ChooseResultBean"));
    }
}
