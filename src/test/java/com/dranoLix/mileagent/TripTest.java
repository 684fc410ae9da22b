/*
 * Exercises the trip screens end to end: adding through AddEditEntry, checking its input, prefill
 * and suggestions, the date picker and the back-key prompt, the newest-first EntryList, and
 * ViewEntry with edit and delete from both buttons and menu items. Screens are reached the way a
 * user would reach them, and next follows each started intent. The database state is then checked
 * as one string built by rows.
 */
package com.dranoLix.mileagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6: add, list, view, edit and delete a trip. */
public class TripTest extends ScreenTest {

	/**
	 * Each call builds a new Front, so every editor starts with an empty form apart from any
	 * prefill.
	 */
	private AddEditEntry openEditor() {
		Front front = Robolectric.buildActivity(Front.class).setup().get();
		front.findViewById(R.id.EditEntry).performClick();
		return next(front, AddEditEntry.class);
	}

	/**
	 * The argument order is start, end, origin, destination, purpose. It differs from insert,
	 * which takes purpose before origin.
	 */
	private static void fill(AddEditEntry editor, String start, String end, String orig, String dest, String purp) {
		text(editor, R.id.startEdit).setText(start);
		text(editor, R.id.endEdit).setText(end);
		text(editor, R.id.originEdit).setText(orig);
		text(editor, R.id.destEdit).setText(dest);
		text(editor, R.id.purpEdit).setText(purp);
	}

	/**
	 * The generic return lets callers use EditText or AutoCompleteTextView methods without a cast;
	 * a wrong type fails with ClassCastException where it is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends TextView> T text(Activity screen, int id) {
		return (T) screen.findViewById(id);
	}

	private static void save(AddEditEntry editor) {
		editor.findViewById(R.id.saveBtn).performClick();
		idle();
	}

	/**
	 * Opens ViewEntry directly on a row id. In a fresh database the autoincrement key makes the
	 * first insert row 1 and the second row 2.
	 */
	private ViewEntry view(long rowId) {
		Intent intent = new Intent().putExtra(EntryList.ROW_ID, rowId);
		ViewEntry screen = Robolectric.buildActivity(ViewEntry.class, intent).setup().get();
		idle();
		return screen;
	}

