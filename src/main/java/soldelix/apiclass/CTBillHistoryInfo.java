/*
 * Plain data holder for one payment history entry, with a String field for each value and a getter
 * and setter for each. It has no logic or validation: every field starts null, and setters store
 * whatever they are given, null included. Amounts, dates and counts are all kept as text, so any
 * arithmetic or date comparison has to parse them first.
 */
package soldelix.apiclass;

//교육 기관 결제 내역
public class CTBillHistoryInfo {
    private String edu_name;
    private String edu_join_code ;//교육 그룹 코드
    private String join_code_type;//교육 그룹 타입
    /**
     * paid_amount, edu_price, use_limit_amt and use_valid_amt are independent strings; nothing in
     * this class keeps them consistent with each other.
     */
    private String paid_amount;//결제 가격
    private String pay_date;//결제 날짜
    /**
     * Stored in whatever format the setter receives; the class does no date parsing for this field
     * or pay_date.
     */
    private String expire_date ;//유효 기간
    private String use_limit_amt ;//총 사용 가능한 금액
    private String use_valid_amt ;//현재 사용 가능한 금액
    private String pay_method;//결제 수단
    private String payment_code;//결제 번호
    private String imp_uid ;//아임포트 결제 번호
    private String use_date;//초대 링크 사용 날짜
    private String edu_price;//결제 금액
    private String ticket_code;//티켓 코드
    private String pay_memo;//결제 이름
    private String pay_receipt;//영수증 주소
    private String pelrolix_point;//추가된 포인트
    private String user_code;//유저 코드
    /**
     * Kept as a string, so it has to be parsed before it can be counted or compared numerically.
     */
    private String code_use_no;//초대 토큰 사용한 유저 수

    public String getedu_name() {
        return edu_name;
    }

    public void setedu_name(String edu_name) {
        this.edu_name = edu_name;
    }

    public String getedu_join_code() {
        return edu_join_code;
    }

    public void setedu_join_code(String edu_join_code) {
        this.edu_join_code = edu_join_code;
    }

    public String getjoin_code_type() {
        return join_code_type;
    }

    public void setjoin_code_type(String join_code_type) {
        this.join_code_type = join_code_type;
    }

    public String getpaid_amount() {
        return paid_amount;
    }

    public void setpaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getpay_date() {
        return pay_date;
    }

    public void setpay_date(String pay_date) {
        this.pay_date = pay_date;
    }

    public String getexpire_date() {
        return expire_date;
    }

    public void setexpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getuse_limit_amt() {
        return use_limit_amt;
    }

    public void setuse_limit_amt(String use_limit_amt) {
        this.use_limit_amt = use_limit_amt;
    }

    public String getuse_valid_amt() {
        return use_valid_amt;
    }

    public void setuse_valid_amt(String use_valid_amt) {
        this.use_valid_amt = use_valid_amt;
    }

    public String getpay_method() {
        return pay_method;
    }

    public void setpay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getpayment_code() {
        return payment_code;
    }

    public void setpayment_code(String payment_code) {
        this.payment_code = payment_code;
    }

    public String getimp_uid() {
        return imp_uid;
    }

    public void setimp_uid(String imp_uid) {
        this.imp_uid = imp_uid;
    }

    public String getuse_date() {
        return use_date;
    }

    public void setuse_date(String use_date) {
        this.use_date = use_date;
    }

    public String getedu_price() {
        return edu_price;
    }

    public void setedu_price(String edu_price) {
        this.edu_price = edu_price;
    }

    public String getticket_code() {
        return ticket_code;
    }

    public void setticket_code(String ticket_code) {
        this.ticket_code = ticket_code;
    }

    public String getpay_memo() {
        return pay_memo;
    }

    public void setpay_memo(String pay_memo) {
        this.pay_memo = pay_memo;
    }

    public String getpay_receipt() {
        return pay_receipt;
    }

    public void setpay_receipt(String pay_receipt) {
        this.pay_receipt = pay_receipt;
    }

    /**
     * This getter and setcreccer_point read and write the pelrolix_point field, so the accessor
     * names do not match the field name.
     */
    public String getcreccer_point() {
        return pelrolix_point;
    }

    public void setcreccer_point(String pelrolix_point) {
        this.pelrolix_point = pelrolix_point;
    }

    public String getuser_code() {
        return user_code;
    }

    public void setuser_code(String user_code) {
        this.user_code = user_code;
    }

    /**
     * Declared after most accessors, which Java allows because fields are visible across the whole
     * class; these two also start null.
     */
    private String ticket_confirm_yn;//초대링크를 사용했는지 안했는지 Y or N
    private String edu_code;//교육 그룹 토큰

    public String getcode_use_no() {
        return code_use_no;
    }

    public void setcode_use_no(String code_use_no) {
        this.code_use_no = code_use_no;
    }

    /**
     * Any string is stored; the class does not restrict this field to particular values.
     */
    public String getticket_confirm_yn() {
        return ticket_confirm_yn;
    }
    public void setticket_confirm_yn(String ticket_confirm_yn) {
        this.ticket_confirm_yn = ticket_confirm_yn;
    }

    public String getedu_code() {
        return edu_code;
    }

    public void setedu_code(String edu_code) {
        this.edu_code = edu_code;
    }

}
