package com.jalnenor.weather.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /**
     * Rounds half up to the given number of decimals, e.g. keepDecimal(2, 0.4567f) gives "0.46".
     * The text always uses '.', so Float.parseFloat can read it back in every locale.
     */
    public static String keepDecimal(int scale, float value) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
