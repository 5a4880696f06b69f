/*
 * Declares one int accessor, groundedTime, for implementing types to supply.
 */
package com.lorrira.villain;

public interface WebGroundable {
    int groundedTime();
}
