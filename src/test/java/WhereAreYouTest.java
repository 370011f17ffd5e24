/*
 * Runs WhereAreYouMidlet end to end against the stubs, which read their fix, address book,
 * landmark file and SMS folder from system properties that start points at files in a fresh
 * temporary folder. start boots MicroEmulator headless and waits for the LocationCanvas. screen
 * paints that canvas onto a Graphics that records each string. await polls that record until the
 * wanted lines appear together, press feeds key codes to keyPressed, and sent reads the files the
 * SMS stub wrote. Tests may call start again to restart the phone with other settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts WhereAreYouMidlet in MicroEmulator with the README's --impl and settings, on its
 * own address book, landmark file and SMS folder, presses the default device's keys on the canvas
 * and reads the screen, the SMS folder and the landmark file.
 */
public class WhereAreYouTest {

	/**
	 * The stub parses this as latitude then longitude, and the tests expect each value cut to nine
	 * characters: 51.5073519 becomes 51.507351 and -0.1277583 becomes -0.127758.
	 */
	private static final String LONDON = "51.5073519,-0.1277583";

	/**
	 * JUnit makes a new folder before each test and deletes it afterwards, so no test sees
	 * another's contacts, texts or landmarks.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LocationCanvas canvas;

	/** Starts phone +447700900002 with this fix (null: none) and address book (null: unreadable). */
	private void start(String location, String... contacts) throws Exception {
		// With the property cleared, the LocationProvider stub's getInstance throws
		// LocationException, which is the no-fix case.
		if (location == null)
			System.clearProperty("phone.location");
		else
			System.setProperty("phone.location", location);
		// Each contact becomes one line of the file; null deletes the file so the PIM stub's
		// reader fails and openPIMList throws PIMException.
		if (contacts != null)
			Files.write(file("contacts").toPath(), Arrays.asList(contacts));
		else
			file("contacts").delete();
		System.setProperty("phone.contacts", file("contacts").getPath());
		System.setProperty("phone.landmarks", file("landmarks").getPath());
		System.setProperty("phone.sms", folder.getRoot().getPath());
		System.setProperty("phone.number", "+447700900002");
		// Until the new run sets midlet again, current returns null, so shown cannot return the
		// previous run's canvas.
		WhereAreYouMidlet.midlet = null;
		Headless.main(new String[] {"--impl", "org.microemu.cldc.sms.Push",
			"--appclassloader", "system", "WhereAreYouMidlet"});
		canvas = (LocationCanvas) shown(LocationCanvas.class);
	}

	/** Waits until the display shows a screen of this type. */
	private Displayable shown(Class type) throws InterruptedException {
		// Up to 500 polls 20 ms apart, about ten seconds, then the assertion fails with the screen
		// shown at that moment.
		for (int i = 0; i < 500 && !type.isInstance(current()); i++)
			Thread.sleep(20);
		assertTrue(String.valueOf(current()), type.isInstance(current()));
		return current();
	}

	private File file(String name) {
		return new File(folder.getRoot(), name);
	}

	private Displayable current() {
		return WhereAreYouMidlet.midlet == null ? null : Display.getDisplay(WhereAreYouMidlet.midlet).getCurrent();
	}

	/** The text lines that the canvas draws, and "[scroll bar]" for the list's scroll bar. */
	private String screen() {
		// The leading newline gives the first drawn string a newline before it too, so await can
		// match every line as a whole.
		final StringBuffer drawn = new StringBuffer("\n");
		canvas.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				drawn.append(s).append('\n');
			}

			public void fillRect(int x, int y, int width, int height) {
				// Only fills exactly 4 wide are recorded, as the scroll bar; other fills and all
				// lines and rectangles leave no trace.
				if (width == 4)
					drawn.append("[scroll bar]\n");
			}

			public void setColor(int rgb) {
			}

			public void setFont(Font font) {
			}

			public void drawLine(int x1, int y1, int x2, int y2) {
			}

