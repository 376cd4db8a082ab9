/*
 * Plain data holder for a portfolio post summary: eight String fields, each with a getter and
 * setter and no logic, all null until set. CTMyPortfolioDetailClass declares the same fields and
 * accessors but is not linked to this class, so a field added to one does not appear in the other.
 */
package soldelix.apiclass;

public class CTMyPortfolioAllClass {
    private String mEduName;//교육 기관 이름
    private String mText;//글 제목
    private String mDate;//글 쓴 날짜
    /**
     * Held as text, so no set of allowed values is enforced here.
     */
    private String mShareYN;//글 공개 설정
    private String mPfCode;//포트폴리오 코드
    private String mTeamCode;//그룹 코드
    private String mEduCode;//교육 기관 코드
    /**
     * Its getter and setter are declared ahead of the others, but they work like the rest, storing
     * the value as given.
     */
    private String mPfThumbImg ;//첫 번째 이미지


    public String getmPfThumbImg() {
        return mPfThumbImg;
    }
    public void setmPfThumbImg(String mPfThumbImg) {
        this.mPfThumbImg = mPfThumbImg;
    }

    public String getmEduName() {
        return mEduName;
    }

    public void setmEduName(String mEduName) {
        this.mEduName = mEduName;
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

    public String getmShareYN() {
        return mShareYN;
    }

    public void setmShareYN(String mShareYN) {
        this.mShareYN = mShareYN;
    }

    public String getmPfCode() {
        return mPfCode;
    }

    public void setmPfCode(String mPfCode) {
        this.mPfCode = mPfCode;
    }

    public String getmTeamCode() {
        return mTeamCode;
    }

    public void setmTeamCode(String mTeamCode) {
        this.mTeamCode = mTeamCode;
    }

    public String getmEduCode() {
        return mEduCode;
    }

    public void setmEduCode(String mEduCode) {
        this.mEduCode = mEduCode;
    }

}
