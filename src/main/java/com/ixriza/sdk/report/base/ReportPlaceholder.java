/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixriza.sdk.report.base;

class ReportPlaceholder {
}
