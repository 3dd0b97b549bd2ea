/*
 * Declares an empty billing class with no fields or methods.
 */
package com.zalrotro.schoolboy.billing;

public class PaymentServiceHelper {
}
