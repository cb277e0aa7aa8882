/*
 * Describes a media module for transfer through a Parcel by adding one MediaSessionDescriptor per
 * session the module reports to the generic module descriptor. writeToParcel emits the base fields
 * and then the typed session list. The parcel constructor and readFromParcel read in that same
 * order, so any field added on one side must be added at the same position on the other.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.ServiceModuleDescriptor;
import com.obdelix.libcnxtservice.media.IMediaSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaModuleDescriptor extends ServiceModuleDescriptor {
    private List<MediaSessionDescriptor> mSessionDescriptors = Collections.emptyList();

    public MediaModuleDescriptor(IMediaModule module) {
        // The 11 is passed unchanged to the base constructor and matches the value the parcel
        // constructor below passes, so the two paths describe the module alike.
        super(module, 11);

        mSessionDescriptors = new ArrayList<>();
        for (IMediaSession session : module.getSessions()) {
            mSessionDescriptors.add(new MediaSessionDescriptor(session));
        }
    }

    public List<MediaSessionDescriptor> getSessionDescriptors() {
        return mSessionDescriptors;
    }

    // Parcelable
    public static final Parcelable.Creator<MediaModuleDescriptor> CREATOR =
            new Parcelable.Creator<MediaModuleDescriptor>() {
                @Override
                public MediaModuleDescriptor createFromParcel(Parcel source) {
                    // The true flag is handed on to the base constructor; the session list itself
                    // is read by the parcel constructor after the base fields.
                    return new MediaModuleDescriptor(source, true);
                }

                @Override
                public MediaModuleDescriptor[] newArray(int size) {
                    return new MediaModuleDescriptor[size];
                }
            };

    public MediaModuleDescriptor(Parcel in, boolean autoReadFromParcel) {
        super(in, 11, autoReadFromParcel);
        mSessionDescriptors = new ArrayList<>();
        in.readTypedList(mSessionDescriptors, MediaSessionDescriptor.CREATOR);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mSessionDescriptors = new ArrayList<>();
        in.readTypedList(mSessionDescriptors, MediaSessionDescriptor.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mSessionDescriptors);
    }
}
