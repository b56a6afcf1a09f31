/*
 * Describes one point entry, with its date, code name, email and point count, plus the
 * RequestResult of the call.
 */
package net.valrenex.newtslwallet.rest.responseData;

import net.valrenex.newtslwallet.rest.RequestResult;

public class PointListResponse {
    /**
     * Underscored field names match the getter and setter names, such as getRegist_date and
     * setCode_name.
     */
    private String regist_date;
    private String code_name;
    private String email;
    private int point;
    private RequestResult result;

    public String getRegist_date() {
        return regist_date;
    }

    public String getCode_name() {
        return code_name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored int widened to float, so a stored point value of 5 comes back as 5.0,
     * while setPoint and the constructor still take an int.
     */
    public float getPoint() {
        return point;
    }

    public void setRegist_date(String regist_date) {
        this.regist_date = regist_date;
    }

    public void setCode_name(String code_name) {
        this.code_name = code_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public RequestResult getResult() {
        return result;
    }

    public void setResult(RequestResult result) {
        this.result = result;
    }

    /**
     * Sets all five fields at once, in the order date, code name, email, point, result.
     */
    public PointListResponse(String regist_date, String code_name, String email, int point, RequestResult result) {
        this.regist_date = regist_date;
        this.code_name = code_name;
        this.email = email;
        this.point = point;
        this.result = result;
    }

    /**
     * Leaves the strings and result null and point at 0 until the setters fill them.
     */
    public PointListResponse() {

    }
}
