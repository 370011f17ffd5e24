// Stand-in for JSR-75's PIMList (the phone's address book).
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	Enumeration items() throws PIMException;
}
