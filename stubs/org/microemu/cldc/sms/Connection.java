// Stand-in for the SMS network: MicroEmulator opens "sms://" addresses through this class. Each text
// is a file in the folder named by the system property phone.sms, shared by the phones started on
// one machine; a phone's own number is the property phone.number. National UK numbers (07...) are
// the same subscribers as +447... A text's file holds the sender's address, a newline and the text;
// a sender's client connection has no port of its own, so that address is the sender's number alone.
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private String host, port;

	public javax.microedition.io.Connection open(String name) throws IOException {
		String address = name.substring(name.indexOf("://") + 3);
		host = address.substring(0, address.lastIndexOf(':'));
		port = address.substring(address.lastIndexOf(':') + 1);
		return this;
	}

	public void close() {
	}

	public Message newMessage(String type) {
		return new Text("sms://" + host + ":" + port, null);
	}

	public void send(Message msg) throws IOException {
		String to = number(host);
		if (to == null)
			throw new IOException("not a phone number: " + host);
		File tmp = File.createTempFile("sending", null, folder());
		Files.write(tmp.toPath(), (number(System.getProperty("phone.number")) + "\n"
			+ ((TextMessage) msg).getPayloadText()).getBytes("UTF-8"));
		if (!tmp.renameTo(new File(folder(), to + "_" + port + "_" + System.currentTimeMillis() + "_" + tmp.getName())))
			throw new IOException("message not stored");
	}

	public Message receive() throws IOException {
		String[] waiting;
		while ((waiting = waiting(port)).length == 0) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}
		Arrays.sort(waiting);
		File file = new File(folder(), waiting[0]);
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		file.delete();
		int newline = text.indexOf("\n");
		return new Text("sms://" + text.substring(0, newline), text.substring(newline + 1));
	}

	/** Names of the messages waiting for this phone on port, or on any port when port is null. */
	static String[] waiting(String port) throws IOException {
		final String prefix = number(System.getProperty("phone.number")) + "_" + (port == null ? "" : port + "_");
		String[] names = folder().list((dir, name) -> name.startsWith(prefix));
		if (names == null)
			throw new IOException("no SMS folder");
		return names;
	}

	private static File folder() {
		return new File(System.getProperty("phone.sms", "."));
	}

	/** The number in international form, or null when the address is no phone number. */
	private static String number(String address) {
		if (address == null || !address.matches("\\+?[0-9]+"))
			return null;
		return address.startsWith("0") ? "+44" + address.substring(1) : address;
	}

	private static class Text implements TextMessage {

		private String address, payload;

		Text(String address, String payload) {
			this.address = address;
			this.payload = payload;
		}

		public String getAddress() {
			return address;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
