/*
 * Enum of hint kinds: JOKE, PREMIUM and ADS.
 */
package com.zalrotro.schoolboy.model;

public enum SBHintType {
    JOKE, PREMIUM, ADS
}
