/*
 * Enum with two lowercase constants, add and remove.
 */
package com.zalrotro.schoolboy.model;

public enum SBMode {
    add, remove
}
