// Stand-in for JSR-179's Location (the phone's GPS): one fix, made by LocationProvider.
package javax.microedition.location;

public class Location {

	private QualifiedCoordinates coordinates;

	Location(QualifiedCoordinates coordinates) {
		this.coordinates = coordinates;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}
}
