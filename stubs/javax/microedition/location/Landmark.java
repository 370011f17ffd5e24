// Stand-in for JSR-179's Landmark (the phone's landmark store): a named place.
package javax.microedition.location;

public class Landmark {

	String name;
	QualifiedCoordinates coordinates;

	public Landmark(String name, String description, QualifiedCoordinates coordinates,
		AddressInfo addressInfo) {
		this.name = name;
		this.coordinates = coordinates;
	}
}
