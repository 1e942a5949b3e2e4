/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.ixriza.sdk.core.http;

class PlaceholderHolder {}
