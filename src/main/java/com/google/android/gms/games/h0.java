/*
 * Rebuilds a PlayerLevel from a parcel: id 1 is read as an int and ids 2 and 3 as longs. Fields
 * that are absent stay 0, and the three values go to the constructor in id order.
 */
package com.google.android.gms.games;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class h0 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
        int int1 = 0;
        long long2 = 0;
        long long3 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.a(parcel);
            int fieldId = SafeParcelReader.a(header);
            if (fieldId == 1) {
                int1 = SafeParcelReader.T(parcel, header);
            } else if (fieldId == 2) {
                long2 = SafeParcelReader.V(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.Z(parcel, header);
            } else {
                long3 = SafeParcelReader.V(parcel, header);
            }
        }
        SafeParcelReader.J(parcel, end);
        return new PlayerLevel(int1, long2, long3);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PlayerLevel[i];
    }
}
