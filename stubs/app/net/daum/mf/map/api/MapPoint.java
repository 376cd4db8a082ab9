/*
 * Stand-in for Daum's map SDK (not served here; the real one draws with a native map engine): a
 * point given by latitude and longitude.
 */
package net.daum.mf.map.api;

public class MapPoint {
	private final GeoCoordinate geoCoord;

	public static class GeoCoordinate {
		public final double latitude;
		public final double longitude;

		GeoCoordinate(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private MapPoint(double latitude, double longitude) {
		geoCoord = new GeoCoordinate(latitude, longitude);
	}

	public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
		return new MapPoint(latitude, longitude);
	}

	public GeoCoordinate getMapPointGeoCoord() {
		return geoCoord;
	}

	@Override
	public String toString() {
		return "MapPoint(" + geoCoord.latitude + ", " + geoCoord.longitude + ")";
	}
}
