/*
 * Holds three strings for one entry on the detail screen: an image address, a title and a
 * description. They are written and read through plain setters and getters that do no checks. Each
 * field stays null until its setter runs.
 */
package net.pelrolix.item;

/**
 * The item shown on the detail screen of a list row: its image address, title and description.
 */
public class EduModify_Item {

	private String mEduModify_Thumb;
	private String mEduModify_Title;
	private String mEduModify_Desc;

	public String getEduModify_Thumb() {
		return mEduModify_Thumb;
	}

	public void setEduModify_Thumb(String eduModify_Thumb) {
		mEduModify_Thumb = eduModify_Thumb;
	}

	public String getEduModify_Title() {
		return mEduModify_Title;
	}

	public void setEduModify_Title(String eduModify_Title) {
		mEduModify_Title = eduModify_Title;
	}

	public String getEduModify_Desc() {
		return mEduModify_Desc;
	}

	public void setEduModify_Desc(String eduModify_Desc) {
		mEduModify_Desc = eduModify_Desc;
	}
}
