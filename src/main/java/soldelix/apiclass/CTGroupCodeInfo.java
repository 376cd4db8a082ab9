package soldelix.apiclass;

//초대링크를 생성한 유저 정보
public class CTGroupCodeInfo{
    private String edu_name ;

    public String getedu_name() {
        return edu_name;
    }

    public void setedu_name(String edu_name) {
        this.edu_name = edu_name;
    }


    private String user_name;//초대 링크를 만든 유저의 이름

    public String getuser_name() {
        return user_name;
    }

    public void setuser_name(String user_name) {
        this.user_name = user_name;
    }

    private String user_code;//초대 링크를 만든 유저의 코드

    public String getuser_code() {
        return user_code;
    }

    public void setuser_code(String user_code) {
        this.user_code = user_code;
    }


    private String use_date;//초대 링크 만든 날짜

    public String getuse_date() {
        return use_date;
    }

    public void setuse_date(String use_date) {
        this.use_date = use_date;
    }


    private String edu_code;//교육 그룹 토큰

    public String getedu_code() {
        return edu_code;
    }

    public void setedu_code(String edu_code) {
        this.edu_code = edu_code;
    }


    private String expire_date;//초대 링크 만료 날짜

    public String getexpire_date() {
        return expire_date;
    }

    public void setexpire_date(String expire_date) {
        this.expire_date = expire_date;
    }
}
