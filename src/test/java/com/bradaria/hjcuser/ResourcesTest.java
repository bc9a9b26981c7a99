/*
 * Inflates the library's base layout through the app's context and checks that its content frame
 * is found. It also checks that the app's R and the library's R give center_text the same id, so
 * either one finds the title view, and that the app name string resolves.
 */
package com.bradaria.hjcuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void baseLayoutInflatesWithTheIdsOfBothRClasses() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.lb_activity_base_content, null);
        assertNotNull((FrameLayout) root.findViewById(com.ralrarel.R.id.content));
        assertEquals(R.id.center_text, com.ralrarel.R.id.center_text);
        TextView title = root.findViewById(R.id.center_text);
        assertNotNull(title);
        assertEquals("城际出行", app.getString(R.string.app_name));
    }
}
