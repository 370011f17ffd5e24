import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Exposes the running instance through a static field so the canvas can exit and switch displays.
 * startApp sets it before any canvas thread or key handler can run.
 */
public class WhereAreYouMidlet extends MIDlet {

	// Need this so that the program knows what MIDlet it is
	// and can exit for this static variable
	public static MIDlet midlet;
	
	/**
	 * There is nothing to do here
	 */
	protected void destroyApp(boolean unconditional) {
	}

	
	/**
	 * There is nothing to do here
	 */
	protected void pauseApp() {
	}

	
	/**
	 * When the program is launched load Java objects
	 */
	protected void startApp() {
	
		// Create the LocationCanvas object
		LocationCanvas canvas = new LocationCanvas();
	
		// Assign midlet static variable for exit use
		midlet = this;
			
		// Status must be set before the thread starts, because run() reads it once to pick its
		// branch.
		try {
			// If Location API is NOT present, this line will
			//  cause a ClassNotFoundException. Rather than
			//  crash out, it will display a friendly error message
			Class.forName("javax.microedition.location.Location");
			
			// If the app was started as a result of receiving an incoming
			//  message, set the correct status
			if (PushRegistry.listConnections(true)!=null &&
				PushRegistry.listConnections(true).length>0) {

				// Launched by an incoming message, so wait for it instead of finding this
				// handset's location.
				canvas.status = 10;

			}

			// Kick-off thread that either sets up a location listener
			//  or waits for the incoming message
			new Thread(canvas).start();
			
		} catch (ClassNotFoundException cnfe) {
		
			// Set the incompatible handset status
			canvas.status = -1;
		}
		
		// Set the canvas as the currently displayed canvas
		Display.getDisplay(this).setCurrent(canvas);
	}

}
