/*
 * Parcelable command sent to a service module, carrying the target module id, an executor id, a
 * command id, two long values (reply and arg) and optional Parcelable input and output parameters.
 * Setters return this so a command can be built in one chained expression, and
 * ServiceModuleBase.handleModuleCommand reads the executor id to choose which executor runs it.
 * writeToParcel and readFromParcel must keep the same field order. Each parameter is preceded by
 * its class name so the reading side can find a class loader for it.
 */
package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceModuleCommand implements Parcelable {
    /**
     * Default executor id given to every new command until setCommandExecutorId changes it.
     */
    public static final int SERVICE_MODULE_COMMAND_EXECUTOR_ID = -1;
    public static final Parcelable.Creator<ServiceModuleCommand> CREATOR = new Creator<ServiceModuleCommand>() {
        public ServiceModuleCommand createFromParcel(Parcel source) {
            return new ServiceModuleCommand(source);
        }


        public ServiceModuleCommand[] newArray(int size) {
            return new ServiceModuleCommand[size];
        }
    };
    private long mArg;
    private int mCommandExecutorId;
    private int mCommandId;
    private Parcelable mInputParam;
    private String mInputType;
    private String mModuleId;
    private Parcelable mOutputParam;
    private String mOutputType;
    private long mReply;

    /**
     * The default is set first, and readFromParcel then overwrites it with the value stored in the
     * parcel.
     */
    private ServiceModuleCommand(Parcel in) {
        this.mCommandExecutorId = SERVICE_MODULE_COMMAND_EXECUTOR_ID;
        readFromParcel(in);
    }

    public ServiceModuleCommand() {
        this.mCommandExecutorId = SERVICE_MODULE_COMMAND_EXECUTOR_ID;
    }

    public ServiceModuleCommand(Parcel in, int flags) {
        this(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public long getArg() {
        return this.mArg;
    }


    public int getCommandExecutorId() {
        return this.mCommandExecutorId;
    }


    public int getCommandId() {
        return this.mCommandId;
    }


    /**
     * The cast is unchecked, so a wrong T only fails with ClassCastException where the caller uses
     * the result.
     */
    public <T> T getInputParam() {
        if (this.mInputParam != null) {
            return (T) this.mInputParam;
        }
        return null;
    }


    public String getModuleId() {
        return this.mModuleId;
    }


    public <T> T getOutputParam() {
        if (this.mOutputParam != null) {
            return (T) this.mOutputParam;
        }
        return null;
    }


    public long getReply() {
        return this.mReply;
    }


    public void readFromParcel(Parcel in) {
        this.mModuleId = in.readString();
        this.mCommandExecutorId = in.readInt();
        this.mCommandId = in.readInt();
        this.mReply = in.readLong();
        this.mArg = in.readLong();

        // A null type string means no input parameter was written, so nothing more is read for it.
        this.mInputType = in.readString();
        if (this.mInputType != null) {
            try {
                // Class.forName resolves the written class name so the parcel can be read with
                // that class's loader; any failure is printed and leaves mInputParam unchanged.
                this.mInputParam = in.readParcelable(Class.forName(this.mInputType).getClassLoader());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.mOutputType = in.readString();
        if (this.mOutputType != null) {
            try {
                this.mOutputParam = in.readParcelable(Class.forName(this.mOutputType).getClassLoader());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public ServiceModuleCommand setArg(long arg) {
        this.mArg = arg;
        return this;
    }


    public ServiceModuleCommand setCommandExecutorId(int id) {
        this.mCommandExecutorId = id;
        return this;
    }


    public ServiceModuleCommand setCommandId(int commandId) {
        this.mCommandId = commandId;
        return this;
    }


    public ServiceModuleCommand setInputParam(Parcelable param) {
        this.mInputParam = param;

        if (this.mInputParam != null) {
            // Recording the runtime class name here is what lets the receiving side load the
            // parameter when the command is unparcelled.
            this.mInputType = this.mInputParam.getClass().getName();
        }

        return this;
    }


    public ServiceModuleCommand setModuleId(String id) {
        this.mModuleId = id;
        return this;
    }


    public ServiceModuleCommand setOutputParam(Parcelable param) {
        this.mOutputParam = param;

        if (this.mOutputParam != null) {
            this.mOutputType = this.mOutputParam.getClass().getName();
        }

        return this;
    }


    public ServiceModuleCommand setOutputType(String type) {
        this.mOutputType = type;
        return this;
    }


    public ServiceModuleCommand setReply(long reply) {
        this.mReply = reply;
        return this;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mModuleId);
        dest.writeInt(this.mCommandExecutorId);
        dest.writeInt(this.mCommandId);
        dest.writeLong(this.mReply);
        dest.writeLong(this.mArg);

        // The type name goes first and the parameter follows only when a type is set, matching the
        // null checks in readFromParcel.
        dest.writeString(this.mInputType);
        if (this.mInputType != null) {
            dest.writeParcelable(this.mInputParam, flags);
        }

        dest.writeString(this.mOutputType);
        if (this.mOutputType != null) {
            dest.writeParcelable(this.mOutputParam, flags);
        }
    }
}
