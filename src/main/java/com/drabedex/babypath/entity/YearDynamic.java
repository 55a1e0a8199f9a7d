/*
 * Dynamic of type YEAR with id -2 and empty tag and text, carrying only the age.
 */
package com.drabedex.babypath.entity;

public class YearDynamic extends Dynamic {

    public YearDynamic(String age) {
        super(-2L, "", DTYPE.YEAR, age, "");
    }
}
