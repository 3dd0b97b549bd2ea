/*
 * Enum with exactly two constants, R and G.
 */
package com.zalrotro.schoolboy.model;

public enum SBCurrency {
    R, G;
}
