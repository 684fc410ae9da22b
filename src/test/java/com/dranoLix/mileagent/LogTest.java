/*
 * Drives the home, list, help and feedback screens through real clicks and checks what they
 * produce: the CSV report and its send intent, confirmed deletion of all trips, the help dialog,
 * the feedback mail, the database backup and the mileage sum. Each test seeds trips with the
 * inherited insert and builds screens with Robolectric. After any click that posts work it calls
 * idle, so toasts, dialogs and started intents exist before the asserts read them.
 */
package com.dranoLix.mileagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs 7 to 12: email, reset, help, export to Pro, feedback and the mileage total. */
public class LogTest extends ScreenTest {

	private static Front front() {
		return Robolectric.buildActivity(Front.class).setup().get();
	}

	/**
	 * This relies on the click showing its dialog at once. If it shows none, the latest dialog is
	 * an older one or null, and the test fails later at the cast or the button lookup.
	 */
	private static AlertDialog clickForDialog(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicking a dialog button may post work to the main thread, so the looper is drained before
	 * the caller asserts.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * The report and the backup are both written to this folder on external storage.
	 */
	private static File external(String name) {
		return new File(Environment.getExternalStorageDirectory(), "MileAgent/" + name);
	}

	@Test
	public void emailWritesCsvAndOffersItForSending() throws Exception {
		// These rows contain commas and an unfinished end, which tests how the CSV handles both.
		insert(100, 150, "Work, late", "Home", "Office, 2");
		insert(150, -1, "Shop", "Office", "Mall");
		Front front = front();
		front.findViewById(R.id.emailLog).performClick();
		idle();

		// Commas inside fields are dropped ("Work, late" becomes "Work late"). The -1 row shows
		// "Unentered Entry" instead of a distance. The total of 50 counts only the finished trip:
		// 150 - 100.
		assertEquals("Start Odometer,End Odometer,Total Trip Distance (in miles),Purpose,Origin,Destination,Date\n"
				+ "100,150,50,Work late,Home,Office 2,1-9-2025 \n"
				+ "150,-1,Unentered Entry,Shop,Office,Mall,1-9-2025 \n\n"
				+ "Total mileage sum: 50 mile(s),\n"
				+ "Thank you for choosing MileAgent! Please contact us at feedback@support.example with any feedback!",
				new String(Files.readAllBytes(external("MileAgentReport.csv").toPath()), "UTF-8"));
		// The send intent is wrapped in a chooser. Its subject uses today's date, so the expected
		// text is built at run time.
		Intent chooser = shadowOf(front).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("MileAgent Report " + new SimpleDateFormat("MM-dd-yyyy").format(new Date()),
				send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(external("MileAgentReport.csv")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void resetDeletesEveryTripOnlyWhenConfirmed() {
		insert(100, 150, "Work", "Home", "Office");
		insert(150, 200, "Shop", "Office", "Mall");
		Front front = front();
		// Cancelling the confirm dialog must leave both rows; only the positive button empties the
		// table.
		press(clickForDialog(front, R.id.delBut), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, db.getAllEntries().getCount());
		press(clickForDialog(front, R.id.delBut), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", rows());
	}

	@Test
	public void helpShowsAboutDialogFromButtonAndMenu() {
		Front front = front();
		AlertDialog help = clickForDialog(front, R.id.helpBut);
		assertTrue(help instanceof AboutDialog);
		// The title carries the version text. The same dialog must also open from the menu item
		// with id exit_menu_item.
		assertEquals("MileAgent Help (Ver 1.0.6)", shadowOf(help).getTitle().toString());
		assertEquals(front.getString(R.string.help_text), shadowOf(help).getMessage().toString());

		shadowOf(front).clickMenuItem(R.id.exit_menu_item);
		help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help instanceof AboutDialog);
		assertEquals("MileAgent Help (Ver 1.0.6)", shadowOf(help).getTitle().toString());
	}

	@Test
	public void feedbackFromHelpSendsTypedMail() {
		Front front = front();
		// The help dialog's positive button starts About, and next builds that screen from the
		// started intent.
		press(clickForDialog(front, R.id.helpBut), AlertDialog.BUTTON_POSITIVE);
		About about = next(front, About.class);
		((EditText) about.findViewById(R.id.etSubject)).setText("Hi");
		((EditText) about.findViewById(R.id.etMessage)).setText("Nice app");
		about.findViewById(R.id.btnOK).performClick();

		// The feedback mail is also wrapped in a chooser, so the real intent is read from
		// EXTRA_INTENT. Its recipient is the fixed support address.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void exportCopiesDatabaseFromListAndMenu() throws Exception {
		insert(100, 150, "Work", "Home", "Office");
		EntryList list = Robolectric.buildActivity(EntryList.class).setup().get();
		press(clickForDialog(list, R.id.exportToPro), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Export successful", ShadowToast.getTextOfLatestToast());
		// backup.db must match the LogEntries database file byte for byte.
		byte[] database = Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath("LogEntries").toPath());
		assertArrayEquals(database, Files.readAllBytes(external("backup.db").toPath()));

		// The file is deleted and the toasts are reset so that the menu path below is proven to
		// write a new backup and show its own toast.
		external("backup.db").delete();
		ShadowToast.reset();
		Front front = front();
		shadowOf(front).clickMenuItem(R.id.export_menu_item);
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Export successful", ShadowToast.getTextOfLatestToast());
		assertTrue(external("backup.db").exists());
	}

	@Test
	public void mileageTotalIsEndsLessStarts() {
		insert(100, 150, "Work", "Home", "Office");
		insert(150, 180, "Shop", "Office", "Mall");
		// The sum adds each end minus its start: (150 - 100) + (180 - 150) = 80.
		assertEquals(80, db.sumLR());
	}
}
