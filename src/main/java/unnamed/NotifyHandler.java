/*
 * Turns device notifications received through Listener2 into results reported on the shared
 * FlowHandler. A link-device status updates the handler's cached status list, either changing a
 * matching entry in place or appending a new one. A pairing-mode change is stored on the handler.
 * Both are wrapped in an AirohaBaseMsg and go to reportGlobalResult when no flow channel is set,
 * or to reportResult otherwise. The NV-reload callback acts only while a set or reset gesture flow
 * is running, and then either fails that flow or publishes the pending key-action settings.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.message.AirohaBaseMsg;
import com.airoha.sdk.api.message.AirohaGestureMsg;
import com.airoha.sdk.api.message.AirohaLinkDeviceStatus;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.AirohaStatusCode;

import java.util.ArrayList;
import java.util.Arrays;

public final class NotifyHandler implements Listener2
{
	/**
	 * Shared handler; every callback reads its logger, tag, channel state and reporting methods.
	 */
	public final FlowHandler mgr;

	public NotifyHandler(FlowHandler mgr)
	{
		super();
		this.mgr = mgr;
	}

	@Override  // Listener2
	public final void notifyLinkDeviceStatus(byte oldStatus, byte newStatus, byte[] address, byte[] name)
	{
		AirohaBaseMsg msg;
		AirohaLinkDeviceStatus status = null;
		FlowHandler handler = this.mgr;
		AirohaLogger logger = handler.logger;
		String tag = handler.tag;
		logger.d(tag, "function = notifyLinkDeviceStatus: oldStatus: " + ByteUtils.toHex(oldStatus) + "; newStatus: " + ByteUtils.toHex(newStatus));
		ArrayList statusList = handler.linkDeviceStatusList;
		if(statusList != null)
		{
			int index = 0;
			// Addresses are matched by byte content, not by reference. The loop stops at the first
			// match, so a later entry with the same address is not updated.
			while(index < handler.linkDeviceStatusList.size())
			{
				AirohaLinkDeviceStatus existing = (AirohaLinkDeviceStatus)handler.linkDeviceStatusList.get(index);
				if(Arrays.equals(existing.getAddress(), address))
				{
					// Only a null name reuses the cached entry's name. With a name present, status
					// is built from the arguments.
					if(name == null)
					{
						status = new AirohaLinkDeviceStatus(oldStatus, newStatus, address, ((AirohaLinkDeviceStatus)handler.linkDeviceStatusList.get(index)).getName());
					}
					else
					{
						status = new AirohaLinkDeviceStatus(oldStatus, newStatus, address, name);
					}

					// The cached entry keeps its stored name; only its two status bytes change.
					existing.setOldStatus(oldStatus);
					existing.setNewStatus(newStatus);
					break;
				}

				++index;
			}
		}

		// This is reached for an address not in the list. The list gets its own copy, not the
		// object that is reported.
		if(status == null)
		{
			status = new AirohaLinkDeviceStatus(oldStatus, newStatus, address, name);
			ArrayList currentList = handler.linkDeviceStatusList;
			if(currentList != null)
			{
				currentList.add(new AirohaLinkDeviceStatus(oldStatus, newStatus, address, name));
			}
		}

		msg = new AirohaBaseMsg();
		msg.setMessageId(AirohaMessageID.LINK_DEVICE_STATUS);
		msg.setMsgContent(status);
		// A null channel means no flow is running, so the notification goes to the global result
		// path instead of the running flow.
		if(handler.deviceControl.deviceChannel == null)
		{
			logger.d(tag, "state = mRunningFlow is null");
			handler.reportGlobalResult(AirohaStatusCode.STATUS_SUCCESS, msg);
			return;
		}

		handler.reportResult(AirohaStatusCode.STATUS_SUCCESS, msg);
	}

	@Override  // Listener2
	public final void notifyPairingModeState(byte state)
	{
		FlowHandler handler = this.mgr;
		AirohaLogger logger = handler.logger;
		String tag = handler.tag;
		StringUtil.logState(state, new StringBuilder("function = notifyPairingModeState: state: "), logger, tag);
		// The state is stored first, because the message content reads it back from the handler
		// field.
		this.mgr.pairingModeState = state;
		AirohaBaseMsg msg = new AirohaBaseMsg();
		msg.setMessageId(AirohaMessageID.PAIRING_MODE_STATE);
		msg.setMsgContent(this.mgr.pairingModeState);
		if(handler.deviceControl.deviceChannel == null)
		{
			logger.d(tag, "state = mRunningFlow is null");
			this.mgr.reportGlobalResult(AirohaStatusCode.STATUS_SUCCESS, msg);
			return;
		}

		handler.reportResult(AirohaStatusCode.STATUS_SUCCESS, msg);
	}

	@Override  // Listener2
	public final void notifyReloadNv(boolean success, byte role)
	{
		FlowHandler handler = this.mgr;
		handler.logger.d(handler.tag, "function = notifyReloadNv");
		// With no running flow there is nothing to complete, so nothing is reported at all.
		if(handler.deviceControl.deviceChannel == null)
		{
			handler.logger.d(handler.tag, "state = mRunningFlow is null");
			return;
		}

		CommandType flowType = handler.deviceControl.deviceChannel.type;
		if(flowType != CommandType.SET_GESTURE_STATUS && flowType != CommandType.RESET_GESTURE_STATUS)
		{
			return;
		}

		AirohaLogger logger = handler.logger;
		String tag = handler.tag;
		StringUtil.logState(role, new StringBuilder("notifyReloadNv: SetGestureInfo status= ").append(success).append(", role= "), logger, tag);
		// An agent notification counts only while agentReady is false, a partner notification
		// always counts, and any other role is ignored. For example, role AGENT with agentReady
		// true skips the whole block.
		if(role == DeviceRole2.AGENT.getId() ? !this.mgr.agentReady : role == DeviceRole2.PARTNER.getId())
		{
			if(!success)
			{
				String reason = "SetGestureInfo has wrong status =" + success;
				FlowHandler current = this.mgr;
				current.logger.d(current.tag, "notifySetGestureInfo: " + reason);
				FlowHandler failing = this.mgr;
				failing.failFlow(failing.deviceControl.deviceChannel, reason);
				return;
			}

			// The pending settings become current before the success message is built from them.
			KeyActionData.current = KeyActionData.pending;
			AirohaGestureMsg gestureMsg = new AirohaGestureMsg(FlowHandler.toGestureSettings(KeyActionData.pending));
			this.mgr.reportResult(AirohaStatusCode.STATUS_SUCCESS, gestureMsg);
		}
	}
}
