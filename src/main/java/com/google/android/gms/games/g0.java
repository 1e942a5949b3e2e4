/*
 * Rebuilds a PlayerEntity from a Parcel laid out as a SafeParcelable, reading numbered,
 * header-framed fields into locals and then passing them to the PlayerEntity constructor.
 * createFromParcel delegates to a. The loop reads headers while dataPosition is below the value
 * held in end. Fields may arrive in any order, and because each case overwrites its local, an id
 * that appears twice keeps its last value. newArray supplies the typed arrays that Parcelable
 * needs.
 */
package com.google.android.gms.games;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.games.internal.player.MostRecentGameInfoEntity;

public class g0 implements Parcelable.Creator {
    public PlayerEntity a(Parcel parcel) {
        int end = SafeParcelReader.b(parcel);
        // Fields absent from the parcel keep these defaults: 0 for numbers, false for flags and
        // null for objects, except long29, which starts at -1.
        long long5 = 0L;
        long long7 = 0L;
        long long27 = 0L;
        String string1 = null;
        String string2 = null;
        Uri uri3 = null;
        Uri uri4 = null;
        String string8 = null;
        String string9 = null;
        String string14 = null;
        MostRecentGameInfoEntity mostRecentGameInfo = null;
        PlayerLevelInfo levelInfo = null;
        String string20 = null;
        String string21 = null;
        Uri uri22 = null;
        String string23 = null;
        Uri uri24 = null;
        String string25 = null;
        long long29 = -1L;
        int int6 = 0;
        boolean flag18 = false;
        boolean flag19 = false;
        int int26 = 0;
        boolean flag28 = false;
        // Each field is read by its id; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            // The switch keys on SafeParcelReader.a(header), and each case passes that same header
            // to its reader along with the parcel.
            int header = SafeParcelReader.a(parcel);
            switch (SafeParcelReader.a(header)) {
                // Ids 10 to 13 and 17 have no case; for example, a header whose id is 12 falls to
                // default, as does any id above 29.
                case 1:
                    string1 = SafeParcelReader.F(parcel, header);
                    continue;
                case 2:
                    string2 = SafeParcelReader.F(parcel, header);
                    continue;
                case 3:
                    // The Uri fields (ids 3, 4, 22 and 24) and the nested objects at ids 15 and 16
                    // use the three-argument a with the matching CREATOR, so each nested value is
                    // built by its own creator.
                    uri3 = SafeParcelReader.a(parcel, header, Uri.CREATOR);
                    continue;
                case 4:
                    uri4 = SafeParcelReader.a(parcel, header, Uri.CREATOR);
                    continue;
                case 5:
                    // Ids 5, 7, 27 and 29 fill long locals, ids 6 and 26 fill int locals, and ids
                    // 18, 19 and 28 fill booleans, so the reader used for an id must match the
                    // type written for it.
                    long5 = SafeParcelReader.V(parcel, header);
                    continue;
                case 6:
                    int6 = SafeParcelReader.T(parcel, header);
                    continue;
                case 7:
                    long7 = SafeParcelReader.V(parcel, header);
                    continue;
                case 8:
                    string8 = SafeParcelReader.F(parcel, header);
                    continue;
                case 9:
                    string9 = SafeParcelReader.F(parcel, header);
                    continue;
                case 14:
                    string14 = SafeParcelReader.F(parcel, header);
                    continue;
                case 15:
                    mostRecentGameInfo = SafeParcelReader.a(parcel, header, MostRecentGameInfoEntity.CREATOR);
                    continue;
                case 16:
                    levelInfo = SafeParcelReader.a(parcel, header, PlayerLevelInfo.CREATOR);
                    continue;
                case 18:
                    flag18 = SafeParcelReader.K(parcel, header);
                    continue;
                case 19:
                    flag19 = SafeParcelReader.K(parcel, header);
                    continue;
                case 20:
                    string20 = SafeParcelReader.F(parcel, header);
                    continue;
                case 21:
                    string21 = SafeParcelReader.F(parcel, header);
                    continue;
                case 22:
                    uri22 = SafeParcelReader.a(parcel, header, Uri.CREATOR);
                    continue;
                case 23:
                    string23 = SafeParcelReader.F(parcel, header);
                    continue;
                case 24:
                    uri24 = SafeParcelReader.a(parcel, header, Uri.CREATOR);
                    continue;
                case 25:
                    string25 = SafeParcelReader.F(parcel, header);
                    continue;
                case 26:
                    int26 = SafeParcelReader.T(parcel, header);
                    continue;
                case 27:
                    long27 = SafeParcelReader.V(parcel, header);
                    continue;
                case 28:
                    flag28 = SafeParcelReader.K(parcel, header);
                    continue;
                case 29:
                    long29 = SafeParcelReader.V(parcel, header);
                    continue;
                default:
                    // Z is the only call on this path, so the loop relies on it to move
                    // dataPosition past the unmatched field; if it did not, the while condition
                    // would see the same position again.
                    SafeParcelReader.Z(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.J(parcel, end);
        // Arguments go in ascending field-id order (1 to 9, then 14 to 16, then 18 to 29), so a
        // value's place in the argument list can be read off its id.
        return new PlayerEntity(string1, string2, uri3, uri4, long5, int6, long7, string8, string9, string14,
                mostRecentGameInfo, levelInfo, flag18, flag19, string20, string21, uri22, string23, uri24, string25,
                int26, long27, flag28, long29);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return a(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        // Returns an array of the requested length in which every slot is null.
        return new PlayerEntity[i];
    }
}
