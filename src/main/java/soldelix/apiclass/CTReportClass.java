/*
 * Plain data holder for one report post: fifteen String fields, each with a getter and setter,
 * with no logic or validation. Every value, counts and flags included, is held as text and starts
 * null until its setter runs. mGoodCount must therefore be parsed before arithmetic, and flags are
 * compared as strings.
 */
package soldelix.apiclass;

public class CTReportClass {
    private String mName;
    private String mOrgName;
    private String mImage;
    private String mText;
    private String mDate;
    /**
     * The setter does not check that the value is numeric.
     */
    private String mGoodCount;
    /**
     * Any string is accepted; no set of allowed values is enforced here.
     */
    private String mGoodYN;
    private String mPfCode;
    private String mEduMissionCode;
    /**
     * Stored as given; this class does not interpret the value.
     */
    private String mTitleColor;
    private String mBadUser;
    private String mUserCode;
    private String mTeamCode;
    private String mOrgCode;
    /**
     * mEduCode, mOrgCode, mTeamCode, mUserCode and mPfCode are independent strings, and nothing
     * here keeps them consistent with one another.
     */
    private String mEduCode ;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmOrgName() {
        return mOrgName;
    }

    public void setmOrgName(String mOrgName) {
        this.mOrgName = mOrgName;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmGoodCount() {
        return mGoodCount;
    }

    public void setmGoodCount(String mGoodCount) {
        this.mGoodCount = mGoodCount;
    }

    public String getmGoodYN() {
        return mGoodYN;
    }

    public void setmGoodYN(String mGoodYN) {
        this.mGoodYN = mGoodYN;
    }

    public String getmPfCode() {
        return mPfCode;
    }

    public void setmPfCode(String mPfCode) {
        this.mPfCode = mPfCode;
    }

    public String getmEduMissionCode() {
        return mEduMissionCode;
    }

    public void setmEduMissionCode(String mEduMissionCode) {
        this.mEduMissionCode = mEduMissionCode;
    }

    public String getmTitleColor() {
        return mTitleColor;
    }

    public void setmTitleColor(String mTitleColor) {
        this.mTitleColor = mTitleColor;
    }

    public String getmBadUser() {
        return mBadUser;
    }

    public void setmBadUser(String mBadUser) {
        this.mBadUser = mBadUser;
    }

    public String getmUserCode() {
        return mUserCode;
    }

    public void setmUserCode(String mUserCode) {
        this.mUserCode = mUserCode;
    }

    public String getmTeamCode() {
        return mTeamCode;
    }

    public void setmTeamCode(String mTeamCode) {
        this.mTeamCode = mTeamCode;
    }

    public String getmOrgCode() {
        return mOrgCode;
    }

    public void setmOrgCode(String mOrgCode) {
        this.mOrgCode = mOrgCode;
    }

    public String getmEduCode() {
        return mEduCode;
    }

    public void setmEduCode(String mEduCode) {
        this.mEduCode = mEduCode;
    }
}
