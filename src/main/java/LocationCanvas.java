import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkStore;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class LocationCanvas
extends Canvas
implements Runnable, CommandListener, LocationListener  {

	// Setup fonts for use in drawing the GUI
	private Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL,
		Font.STYLE_PLAIN, Font.SIZE_LARGE);
	private Font textFont = Font.getFont(Font.FACE_PROPORTIONAL,
		Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private Font detailFont = Font.getFont(Font.FACE_PROPORTIONAL,
		Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// List of contacts (name and number), selected position
	//  in the list, first visible entry (for scrolling)
	//  and the screen status
	private Vector contacts;
	private int selectedIndex, scrollTop;
	public int status;

	// Location object variables
	private LocationProvider provider;
	private String longitude, latitude;
	
	// Details when message/location received
	private String contactName, message;

	// TextBox
	private TextBox tb;
	
	/**
	 * Status starts at 0, so the first run() looks up the location. Full screen mode lets paint
	 * draw its own soft key labels in the bottom corners.
	 */
	public LocationCanvas() {
	
		// Initialise the contact name to an empty string
		contactName = "";
		
		// Init messages to zero length string, so that it
		//  can be added onto easily. It's furthermore easier
		//  to check for a zero-length string than a null string
		message = "";
		
		setFullScreenMode(true);
	}
	
	
	private Enumeration getContactList() throws PIMException {
		return ((ContactList)
			PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY)).items();
	}
	
	
	/**
	 * Returns "given family", or whichever part exists, or an empty string. For example "Ann" and
	 * "Lee" give "Ann Lee", and only "Lee" gives "Lee".
	 */
	private String getContactName(Contact c) {

	String contactName = "", familyName = null, givenName = null;

		try {

		// From the name array get the family name
		familyName = c.getStringArray(Contact.NAME, 0)[Contact.NAME_FAMILY];

		} catch (IndexOutOfBoundsException e) {
			// If the exception occurs there isn't a familyname for this contact
		}

		try {

			// From the name array get the given name 
			givenName = c.getStringArray(Contact.NAME, 0)[Contact.NAME_GIVEN];

			} catch (IndexOutOfBoundsException e) {
			// If the exception occurs there isn't a given name for this contact
		}

		// Construct the full name by checking for null
		//  values and adding spaces accordingly
		if (givenName!=null) contactName += givenName;
		if (familyName!=null)
			contactName += ((givenName!=null)?" ":"") + familyName;
		
		return contactName;
	}
	
	// Execute according to the status variable
	public void run() {
	
		if (status==0) {

			// Location status, create a location provider from
			//  the provider criteria and set the location listener
			//  to this object instance
			try {
				provider = LocationProvider.getInstance(null);
				// The -1 arguments ask for the provider's default interval, timeout and age. Fixes
				// arrive in locationUpdated.
				provider.setLocationListener(this, -1, -1, -1);
			} catch (LocationException le) {
				status = 19;
			} catch (SecurityException se) {
				status = 19;
			}
		
		} else if (status==1) {

		// Get the properties of the selected entry
		String[] selectedContact = (String[]) contacts.elementAt(selectedIndex);

			// Send status, construct a message and send it
				try{
					// The port must match the one the receiver listens on in the status 10 branch.
					MessageConnection mc = 
						(MessageConnection)Connector.open("sms://"+
						selectedContact[1]+":33446");
					TextMessage mes = 
						(TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
					// Payload is "longitude latitude:message". The receiver splits it at the first
					// space and the first colon.
					mes.setPayloadText(longitude+" "+latitude+":"+message);
					
					try {
						mc.send(mes);
					} finally {
						mc.close();
					}
	
					status = 2;
					
				} catch (IOException ioe) {
					status = 3;
				} catch (SecurityException se) {
					status = 4;
				}
				
		} else if (status==10) {
		
			// Need to redraw the canvas first
			//  also makes clear that the phone is doing something
			repaint();
		
			// Wait for the incoming message on the SMS port
			try{
				MessageConnection mc = (MessageConnection)Connector.
					open("sms://:33446");
				TextMessage mes = (TextMessage)mc.receive();
				mc.close();
				String allMessage = mes.getPayloadText();
				
				// Split the payload into longitude, latitude and message
				longitude = allMessage.substring(0, allMessage.indexOf(' '));
				latitude = allMessage.substring(allMessage.indexOf(' ')+1,
					allMessage.indexOf(':'));
				message = allMessage.substring(allMessage.indexOf(':')+1);
				contactName = mes.getAddress();
				// The sender's port, after a colon, may be missing
				int portStart = contactName.indexOf(':',contactName.indexOf("+")+3);
				contactName = contactName.substring(contactName.indexOf("+")+3,
					(portStart==-1)?contactName.length():portStart);

			
			// Search the address book for the sender's number
			Enumeration contacts = getContactList();
			// Final copy, because the loop declares a local contactName that hides the field.
			final String address = contactName;
			while (contacts.hasMoreElements()) {
				Contact contact = (Contact)contacts.nextElement();
				int numberCount = contact.countValues(Contact.TEL);
				for (int i=0; i<numberCount; i++) {

				String entryNumber = contact.getString(Contact.TEL, i);
 
				// Substring match, so a stored "01234567890" matches the trimmed "1234567890".
				if (entryNumber.indexOf(address)!=-1) {
					String contactName = getContactName(contact);
					if (contactName.length()==0) {

						// If there is a contact with a zero-length name
						//  keep the number instead
						contactName = address;

					}
					
					// Set contactname and toggle status
					this.contactName = contactName;
					// Returns before the repaint at the end of run(), so repaint here.
					status = 11;
					repaint();
					return;
				}
				}
			}
			// The sender isn't in the address book, so show the number
			status = 11;
			
				} catch (IOException ioe) {
					status = 15;
				} catch (SecurityException se) {
					status = 17;
				} catch (PIMException pime) {
					status = 16;
				}
				
		} else if (status==12) {
		
			// Save status, try to get an instance of the landmark store
			try{
				LandmarkStore store = LandmarkStore.getInstance(null);
				store.addLandmark(
					new Landmark(contactName,
					null,
					new QualifiedCoordinates(Double.parseDouble(latitude),
					Double.parseDouble(longitude), 0, 0, 0), null), null);
					
					status = 13;
					
			} catch (IOException ioe) {
				status = 14;
			}

			
		} else if (status==5) {
		
		// Build the list of contacts, preferring a mobile number
			
			contacts = new Vector();
	
			Enumeration list;
			try {
				list = getContactList();
	
				while (list.hasMoreElements()) {
		
					Contact c = (Contact) list.nextElement();

			int numberCount = c.countValues(Contact.TEL);

			// The chosen number, stays null if the contact has none
			String entryNumber = null;

				for (int i=0; i<numberCount; i++) {
		
					entryNumber = c.getString(Contact.TEL, i);
					// Stops at the first number starting with 07 or +447. Otherwise the last
					// number is kept, and null if the contact has none.
					if (entryNumber.startsWith("07") ||
						entryNumber.startsWith("+447")) {
						break;
					}
					
				}

				String contactName = getContactName(c);
				// With no name and no number, the entry shows null.
				if (contactName.length()==0) {

					// If there is a contact with a zero-length name
					//  replace it with the number
					contactName = entryNumber;

				}
				
				// Add them to the address list
				contacts.addElement(new String[] {contactName, entryNumber});
			}

			// Status 0 with longitude set is the contact list screen.
			status = 0;
			} catch (Exception e) {
				status = 18;
			}
		}
		
	
		// Repaint every time, doesn't mind if repaints
		//  more frequently than neccessary
		repaint();
	}
	
	
	/**
	 * When the location is updated, update the instance variables
	 */
	public void locationUpdated(LocationProvider provider,
		Location location) {

		// Only the first usable fix is taken, because the listener is removed below.
		if (location!=null && location.getQualifiedCoordinates()!=null) {

		longitude = String.valueOf(
			location.getQualifiedCoordinates().getLongitude());
		// Keeps at most nine characters, e.g. "51.507351234" becomes "51.507351".
		if (longitude.length()>9) longitude=longitude.substring(0,9);
		latitude = String.valueOf(
			location.getQualifiedCoordinates().getLatitude());
		if (latitude.length()>9) latitude=latitude.substring(0,9);
		
		// remove the location listener, can then move onto
		//  displaying addresses
		this.provider.setLocationListener(null, -1, -1, -1);
		status = 5;
		// Contacts are built on a fresh thread with status 5, outside the listener callback. paint
		// has no branch for 5, so only the title and Exit show meanwhile.
		new Thread(this).start();

		}

	}
	
	
	public void providerStateChanged(LocationProvider p, int state) {
	}
	
	
	protected void paint(Graphics g) {
		
		// Blank screen with white background and black foreground
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0x000000);
		
		// Title, then separating line, use title font
		g.setFont(titleFont);
		g.drawString("Where Are You", getWidth()>>1, 10, Graphics.TOP|Graphics.HCENTER);
		g.drawLine(0,10+titleFont.getHeight(),getWidth(),10+titleFont.getHeight());
		g.setFont(textFont);

		if (status==-1) {
			g.drawString("Handset incompatible", getWidth()>>1, getHeight()>>1,
				Graphics.TOP | Graphics.HCENTER);
		} else if (status==0) {

			if (longitude==null) {
			g.drawString("Finding location...", getWidth()>>1, getHeight()>>1, 
				Graphics.TOP | Graphics.HCENTER);
			} else {
				
				// Show the found location a quarter of the way
				//  down the screen, then the contact list below it
				g.setColor(0x006400);
				// Starts two text lines above the quarter height, which can be negative on short
				// screens.
				int listPosition = (getHeight() >> 2) - 2*textFont.getHeight();
				g.drawString("Found location",
					getWidth()>>1, listPosition, Graphics.TOP | Graphics.HCENTER);
					
				g.setFont(detailFont);
				listPosition += detailFont.getHeight();
				g.drawString("Longitude: "+longitude,
					getWidth()>>1, listPosition, Graphics.TOP | Graphics.HCENTER);
				listPosition += detailFont.getHeight();
				g.drawString("Latitude: "+latitude,
					getWidth()>>1, listPosition, Graphics.TOP | Graphics.HCENTER);

				// Work out the address list position, advance two lines				
				listPosition += (detailFont.getHeight()<<1);
				g.setColor(0x000000);
				g.drawString("Choose contact", getWidth()>>1, listPosition, Graphics.TOP | Graphics.HCENTER);
				listPosition += detailFont.getHeight();
				
				// Draw a box outlining the address list,
				//  calculate the position
				final int listTop = listPosition;
				// The box is eight detail lines high. Half a line of padding plus seven rows fit
				// inside.
				final int listHeight = (detailFont.getHeight() << 3);

				g.drawRect(10, listPosition, getWidth()-20, listHeight);
				listPosition += (detailFont.getHeight()>>1);

				// Draws at most seven rows from scrollTop, and stops early at the end of the list.
				for (int c=0; c<7 && (contacts.size()!=scrollTop+c); c++) {
		
					if (scrollTop+c==selectedIndex) {
						g.fillRect(12, listPosition, getWidth()-28, detailFont.getHeight());
						g.setColor(0xFFFFFF);
					}

					String[] rowContact = (String[]) (contacts.elementAt(scrollTop+c));
					g.drawString(rowContact[0], 15, listPosition,
						Graphics.LEFT|Graphics.TOP);

					listPosition += detailFont.getHeight();
					g.setColor(0x000000);
				}
				
				// Draw scroll bar if neccesary, fill to scroll position
				//  and scroll total length (proportional)
				if (contacts.size()>7) {

					g.drawLine(getWidth()-17, listTop,
						getWidth()-17, listTop+listHeight);
					// Thumb offset and length are proportional to size. With 14 contacts and an 80
					// pixel box, the thumb is 7*76/14 = 38 pixels, half the track.
					g.fillRect(getWidth()-15, listTop+2
						+(scrollTop*(listHeight-4)/contacts.size()),
						4, 7*(listHeight-4)/contacts.size());

				}

				g.setFont(textFont);
				g.drawString("Add msg", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("Send", getWidth()>>1, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
			}

		} else if (status==1) {
			g.drawString("Sending...", getWidth()>>1, getHeight()>>1, 
				Graphics.TOP | Graphics.HCENTER);
		} else if (status==2) {
			g.drawString("Sent! To send again press FIRE",
			getWidth()>>1, getHeight()>>1, 
				Graphics.TOP | Graphics.HCENTER);
		} else if (status==3 || status==4)  {
			g.drawString("Failed sending", getWidth()>>1, getHeight()>>1, 
				Graphics.TOP | Graphics.HCENTER);
			g.drawString("Retry", getWidth()>>1, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		} else if (status==11) {

			g.setColor(0x006400);
			int listPosition = (getHeight() >> 1) - (textFont.getHeight()<<1);
			g.drawString("Got location for", getWidth()>>1, listPosition,
				Graphics.TOP | Graphics.HCENTER);
			listPosition += textFont.getHeight();
			g.drawString(contactName, getWidth()>>1, listPosition,
				Graphics.TOP | Graphics.HCENTER);

			g.setFont(detailFont);
			listPosition += detailFont.getHeight();
			g.drawString("Longitude: "+longitude,
				getWidth()>>1, listPosition, Graphics.TOP | Graphics.HCENTER);
			listPosition += detailFont.getHeight();
			g.drawString("Latitude: "+latitude,
				getWidth()>>1, listPosition, Graphics.TOP | Graphics.HCENTER);

			// Set the colour to black and font to text
			//  for the buttons at the bottom
			g.setColor(0x000000);
			g.setFont(textFont);
			if (message.length()>0) {
				g.drawString("View msg", 0, getHeight(),
					Graphics.BOTTOM | Graphics.LEFT);
			}

			g.drawString("Save", getWidth()>>1, getHeight(),
				Graphics.BOTTOM | Graphics.HCENTER);
			
		} else if (status==12) {
			g.drawString("Saving...", getWidth()>>1, getHeight()>>1, 
				Graphics.TOP | Graphics.HCENTER);
		} else if (status==13)  {
			g.drawString("Saved!", getWidth()>>1, getHeight()>>1, 
				Graphics.TOP | Graphics.HCENTER);
		} else if (status>13)  {
			g.drawString("Error", getWidth()>>1, getHeight()>>1, 
				Graphics.TOP | Graphics.HCENTER);
			
		}
			
		g.drawString("Exit", getWidth(), getHeight(),
			Graphics.BOTTOM | Graphics.RIGHT);

	}


	protected void keyPressed(int keyCode) {
	
	        if (keyCode==-7) // exit soft key
				WhereAreYouMidlet.midlet.notifyDestroyed();
	        else if (getGameAction(keyCode)==Canvas.FIRE) {
			
			// Sending needs a fix and a contact, so FIRE does nothing while "Finding location..."
			// shows or when the address book is empty.
			if (longitude!=null && (status==0) && contacts.size()>0) {
				status = 1;
				new Thread(this).start();
			} else if (status==11) {
				status = 12;
				new Thread(this).start();
			} else if (status==2 || status==3 || status==4) {
				// Back to the list. The location and any typed message are kept.
				status = 0;
			}
			
		} else if (longitude!=null && status==0) {
		
			if (getGameAction(keyCode)==Canvas.UP && contacts.size()>0) {
				selectedIndex = (selectedIndex-1);
				// Moving up from the first entry wraps to the last.
				if (selectedIndex<0) selectedIndex = contacts.size()-1;
			} else if (getGameAction(keyCode)==Canvas.DOWN && contacts.size()>0) {
				selectedIndex = (selectedIndex+1)%contacts.size();
			}
			
			// if the selected address is outside of the scroll region then move the scroll region to accommodate
			if (selectedIndex>=scrollTop+6) scrollTop = selectedIndex-6;
			if (selectedIndex<scrollTop) scrollTop = selectedIndex;
			
			// -6 opens the message editor labelled "Add msg" at the bottom left, limited to 140
			// characters.
			if (keyCode==-6) {
				Display.getDisplay(WhereAreYouMidlet.midlet).setCurrent(tb=new TextBox("", "", 140, TextField.ANY));
				tb.addCommand(new Command("OK", Command.OK, 1));
				tb.setCommandListener(this);
			}
			
		} else if (status==11) {
			 
			if (keyCode==-6) {
			// Display the message in a Form if present
				if (message.length()>0) {
					Form form = new Form(contactName);
					Display.getDisplay(WhereAreYouMidlet.midlet).setCurrent(form);
					form.append(message);
					form.addCommand(new Command("Back", Command.BACK, 1));
					form.setCommandListener(this);
				}
			}
		}
		
		repaint();
	}


	/**
	 * Handles both the TextBox OK and the Form Back command. Only in status 0 is the typed text
	 * taken as the message.
	 */
	public void commandAction(Command c, Displayable d) {
		if (status==0) message = tb.getString();
		Display.getDisplay(WhereAreYouMidlet.midlet).setCurrent(this);
	}

}