	@Test
	public void addTripInsertsRowAndReturnsToFront() {
		AddEditEntry editor = openEditor();
		fill(editor, "100", "150", "Home", "Office", "Work");
		save(editor);
		assertEquals("100|150|Work|Home|Office;", rows());
		assertEquals("Edit successful", ShadowToast.getTextOfLatestToast());
		// A successful save starts Front and finishes the editor.
		assertEquals(Front.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void addTripRejectsBadInputAndSavesNothing() {
		// Origin is always "Home". Equal start and end counts as bad input, so the end must be
		// strictly greater.
		Object[][] cases = {
				// start, end, dest, purp, field that shows the error, its error
				{"", "150", "Office", "Work", R.id.startEdit, "Please enter a start odometer reading."},
				{"100", "100", "Office", "Work", R.id.endEdit, "End odometer must be greater than start odometer."},
				{"100", "abc", "Office", "Work", R.id.endEdit, "Invalid number given."},
				{"x", "150", "Office", "Work", R.id.startEdit, "Invalid number given."},
				{"100", "150", "Office", "", R.id.purpEdit, "Please supply a purpose."},
				{"100", "150", "", "Work", R.id.destEdit, "Please supply a destination."},
		};
		for (Object[] c : cases) {
			// A new editor for each case keeps an error from one case from hiding the next.
			AddEditEntry editor = openEditor();
			fill(editor, (String) c[0], (String) c[1], "Home", (String) c[2], (String) c[3]);
			save(editor);
			// String.valueOf turns a missing error into "null", so the failure message stays
			// readable.
			assertEquals(c[5], String.valueOf(text(editor, (Integer) c[4]).getError()));
			assertTrue(!editor.isFinishing());
		}
		// No bad case may have saved a row.
		assertEquals("", rows());
	}

	@Test
	public void emptyEndAndOriginAreSavedAsUnfinishedAndNone() {
		AddEditEntry editor = openEditor();
		fill(editor, "100", "", "", "Office", "Work");
		save(editor);
		// An empty end is stored as -1 and an empty origin as "None".
		assertEquals("100|-1|Work|None|Office;", rows());
	}

	@Test
	public void editorPrefillsStartAndSuggestsFiveDistinctPastValues() {
		// with no trips there is no last end to read
		assertEquals(-111, db.getLastStart());
		String[] dests = {"A", "B", "A", "C", "D", "E", "F"};
		for (int i = 0; i < dests.length; i++) {
			// Starts are 0 to 600 and ends 50 to 650; purposes alternate between P0 and P1.
			insert(100 * i, 100 * i + 50, "P" + (i % 2), "Home", dests[i]);
		}
		AddEditEntry editor = openEditor();
		// The last end, 650, is prefilled as the new start.
		assertEquals("650", text(editor, R.id.startEdit).getText().toString());
		Adapter suggestions = ((AutoCompleteTextView) text(editor, R.id.destEdit)).getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < suggestions.getCount(); i++) {
			shown.append(suggestions.getItem(i));
		}
		// The suggestions are the first five distinct destinations in insert order, so the
		// repeated A shows once and F, the sixth distinct value, is left out.
		assertEquals("ABCDE", shown.toString());
		// Only two distinct purposes exist, so only two are suggested.
		assertEquals(2, ((AutoCompleteTextView) text(editor, R.id.purpEdit)).getAdapter().getCount());

		// after an unfinished trip there is no end to carry over
		insert(700, -1, "P", "Home", "G");
		// When the newest trip has end -1, the start field is left blank.
		assertEquals("", text(openEditor(), R.id.startEdit).getText().toString());
	}

	@Test
	public void dateButtonShowsChosenDate() {
		AddEditEntry editor = openEditor();
		editor.findViewById(R.id.myDatePickerButton).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months here are zero-based, so 0 is January. The field shows month + 1, then day, then
		// year, then a trailing space.
		dialog.updateDate(2025, 0, 9);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1-9-2025 ", text(editor, R.id.showMyDate).getText().toString());
	}

	@Test
	public void backKeyAsksToSave() {
		AddEditEntry editor = openEditor();
		fill(editor, "100", "150", "Home", "Office", "Work");
		// Back asks before closing. No discards the form and finishes; Yes saves the trip.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Save before close?", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(editor.isFinishing());
		assertEquals("", rows());

		editor = openEditor();
		fill(editor, "100", "150", "Home", "Office", "Work");
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("100|150|Work|Home|Office;", rows());
	}

	@Test
	public void listShowsTripsNewestFirstAndOpensTheTappedOne() {
		insert(100, 150, "Work", "Home", "Office");
		insert(150, -1, "Shop", "Office", "Mall");
		Front front = Robolectric.buildActivity(Front.class).setup().get();
		front.findViewById(R.id.viewEntries).performClick();
		EntryList list = next(front, EntryList.class);
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		assertEquals(2, listView.getCount());

		// The list is newest first, so position 0 is the unfinished second trip. Its end shows a
		// red warning text and a warning icon.
		View unfinished = listView.getAdapter().getView(0, null, listView);
		TextView end = (TextView) unfinished.findViewById(R.id.endVal);
		assertEquals("Enter end odometer!", end.getText().toString());
		assertEquals(Color.RED, end.getCurrentTextColor());
		assertEquals(R.drawable.ic_action_warning,
				shadowOf(((ImageView) unfinished.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
		assertEquals("Mall", ((TextView) unfinished.findViewById(R.id.destVal)).getText().toString());
		View finished = listView.getAdapter().getView(1, null, listView);
		assertEquals("150", ((TextView) finished.findViewById(R.id.endVal)).getText().toString());
		assertEquals("Home", ((TextView) finished.findViewById(R.id.origVal)).getText().toString());

		// Position 1 holds the first insert. Tapping it must pass its row id, and the default of
		// -5 makes a missing extra fail.
		long firstId = listView.getItemIdAtPosition(1);
		listView.performItemClick(finished, 1, firstId);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewEntry.class.getName(), opened.getComponent().getClassName());
		assertEquals(firstId, opened.getLongExtra(EntryList.ROW_ID, -5));
	}

	@Test
	public void viewShowsTripAndDistance() {
		insert(12000, 12045, "Work", "Home", "Office");
		ViewEntry screen = view(1);
		assertEquals("12000", text(screen, R.id.startText).getText().toString());
		assertEquals("Office", text(screen, R.id.destText).getText().toString());
		assertEquals("1-9-2025 ", text(screen, R.id.DateField).getText().toString());
		// The distance is 12045 - 12000 = 45.
		assertEquals("45", text(screen, R.id.distanceView).getText().toString());
	}

	@Test
	public void unfinishedTripShowsNoDistanceAndItsEndOpensTheEditor() {
		insert(12000, -1, "Work", "Home", "Office");
		ViewEntry screen = view(1);
		// An unfinished trip shows 0 as its distance, not a negative number. Tapping its end opens
		// the editor with the start filled in and the end blank.
		assertEquals("0", text(screen, R.id.distanceView).getText().toString());
		screen.findViewById(R.id.endText).performClick();
		AddEditEntry editor = next(screen, AddEditEntry.class);
		assertEquals("", text(editor, R.id.endEdit).getText().toString());
		assertEquals("12000", text(editor, R.id.startEdit).getText().toString());
	}

	@Test
	public void editUpdatesTheRowFromButtonAndMenu() {
		insert(100, 150, "Work", "Home", "Office");
		ViewEntry screen = view(1);
		screen.findViewById(R.id.editButton).performClick();
		AddEditEntry editor = next(screen, AddEditEntry.class);
		// The editor is prefilled from the row. The later asserts show that saving updates row 1
		// in place and adds no new row.
		assertEquals("150", text(editor, R.id.endEdit).getText().toString());
		text(editor, R.id.endEdit).setText("175");
		save(editor);
		assertEquals("100|175|Work|Home|Office;", rows());

		screen = view(1);
		// The editItem menu entry must reach the same editor as the edit button.
		shadowOf(screen).clickMenuItem(R.id.editItem);
		editor = next(screen, AddEditEntry.class);
		text(editor, R.id.destEdit).setText("Depot");
		save(editor);
		assertEquals("100|175|Work|Home|Depot;", rows());
	}

	@Test
	public void deleteRemovesTheRowFromButtonAndMenu() {
		insert(100, 150, "Work", "Home", "Office");
		insert(150, 200, "Shop", "Office", "Mall");
		// Deleting row 1 leaves only the second trip, which is then row 2 for the menu path below.
		ViewEntry screen = view(1);
		screen.findViewById(R.id.deleteButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("150|200|Shop|Office|Mall;", rows());
		assertTrue(screen.isFinishing());

		screen = view(2);
		shadowOf(screen).clickMenuItem(R.id.deleteItem);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", rows());
	}
}
