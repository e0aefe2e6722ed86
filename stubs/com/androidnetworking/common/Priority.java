/* Stand-in for the Fast Android Networking library (see AndroidNetworking): a request's priority. */
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only MEDIUM here; the library also has LOW, HIGH and IMMEDIATE.
     */
    MEDIUM
}
