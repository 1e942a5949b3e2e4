/*
 * Rebuilds a PlayerLevelInfo from a parcel. Ids 1 and 2 are longs, and ids 3 and 4 are nested
 * PlayerLevel objects built by PlayerLevel.CREATOR. Absent longs stay 0 and absent levels stay
 * null.
 */
package com.google.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class i0 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
        // long2 is declared before long1, but the constructor receives long1 first, so the
        // argument order follows the field ids and not the order of declaration.
        long long2 = 0;
        long long1 = 0;
        PlayerLevel level3 = null;
        PlayerLevel level4 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
            int fieldId = SafeParcelReader.a(header);
            if (fieldId == 1) {
                long1 = SafeParcelReader.V(parcel, header);
            } else if (fieldId == 2) {
                long2 = SafeParcelReader.V(parcel, header);
            } else if (fieldId == 3) {
                level3 = SafeParcelReader.a(parcel, header, PlayerLevel.CREATOR);
            } else if (fieldId != 4) {
                SafeParcelReader.Z(parcel, header);
            } else {
                level4 = SafeParcelReader.a(parcel, header, PlayerLevel.CREATOR);
            }
        }
        SafeParcelReader.J(parcel, end);
        return new PlayerLevelInfo(long1, long2, level3, level4);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PlayerLevelInfo[i];
    }
}
