/*
 * Single-method callback interface; result() takes no arguments and returns nothing.
 */
package com.drabedex.babypath.entity;

public interface DataResult {
    void result();
}
