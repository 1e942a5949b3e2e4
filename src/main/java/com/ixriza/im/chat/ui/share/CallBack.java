/*
 * Carries an IShareMessageCallBack binder inside a Parcel, so the side that unparcels it can call
 * gameUid back on the original object. writeToParcel writes only the binder, and the private
 * Parcel constructor turns it back into an interface through Stub.asInterface.
 */
package com.ixriza.im.chat.ui.share;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ixriza.chat.IShareMessageCallBack;

public class CallBack implements Parcelable {
    public IShareMessageCallBack iCallBack;

    /**
     * Does nothing when no callback is set; a RemoteException from the call is printed and
     * swallowed.
     */
    public void gdUid(String gdUid){
        if(iCallBack != null){
            try {
                iCallBack.gameUid(gdUid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public CallBack(IShareMessageCallBack callBack){
        this.iCallBack = callBack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // iCallBack must be non-null here, because this method calls asBinder on it without the
        // null check that gdUid makes.
        parcel.writeStrongBinder(iCallBack.asBinder());
    }

    public static final Creator<CallBack> CREATOR = new Creator<CallBack>() {
        @Override
        public CallBack createFromParcel(Parcel in) {
            return new CallBack(in);
        }

        @Override
        public CallBack[] newArray(int size) {
            return new CallBack[size];
        }
    };

    private CallBack(Parcel in) {
        iCallBack = IShareMessageCallBack.Stub.asInterface(in.readStrongBinder());
    }
}
