/*
 * Plain holder of four server strings for one review. They are read and written through getters
 * and setters that do no parsing or checks, and each field is null until it is set.
 */
package soldelix.apiclass;

/**
 * One course review (a user's stars and text); every field is held as the string the server sent.
 */
public class CTEvaluateClass {
	private String mName;
	/**
	 * Star count "1" to "5" as a string, so a caller must parse it before comparing.
	 */
	private String mStar;
	private String mText;
	private String mUserCode;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmStar() {
		return mStar;
	}

	public void setmStar(String mStar) {
		this.mStar = mStar;
	}

	public String getmText() {
		return mText;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	public String getmUserCode() {
		return mUserCode;
	}

	public void setmUserCode(String mUserCode) {
		this.mUserCode = mUserCode;
	}
}
