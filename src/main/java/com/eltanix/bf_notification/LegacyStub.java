/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.eltanix.bf_notification;

public abstract class LegacyStub {
}
