package net.pelrolix.item;

/**
 * One row of the shortest-path mission list: what the row shows and its check flag, "Y" or "N".
 */
public class PortEdu_ItemWarShortestPathList {

	private String mPortEdu_thumb;
	private String mPortEdu_category;
	private String mPortEdu_title;
	private String mPortEdu_desc;
	/**
	 * "Y" when the row is checked, otherwise "N"; the row view writes it on every change.
	 */
	private String mPortEdu_is_check_box = "N";

	public String getPortEdu_thumb() {
		return mPortEdu_thumb;
	}

	public void setPortEdu_thumb(String portEdu_thumb) {
		mPortEdu_thumb = portEdu_thumb;
	}

	public String getPortEdu_category() {
		return mPortEdu_category;
	}

	public void setPortEdu_category(String portEdu_category) {
		mPortEdu_category = portEdu_category;
	}

	public String getPortEdu_title() {
		return mPortEdu_title;
	}

	public void setPortEdu_title(String portEdu_title) {
		mPortEdu_title = portEdu_title;
	}

	public String getPortEdu_desc() {
		return mPortEdu_desc;
	}

	public void setPortEdu_desc(String portEdu_desc) {
		mPortEdu_desc = portEdu_desc;
	}

	public String getPortEdu_is_check_box() {
		return mPortEdu_is_check_box;
	}

	public void setPortEdu_is_check_box(String portEdu_is_check_box) {
		mPortEdu_is_check_box = portEdu_is_check_box;
	}
}
