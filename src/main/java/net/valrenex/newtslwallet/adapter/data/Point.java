/*
 * Plain holder of three public strings, set by the three-argument constructor or left null.
 */
package net.valrenex.newtslwallet.adapter.data;

public class Point {

    public Point(String point, String text, String date) {
        this.point = point;
        this.text = text;
        this.date = date;
    }

    public String point;

    public String text;

    public String date;

    public Point() {
    }

}
