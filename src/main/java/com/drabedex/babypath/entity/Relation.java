/*
 * Holds an int id and a name string; toString returns only the name, which may be null.
 */
package com.drabedex.babypath.entity;

public class Relation {
    public int id;
    public String re_name;


    @Override
    public String toString() {
        return re_name;
    }

}
