// Stand-in for JSR-179's LocationProvider (the phone's GPS receiver). The fix is the system property
// phone.location, "latitude,longitude"; like a receiver, the provider's own thread hands it to the
// listener after each interval (a second unless one is asked for) until the listener is replaced.
package javax.microedition.location;

public class LocationProvider {

	private QualifiedCoordinates fix;
	private LocationListener listener;

	private LocationProvider(QualifiedCoordinates fix) {
		this.fix = fix;
	}

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		String setting = System.getProperty("phone.location");
		if (setting == null)
			throw new LocationException("no location fix");
		int comma = setting.indexOf(',');
		return new LocationProvider(new QualifiedCoordinates(
			Double.parseDouble(setting.substring(0, comma).trim()),
			Double.parseDouble(setting.substring(comma + 1).trim()), 0, 0, 0));
	}

	public void setLocationListener(final LocationListener l, final int interval, int timeout, int maxAge) {
		listener = l;
		if (l == null)
			return;
		new Thread() {
			public void run() {
				try {
					while (listener == l) {
						Thread.sleep(interval > 0 ? interval * 1000L : 1000L);
						if (listener == l)
							l.locationUpdated(LocationProvider.this, new Location(fix));
					}
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}
}
