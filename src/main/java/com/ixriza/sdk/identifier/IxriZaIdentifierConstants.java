/*
 * Holds three numbered LTID version constants. LtIdVersion is a source-only annotation with no
 * members, so it is dropped at compile time.
 */
package com.ixriza.sdk.identifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IxriZaIdentifierConstants {

    int LTID_VERSION_1 = 1;
    int LTID_VERSION_2 = 2;
    int LTID_VERSION_3 = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface LtIdVersion {

    }

}
