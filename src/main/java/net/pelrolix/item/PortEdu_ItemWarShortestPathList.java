/*
 * Keeps one row's check state as a string that starts at "N", so a row that was never touched
 * reads as unchecked. The setter stores whatever it is given, null included, without checking it.
 */
package net.pelrolix.item;

/**
 * One row of the shortest-path list: its check flag, "Y" when checked, otherwise "N". The row view
 * writes it on every change and the list counts the rows that hold "Y".
 */
public class PortEdu_ItemWarShortestPathList {

	private String mPortEdu_is_check_box = "N";

	public String getPortEdu_is_check_box() {
		return mPortEdu_is_check_box;
	}

	public void setPortEdu_is_check_box(String portEdu_is_check_box) {
		mPortEdu_is_check_box = portEdu_is_check_box;
	}
}
