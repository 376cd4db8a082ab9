/*
 * Stand-in for Daum's map SDK MapView (not served here; the real one draws with a native map
 * engine). A plain View that draws nothing and keeps its markers (POI items), centre point, zoom
 * level and selected marker. selectPOIItem (called by the app) keeps the marker as selected and
 * calls the listener's onPOIItemSelected.
 *
 * For tests: touchCalloutBalloon(item) plays a user's tap on a marker's callout balloon: it calls
 * the listener's onCalloutBalloonOfPOIItemTouched(mapView, item), where the app acts.
 * getPOIItems(), getMapCenterPoint(), getZoomLevel() and getSelectedPOIItem() read the state.
 */
package net.daum.mf.map.api;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<MapPOIItem> poiItems = new ArrayList<MapPOIItem>();
	private MapPoint mapCenterPoint;
	private int zoomLevel;
	private MapPOIItem selectedPOIItem;
	private POIItemEventListener poiItemEventListener;

	public interface POIItemEventListener {
		void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);

		void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint mapPoint);
	}

	public MapView(Context context) {
		super(context);
	}

	public void setPOIItemEventListener(POIItemEventListener listener) {
		poiItemEventListener = listener;
	}

	/**
	 * The animated flag is ignored here: the centre is set at once, where the SDK can animate the
	 * move.
	 */
	public void setMapCenterPoint(MapPoint mapPoint, boolean animated) {
		mapCenterPoint = mapPoint;
	}

	/**
	 * As in setMapCenterPoint, animated is ignored and both values are set at once.
	 */
	public void setMapCenterPointAndZoomLevel(MapPoint mapPoint, int zoomLevel, boolean animated) {
		mapCenterPoint = mapPoint;
		this.zoomLevel = zoomLevel;
	}

	public MapPoint getMapCenterPoint() {
		return mapCenterPoint;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void addPOIItem(MapPOIItem poiItem) {
		if (poiItem != null) {
			poiItems.add(poiItem);
		}
	}

	public void removePOIItem(MapPOIItem poiItem) {
		poiItems.remove(poiItem);
		if (selectedPOIItem == poiItem) {
			selectedPOIItem = null;
		}
	}

	public void removeAllPOIItems() {
		poiItems.clear();
		selectedPOIItem = null;
	}

	public MapPOIItem findPOIItemByTag(int tag) {
		for (MapPOIItem item : poiItems) {
			if (item.getTag() == tag) {
				return item;
			}
		}
		return null;
	}

	public MapPOIItem[] getPOIItems() {
		return poiItems.toArray(new MapPOIItem[0]);
	}

	public void selectPOIItem(MapPOIItem poiItem, boolean animated) {
		if (poiItem == null || !poiItems.contains(poiItem)) {
			return;
		}
		selectedPOIItem = poiItem;
		if (poiItemEventListener != null) {
			poiItemEventListener.onPOIItemSelected(this, poiItem);
		}
	}

	public MapPOIItem getSelectedPOIItem() {
		return selectedPOIItem;
	}

	public void touchCalloutBalloon(MapPOIItem poiItem) {
		if (poiItemEventListener != null) {
			poiItemEventListener.onCalloutBalloonOfPOIItemTouched(this, poiItem);
		}
	}
}
