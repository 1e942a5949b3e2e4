/*
 * Holds nothing, and the private constructor blocks instantiation from outside.
 */
package com.google.android.gms.games;

public final class p {

  private p() {}
}