			public void drawRect(int x, int y, int width, int height) {
			}
		});
		return drawn.toString();
	}

	/** Waits until the screen shows each of these lines. */
	private String await(String... lines) throws InterruptedException {
		String screen = screen();
		// The lines must appear consecutively and each as a whole line, so "Lee" does not match
		// inside "Ann Lee".
		for (int i = 0; i < 500 && !screen.contains("\n" + String.join("\n", lines) + "\n"); i++) {
			Thread.sleep(20);
			screen = screen();
		}
		assertTrue(screen, screen.contains("\n" + String.join("\n", lines) + "\n"));
		return screen;
	}

	private void press(int... keys) {
		for (int key : keys)
			canvas.keyPressed(key);
	}

	/** The texts sent to this number on the app's port, oldest first. */
	private String[] sent(String number) throws Exception {
		// Connection.send names files number_port_millis_temp, with national numbers turned to
		// +44, so callers pass the +44 form; sorting the names orders them by send time.
		String[] names = folder.getRoot().list((dir, name) -> name.startsWith(number + "_33446_"));
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
			names[i] = new String(Files.readAllBytes(file(names[i]).toPath()), "UTF-8");
		return names;
	}

	@Test
	public void startShowsFindingLocationAndExitEndsTheMidlet() throws Exception {
		start(LONDON, "Ann;Lee;07700900003");
		await("Where Are You", "Finding location...", "Exit");
		// This key ends the MIDlet, so MicroEmulator no longer reports it as the current one.
		press(-7);
		assertNotSame(WhereAreYouMidlet.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void firstFixShowsLocationCutToNineCharacters() throws Exception {
		start(LONDON, "Ann;Lee;07700900003");
		await("Found location", "Longitude: -0.127758", "Latitude: 51.507351");
	}

	@Test
	public void contactListNamesEachContactScrollsAndWraps() throws Exception {
		start(LONDON, "Ann;Lee;07700900003", ";Lee;07700900004", "Ann;;07700900005", ";;07700900006",
			"E;;1", "F;;2", "G;;3", "H;;4");
		// A contact with no given name shows its family name, one with neither name shows its
		// number; seven rows fit, so H is off the page and the scroll bar is drawn.
		String firstPage = await("Ann Lee", "Lee", "Ann", "07700900006", "E", "F", "G");
		assertFalse(firstPage, firstPage.contains("\nH\n"));
		assertTrue(firstPage, firstPage.contains("[scroll bar]"));
		// From the first entry this key wraps to the end, leaving Ann Lee off the page.
		press(-1);
		String lastPage = await("Lee", "Ann", "07700900006", "E", "F", "G", "H");
		assertFalse(lastPage, lastPage.contains("\nAnn Lee\n"));
		// From the last entry this key wraps back to the first.
		press(-2);
		await("Ann Lee", "Lee");
	}

	@Test
	public void addMessageKeepsTheTypedText() throws Exception {
		start(LONDON, "Ann;Lee;07700900003");
		await("Found location");
		press(-6);
		TextBox box = (TextBox) shown(TextBox.class);
		assertEquals(140, box.getMaxSize());
		box.setString("See you");
		// The command is passed as null; the test expects the canvas to come back with the text
		// kept, as the sent payload shows.
		canvas.commandAction(null, box);
		shown(LocationCanvas.class);
		press(-5);
		await("Sent! To send again press FIRE");
		// The file holds the sender's number, a newline, then longitude, a space, latitude, a
		// colon and the message.
		assertEquals("+447700900002\n-0.127758 51.507351:See you", sent("+447700900003")[0]);
	}

	@Test
	public void sendGoesToTheFirstMobileNumberOfTheHighlightedContactAndAgain() throws Exception {
		start(LONDON, "Ann;Lee;07700900003", "Bob;;01632960001;07700900004;+447700900005", "Cy;;01632960002;02079460000");
		await("Found location");
		// With three contacts, four presses wrap from Ann through Cy back to Bob, whose first 07
		// number is stored by the stub as +447700900004.
		press(-2, -2, -2, -2, -5);
		await("Sent! To send again press FIRE");
		// FIRE on the sent screen goes back to the fix, and FIRE there sends the same text again.
		press(-5);
		await("Found location");
		press(-5);
		await("Sent! To send again press FIRE");
		String[] sent = sent("+447700900004");
		assertEquals(Arrays.asList("+447700900002\n-0.127758 51.507351:", "+447700900002\n-0.127758 51.507351:"),
			Arrays.asList(sent));
		// This moves to Cy, who has no 07 number; the test expects one text to his last number,
		// 02079460000.
		press(-5, -2, -5);
		await("Sent! To send again press FIRE");
		assertEquals(1, sent("+442079460000").length);
	}

	/** Leaves a text from +447700900001 waiting for this phone on the app's port. */
	private void waiting(String text) throws Exception {
		Files.write(file("+447700900002_33446_1_waiting").toPath(), ("+447700900001\n" + text).getBytes("UTF-8"));
	}

	@Test
	public void receivedLocationShowsTheSenderAndTheMessage() throws Exception {
		waiting("-0.127758 51.507351:See you");
		start(null, "Bob;;07700900004", "Alice;Brown;01632960001;07700900001");
		// The sender +447700900001 is expected to match Alice's national number 07700900001.
		await("Got location for", "Alice Brown", "Longitude: -0.127758", "Latitude: 51.507351", "View msg", "Save");
		press(-6);
		Form form = (Form) shown(Form.class);
		assertEquals("See you", ((StringItem) form.get(0)).getText());
		canvas.commandAction(null, form);
		shown(LocationCanvas.class);

		// From a sender who isn't in the address book, with a port in the address, shown by number
		Files.write(file("+447700900002_33446_2_waiting").toPath(), "+447700900009:5000\n1.5 2.5:".getBytes("UTF-8"));
		start(null, "Bob;;07700900004");
		await("Got location for", "7700900009", "Longitude: 1.5", "Latitude: 2.5");
	}

	@Test
	public void saveAddsTheSenderAsALandmark() throws Exception {
		waiting("-0.127758 51.507351:");
		start(null, "Alice;Brown;07700900001");
		String screen = await("Got location for", "Alice Brown");
		// The text after the colon is empty, and then no View msg command is offered.
		assertFalse(screen, screen.contains("View msg"));
		press(-5);
		await("Saved!");
		// The stub writes name, latitude, longitude, the reverse of the text's longitude-first
		// order.
		assertEquals(Arrays.asList("Alice Brown,51.507351,-0.127758"), Files.readAllLines(file("landmarks").toPath()));
	}

	@Test
	public void sendingPhoneErrors() throws Exception {
		start(null, "Ann;Lee;07700900003");
		await("Error");
		// With no fix the canvas records a status different from the one for an unreadable address
		// book, asserted next.
		assertEquals(19, canvas.status);

		start(LONDON, (String[]) null);
		await("Error");
		assertEquals(18, canvas.status);

		// No contacts writes an empty but readable address book, so FIRE leaves the status at 0.
		start(LONDON);
		await("Found location");
		press(-5);
		assertEquals("FIRE on an empty address book", 0, canvas.status);

		// Ann has no number, so sending fails and FIRE on Retry goes back to the fix.
		start(LONDON, "Ann;Lee");
		await("Found location");
		press(-5);
		await("Failed sending", "Retry");
		press(-5);
		await("Found location");
	}

	@Test
	public void receivingPhoneErrors() throws Exception {
		waiting("-0.127758 51.507351:");
		start(null, (String[]) null);
		await("Error");
		assertEquals(16, canvas.status);

		waiting("-0.127758 51.507351:");
		start(null, "Alice;Brown;07700900001");
		await("Got location for");
		// The landmarks path now names a folder, so the LandmarkStore stub's FileWriter throws and
		// saving shows Error.
		System.setProperty("phone.landmarks", folder.getRoot().getPath());
		press(-5);
		await("Error");
		assertEquals(14, canvas.status);
	}
}
