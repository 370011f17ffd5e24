// Stand-in for JSR-75's PIMException (the phone's address book).
package javax.microedition.pim;

public class PIMException extends Exception {

	public PIMException(String s) {
		super(s);
	}
}
