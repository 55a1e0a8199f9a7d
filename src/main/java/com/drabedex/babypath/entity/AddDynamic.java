/*
 * Builds a Dynamic of type ADD with id -1 from a tag, age and text.
 */
package com.drabedex.babypath.entity;

public class AddDynamic extends Dynamic {

    public AddDynamic(String tag, String age, String text) {
        super(-1, tag, DTYPE.ADD, age, text);
    }
}
