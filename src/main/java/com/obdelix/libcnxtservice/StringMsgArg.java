/*
 * Carries one string through a Parcel as a service message argument tagged with the string type
 * code. The base class writes its header first and the string follows, and the parcel constructor
 * reads them back in that same order.
 */
package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.service.ServiceConstants;

public class StringMsgArg extends ServiceModuleArg
{
	private String mMsg = null;
	
	public StringMsgArg(String msg) {
		super(ServiceConstants.MsgArgString);
		mMsg = msg;
	}
	
	public String getMsg() {
		return mMsg;
	}
	
	public StringMsgArg(Parcel in, boolean headerRead) 
	{
		super(in, ServiceConstants.MsgArgString, headerRead);
		mMsg = null;
		readFromParcel(in);
	}
	
	public void readFromParcel(Parcel in) {
		mMsg = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		super.writeToParcel(out, flags);
		out.writeString(mMsg);
	}
	
	public static final Parcelable.Creator<StringMsgArg> CREATOR = 
			new Parcelable.Creator<StringMsgArg>(){

				@Override
				public StringMsgArg createFromParcel(Parcel source) {
					// Passes headerRead as true, telling the base constructor that the type header
					// is already consumed from this parcel.
					return new StringMsgArg(source, true);
				}

				@Override
				public StringMsgArg[] newArray(int size) {
					return new StringMsgArg[size];
				}
	};

}
