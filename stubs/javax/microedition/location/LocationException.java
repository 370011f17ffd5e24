// Stand-in for JSR-179's LocationException (the phone's GPS).
package javax.microedition.location;

public class LocationException extends Exception {

	public LocationException(String s) {
		super(s);
	}
}
