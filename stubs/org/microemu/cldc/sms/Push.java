// Stand-in for the phone's push registry, given to MicroEmulator with "--impl org.microemu.cldc.sms.Push":
// the connections with input are "sms://:PORT" for each port where a text waits for this phone.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class Push implements ImplementationInitialization, PushRegistryDelegate, Implementation {

	public void registerImplementation(Map parameters) {
		ImplFactory.register(PushRegistryDelegate.class, this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public String[] listConnections(boolean available) {
		Vector connections = new Vector();
		try {
			String[] waiting = Connection.waiting(null);
			for (int i = 0; i < waiting.length; i++) {
				String connection = "sms://:" + waiting[i].split("_")[1];
				if (!connections.contains(connection))
					connections.addElement(connection);
			}
		} catch (IOException e) {
			// No SMS folder, so no texts wait.
		}
		String[] list = new String[connections.size()];
		connections.copyInto(list);
		return list;
	}

	public void registerConnection(String connection, String midlet, String filter) throws IOException {
		throw new IOException("push connections are the suite's MIDlet-Push attributes");
	}

	public boolean unregisterConnection(String connection) {
		return false;
	}

	public String getMIDlet(String connection) {
		return null;
	}

	public String getFilter(String connection) {
		return null;
	}

	public long registerAlarm(String midlet, long time) {
		return 0;
	}
}
