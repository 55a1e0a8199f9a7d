/*
 * Adds height and weight to Baby; toString appends its own block straight after Baby's output,
 * with no separator between them.
 */
package com.drabedex.babypath.entity;

public class BabyDetails extends Baby {
    public float baby_height;
    public float baby_weight;

    @Override
    public String toString() {
        return super.toString() + "BabyDetails{" +
                "baby_height=" + baby_height +
                ", baby_weight=" + baby_weight +
                '}';
    }
}
