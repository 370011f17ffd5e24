// Stand-in for JSR-179's QualifiedCoordinates (the phone's GPS): latitude and longitude in degrees.
package javax.microedition.location;

public class QualifiedCoordinates {

	private double latitude, longitude;

	public QualifiedCoordinates(double latitude, double longitude, float altitude,
		float horizontalAccuracy, float verticalAccuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
