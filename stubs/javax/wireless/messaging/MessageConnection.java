// Stand-in for JSR-120's MessageConnection (the SMS network); org.microemu.cldc.sms.Connection
// implements it for "sms://" addresses.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;

	Message receive() throws IOException;
}
