/*
 * Integer type codes that message-argument and descriptor classes pass to their base constructors,
 * for example 2 for StringMsgArg and 12 for USBModuleDescriptor.
 */
package com.obdelix.libcnxtservice.service;

public class ServiceConstants
{
	public static final int MsgArgLong = 1;
	public static final int MsgArgString = 2;
	public static final int MsgArgBoolean = 3;
	public static final int MsgArgUSBSession = 4;

	public static final int MsgArgServiceModuleDescriptor = 10;
	public static final int MsgArgUSBModuleDescriptor = 12;

}
