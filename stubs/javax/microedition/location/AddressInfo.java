// Stand-in for JSR-179's AddressInfo (the phone's landmark store): the code passes null.
package javax.microedition.location;

public class AddressInfo {
}
