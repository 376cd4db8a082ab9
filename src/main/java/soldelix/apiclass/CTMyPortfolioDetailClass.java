/*
 * Same eight String fields and accessors as CTMyPortfolioAllClass, with no logic. It is a separate
 * class, not a subclass, so neither type can be passed where the other is expected.
 */
package soldelix.apiclass;

    public class CTMyPortfolioDetailClass {
        /**
         * Every field defaults to null, so a getter returns null for anything not yet set.
         */
        private String mEduName;
        private String mText;
        private String mDate;
        /**
         * Stored as given; no check is made on its value.
         */
        private String mShareYN;
        private String mPfCode;
        private String mTeamCode;
        private String mEduCode;
        /**
         * Held as a plain string; the class does not interpret or load it.
         */
        private String mPfThumbImg ;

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
