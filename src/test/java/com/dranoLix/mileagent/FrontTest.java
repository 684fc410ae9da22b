/*
 * Starts the home screen Front under Robolectric and checks its title text and that its five
 * action buttons exist. It touches no database, so it does not extend ScreenTest.
 */
package com.dranoLix.mileagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontTest {

	@Test
	public void startShowsTitleAndFiveButtons() {
		Front front = Robolectric.buildActivity(Front.class).setup().get();
		assertEquals("MileAgent", ((TextView) front.findViewById(R.id.titleVal)).getText().toString());
		// Only presence is checked here; what each button does is tested in LogTest and TripTest.
		for (int id : new int[] {R.id.EditEntry, R.id.viewEntries, R.id.emailLog, R.id.delBut, R.id.helpBut}) {
			assertNotNull(front.findViewById(id));
		}
	}
}
