/*
 * Holds one point history entry as four String fields, each with a getter and setter and no logic.
 * edu_name and point_custom_title are declared after their accessors, which Java allows because
 * fields are visible across the whole class.
 */
package soldelix.apiclass;

//포인트 History 정보
public class CTPointHistoryInfo {
    /**
     * Kept as text, so the count has to be parsed before any arithmetic.
     */
    private String edu_point ;//포인트 개수
    private String point_type ;//포인트 타입

    public String getedu_name() {
        return edu_name;
    }

    public void setedu_name(String edu_name) {
        this.edu_name = edu_name;
    }


    private String edu_name ;

    public String getedu_point() {
        return edu_point;
    }

    public void setedu_point(String edu_point) {
        this.edu_point = edu_point;
    }


    public String getpoint_type() {
        return point_type;
    }

    public void setpoint_type(String point_type) {
        this.point_type = point_type;
    }



    public String getpoint_custom_title() {
        return point_custom_title;
    }

    public void setpoint_custom_title(String point_custom_title) {
        this.point_custom_title = point_custom_title;
    }

    private String point_custom_title ;

}
