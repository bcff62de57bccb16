// Stand-in for Tapjoy's TJStatus (not served).
package com.tapjoy;

public enum TJStatus { FALSE, TRUE, UNKNOWN }
