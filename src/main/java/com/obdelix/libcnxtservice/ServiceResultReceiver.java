/*
 * ResultReceiver that can forward results in two directions. A copy rebuilt from a parcel keeps
 * the sender's receiver as mRemote and relays each result to it. A locally made instance passes
 * results to the Receiver set by setReceiver. Results go to the remote first, then to the local
 * receiver.
 */
package com.obdelix.libcnxtservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

public class ServiceResultReceiver extends ResultReceiver {
    public static final Parcelable.Creator<ServiceResultReceiver> CREATOR = new Creator<ServiceResultReceiver>() {
        public ServiceResultReceiver createFromParcel(Parcel source) {
            return new ServiceResultReceiver(source);
        }


        public ServiceResultReceiver[] newArray(int size) {
            return new ServiceResultReceiver[size];
        }
    };
    private Receiver mReceiver;
    private ResultReceiver mRemote;

    public ServiceResultReceiver(Parcel in) {
        super(null);
        // The parcel holds the binder of the receiver that was written, so mRemote.send reaches
        // that original object.
        mRemote = ResultReceiver.CREATOR.createFromParcel(in);
    }

    public ServiceResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.mReceiver = receiver;
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (this.mRemote != null) {
            this.mRemote.send(resultCode, resultData);
        }
        if (this.mReceiver != null) {
            this.mReceiver.onReceiveResult(resultCode, resultData);
        }
    }


    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass binder is written, so the reading side rebuilds it through
        // ResultReceiver.CREATOR in the parcel constructor.
        super.writeToParcel(dest, flags);
    }

    public interface Receiver {
        void onReceiveResult(int i, Bundle bundle);
    }
}
