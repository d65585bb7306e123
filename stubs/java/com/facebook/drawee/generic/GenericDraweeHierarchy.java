// Stand-in for Fresco's GenericDraweeHierarchy (Fresco does not start here): the view's rounding settings,
// none unless set.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {

    private RoundingParams roundingParams;

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
    }
}
