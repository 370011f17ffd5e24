// Stand-in for JSR-75's Contact (the phone's address book), with the specification's field numbers.
package javax.microedition.pim;

public interface Contact {

	int NAME = 106;
	int TEL = 115;
	int NAME_FAMILY = 0;
	int NAME_GIVEN = 1;

	String[] getStringArray(int field, int index);

	int countValues(int field);

	String getString(int field, int index);
}
