/*
 * Abstract base for a controller bound to one USB session. It stores the context, module id,
 * session descriptor and device type, and fetches the system AudioManager at construction.
 * Subclasses supply the chip code, firmware parameters, firmware update with its progress, and
 * reset. release drops the audio manager and session references.
 */
package com.obdelix.conexantusbtypec.svcimpl;

import android.content.Context;
import android.media.AudioManager;

import com.obdelix.cnxtusbcheadset.GenericReturnValue;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.service.UsbSessionDescriptor;
import com.syna.FirmwareParam;

/**
 * Usb controller base
 *
 */
public abstract class UsbControllerBase {

    private static final String TAG = UsbControllerBase.class.getSimpleName();

    protected Context mContext;
    protected String mModuleId;

    protected UsbSessionDescriptor mUsbSession;

    protected int mDeviceType;

    protected AudioManager mAudioManager = null;

    public UsbControllerBase(Context ctx, String moduleId, UsbSessionDescriptor descriptor,
                             int deviceType) {
        this.mContext = ctx;
        this.mModuleId = moduleId;
        this.mUsbSession = descriptor;

        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mDeviceType = deviceType;
    }

    public abstract int getDeviceChipCode();

    public abstract int getFirmwareParam(FirmwareParam param);

    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * Must not be called after release, which sets mUsbSession to null.
     */
    public String getDisplayName() {
        return mUsbSession.getDisplayName();
    }

    public abstract int getUpdateFirmwareProgress();

    /**
     * Clears only the shared references; the context, module id and device type remain.
     */
    public void release() {
        SmartLog.d(TAG, "release: ");
        mAudioManager = null;
        mUsbSession = null;
    }

    public abstract int resetDevice();

    public abstract GenericReturnValue updateFirmware(String fwPath);
}
