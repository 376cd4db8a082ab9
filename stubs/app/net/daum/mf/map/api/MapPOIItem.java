/*
 * Stand-in for Daum's map SDK (not served here): a marker on the map (tag, name, point, marker
 * type and custom image), kept by MapView.
 */
package net.daum.mf.map.api;

import android.graphics.Bitmap;

public class MapPOIItem {
	private int tag;
	private String itemName;
	private MapPoint mapPoint;
	private MarkerType markerType;
	private Bitmap customImageBitmap;

	public enum MarkerType {
		BluePin, RedPin, CustomImage
	}

	public enum CalloutBalloonButtonType {
		MainButton
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return itemName;
	}

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	public MapPoint getMapPoint() {
		return mapPoint;
	}

	public void setMarkerType(MarkerType markerType) {
		this.markerType = markerType;
	}

	public MarkerType getMarkerType() {
		return markerType;
	}

	public void setCustomImageBitmap(Bitmap customImageBitmap) {
		this.customImageBitmap = customImageBitmap;
	}

	public Bitmap getCustomImageBitmap() {
		return customImageBitmap;
	}

	/**
	 * The SDK animates the marker to the new point; this stub sets it at once and ignores
	 * hideCalloutBalloon.
	 */
	public void moveWithAnimation(MapPoint mapPoint, boolean hideCalloutBalloon) {
		this.mapPoint = mapPoint;
	}
}
