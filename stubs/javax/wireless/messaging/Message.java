// Stand-in for JSR-120's Message (the SMS network).
package javax.wireless.messaging;

public interface Message {

	String getAddress();
}
