// Stand-in for JSR-179's LandmarkStore (the phone's landmark store): each landmark is appended as a
// line "name,latitude,longitude" to the file named by the system property phone.landmarks.
package javax.microedition.location;

import java.io.FileWriter;
import java.io.IOException;

public class LandmarkStore {

	public static LandmarkStore getInstance(String storeName) {
		return new LandmarkStore();
	}

	public void addLandmark(Landmark landmark, String category) throws IOException {
		FileWriter out = new FileWriter(System.getProperty("phone.landmarks", ""), true);
		try {
			out.write(landmark.name + "," + landmark.coordinates.getLatitude() + ","
				+ landmark.coordinates.getLongitude() + "\n");
		} finally {
			out.close();
		}
	}
}
