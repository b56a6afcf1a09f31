/*
 * Pairs a point value with the RequestResult of the call that produced it.
 */
package net.valrenex.newtslwallet.rest.responseData;

import net.valrenex.newtslwallet.rest.RequestResult;

public class PointResponse {
    /**
     * Unlike the int in PointListResponse, the point here is kept as text, with no parsing or
     * checking.
     */
    private String point;
    private RequestResult result;

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public RequestResult getResult() {
        return result;
    }

    public void setResult(RequestResult result) {
        this.result = result;
    }

    public PointResponse(String point, RequestResult result) {
        this.point = point;
        this.result = result;
    }

    /**
     * Leaves both fields null until the setters fill them.
     */
    public PointResponse() {
    }
}
