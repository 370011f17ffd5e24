// Stand-in for JSR-75's PIM (the phone's address book). The contacts are the file named by the
// system property phone.contacts, one a line: "given;family;number;number...", where either name
// part may be empty. A contact with neither name part has no NAME value.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	public static PIM getInstance() {
		return new PIM();
	}

	/**
	 * Both arguments are ignored, so any list type or mode yields the contacts from
	 * phone.contacts, unlike JSR-75, where the list type selects contacts, events or to-do items.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		final Vector contacts = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(System.getProperty("phone.contacts", "")));
			try {
				for (String line; (line = in.readLine()) != null;)
					if (line.trim().length() > 0)
						contacts.addElement(new Entry(line.split(";", -1)));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PIMException("address book unreadable: " + e.getMessage());
		}
		return new ContactList() {
			public Enumeration items() {
				return contacts.elements();
			}
		};
	}

	private static class Entry implements Contact {

		private String[] name, numbers;

		Entry(String[] parts) {
			if (parts[0].length() > 0 || (parts.length > 1 && parts[1].length() > 0)) {
				name = new String[5];
				name[NAME_GIVEN] = parts[0].length() > 0 ? parts[0] : null;
				name[NAME_FAMILY] = parts.length > 1 && parts[1].length() > 0 ? parts[1] : null;
			}
			numbers = Arrays.copyOfRange(parts, Math.min(2, parts.length), parts.length);
		}

		public String[] getStringArray(int field, int index) {
			if (field != NAME || name == null || index != 0)
				throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
			return name;
		}

		public int countValues(int field) {
			return field == TEL ? numbers.length : field == NAME && name != null ? 1 : 0;
		}

		public String getString(int field, int index) {
			if (field != TEL)
				throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
			return numbers[index];
		}
	}
}
