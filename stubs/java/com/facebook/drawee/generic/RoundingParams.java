// Stand-in for Fresco's RoundingParams (Fresco does not start here): the border a rounded image gets.
package com.facebook.drawee.generic;

public class RoundingParams {

    private int borderColor;
    private float borderWidth;

    public RoundingParams setBorder(int color, float width) {
        this.borderColor = color;
        this.borderWidth = width;
        return this;
    }

    public RoundingParams setBorderColor(int color) {
        this.borderColor = color;
        return this;
    }
}
