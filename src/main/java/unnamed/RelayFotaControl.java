/*
 * Implements AirohaFOTAControl for a relay firmware update by driving an AirohaFotaManager that
 * initFlow builds from the bundle's device and connection manager. Public calls are serialized on
 * fotaLock with tryLock timeouts. requestDFUInfo also waits on flowLock for a version result, and
 * stopDataTransfer can wake that wait early. startDataTransfer checks the name tags inside the
 * binary files, configures the manager's stages for the requested mode, then connects or queries,
 * and posts a StartRunnable on the main handler. Progress and status go both to the listener
 * passed to startDataTransfer and to every registered listener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.ota.AirohaFOTAControl;
import com.airoha.sdk.api.ota.FotaInfo;
import com.airoha.sdk.api.ota.FotaSettings;
import com.airoha.sdk.api.ota.RofsInfo;
import com.airoha.sdk.api.utils.ChipType;
import com.airoha.sdk.api.utils.ConnectionProtocol;
import com.airoha.sdk.api.utils.FotaStatus;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class RelayFotaControl implements AirohaFOTAControl
{
	/**
	 * Set by startDataTransfer; called before the registered listeners in both notify methods.
	 */
	public AirohaFOTAControl.AirohaFOTAStatusListener statusListener;
	public AirohaDevice device;
	public final AirohaLogger logger;
	public final SessionState2 session;
	public final DeviceBundle bundle;
	/**
	 * Monitor that requestDFUInfo waits on and stopDataTransfer notifies.
	 */
	public final Object flowLock;
	public boolean started;
	/**
	 * True by default. The targeted requestDFUInfo overload clears it, and startDataTransfer sets
	 * it from the requested target; startFlow copies it into the manager's dualMode.
	 */
	public boolean dualTarget;
	/**
	 * Held by each public flow call. Holding it through requestDFUInfo's wait keeps other calls
	 * out until that wait ends.
	 */
	public final ReentrantLock fotaLock;
	public FotaInfo fotaInfo;
	public ConnectionManager connectionManager;
	public String filePathLeft;
	public String filePathRight;
	public final FotaListener fotaListener;
	public ConcurrentLinkedQueue listeners;
	public ConnectionHandler connection;
	/**
	 * Reset to 0 by startFlow for each new transfer.
	 */
	public int currentProgress;
	public AirohaFotaManager flow;
	public final FotaEventHandler eventHandler;
	/**
	 * Retry count copied into the manager by startFlow: 2 from the three-argument constructor, 1
	 * from the two-argument one.
	 */
	public final int defaultRetry;
	public String leftVersion;
	public String rightVersion;
	public boolean isRightSide;
	public boolean hasPartner;

	/**
	 * Differs from the two-argument constructor only in using a default retry count of 2.
	 */
	public RelayFotaControl(SessionState2 session, DeviceBundle bundle, int type)
	{
		super();
		this.logger = AirohaLogger.getInstance();
		this.flowLock = new Object();
		this.fotaLock = new ReentrantLock();
		this.started = false;
		this.currentProgress = 0;
		this.fotaListener = new FotaListener(this, 1);
		this.eventHandler = new FotaEventHandler(this, 1);
		this.dualTarget = true;
		this.session = session;
		this.bundle = bundle;
		this.defaultRetry = 2;
		// initDevice must run first, because initFlow reads the connection manager and connection it sets.
		this.initDevice();
		this.initFlow();
	}

	public RelayFotaControl(SessionState2 session, DeviceBundle bundle)
	{
		super();
		this.logger = AirohaLogger.getInstance();
		this.flowLock = new Object();
		this.fotaLock = new ReentrantLock();
		this.started = false;
		this.currentProgress = 0;
		this.defaultRetry = 1;
		this.fotaListener = new FotaListener(this, 1);
		this.eventHandler = new FotaEventHandler(this, 1);
		this.dualTarget = true;
		this.session = session;
		this.bundle = bundle;
		this.initDevice();
		this.initFlow();
	}

	/**
	 * Returns 1 if the firmware name record in the file header contains the keyword, 0 if it does
	 * not, and -1 if no name record is reached or reading fails. The first 4096 bytes are scanned
	 * from offset 256 as records, each with a 2-byte type (only its first byte is compared), a
	 * 2-byte length, then a body.
	 */
	public final int containsFirmwareTag(String filePath, String keyword)
	{
		int result = -1;
		FileInputStream stream = null;
		try
		{
			stream = new FileInputStream(new File(filePath));
			byte[] header = new byte[4096];
			// A single read may fill fewer than 4096 bytes; the rest of the buffer stays zero.
			stream.read(header);
			int offset = 256;
			while(offset < 4096)
			{
				// Arrays.copyOfRange pads with zeros past the end of the buffer, so a record near
				// the limit does not throw.
				byte[] typeBytes = Arrays.copyOfRange(header, offset, offset + 2);
				int lengthOffset = offset + typeBytes.length;
				byte[] lengthBytes = Arrays.copyOfRange(header, lengthOffset, lengthOffset + 2);
				offset = lengthOffset + lengthBytes.length;
				short length = ByteUtils.bytesToShort(lengthBytes[1], lengthBytes[0]);
				if(InfoType.PackageInfo.getValue() == typeBytes[0] || InfoType.VersionInfo.getValue() == typeBytes[0])
				{
					// Package and version records are skipped by their declared length.
					offset += length;
					continue;
				}

				if(InfoType.MoverInfo.getValue() == typeBytes[0])
				{
					// The mover-record body is a 4-byte count followed by 12-byte entries. For
					// example, a count of 3 advances the offset by 4 + 36 = 40.
					byte[] countBytes = Arrays.copyOfRange(header, offset, offset + 4);
					offset = offset + countBytes.length + ByteUtils.bytesToInt(countBytes) * 12;
					continue;
				}

				if(InfoType.MoverSHA.getValue() == typeBytes[0])
				{
					// Same layout as the mover records, but with 32-byte entries, so a count of 2
					// advances the offset by 4 + 64 = 68.
					byte[] countBytes = Arrays.copyOfRange(header, offset, offset + 4);
					offset = offset + countBytes.length + ByteUtils.bytesToInt(countBytes) * 32;
					continue;
				}

				if(InfoType.IC_name.getValue() != typeBytes[0] && InfoType.FW_name.getValue() != typeBytes[0])
				{
					// Any unrecognised type ends the scan, leaving the result at -1.
					break;
				}

				if(typeBytes[0] == 32)
				{
					byte[] nameBytes = Arrays.copyOfRange(header, offset, length + offset);
					StringBuilder builder = new StringBuilder();
					for(int index = 0; index < nameBytes.length; index++)
					{
						byte value = nameBytes[index];
						// The name stops at its first zero byte.
						if(value == 0)
						{
							break;
						}

						// skip control characters
						if(value >= 32)
						{
							builder.append((char)value);
						}
					}

					// The name is upper-cased but the keyword is not, so only an upper-case
					// keyword can match. For example, "ab1568_dual_chip" becomes
					// "AB1568_DUAL_CHIP", which contains "DUAL_CHIP", giving 1.
					String name = builder.toString().toUpperCase();
					result = name.contains(keyword) ? 1 : 0;
					break;
				}
			}

			stream.close();
		}
		catch(Exception e)
		{
			this.logger.e(e);
		}
		finally
		{
			if(stream != null)
			{
				try
				{
					stream.close();
				}
				catch(Exception ignored)
				{
				}
			}
		}

		return result;
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final boolean applyNewFirmware(int batteryThreshold)
	{
		SessionState2 session = this.session;
		ReentrantLock lock = this.fotaLock;
		AirohaLogger logger = this.logger;
		logger.d("AB1568RelayFotaControl", "function = applyNewFirmware-begin");
		try
		{
			if(lock.tryLock() || lock.tryLock(10000L, TimeUnit.MILLISECONDS))
			{
				session.running = true;
				this.startCommitProcess(batteryThreshold);
			}
		}
		catch(Exception e)
		{
			logger.e(e);
			session.otaStatus = FotaStatus.EXCEPTION;
		}
		finally
		{
			if(lock.isHeldByCurrentThread())
			{
				lock.unlock();
			}
		}

		logger.d("AB1568RelayFotaControl", "function = applyNewFirmware-end");
		return false;
	}

	public final void cancelFlow()
	{
		// The ping timer is stopped before the cancel is sent, using the manager's current
		// dual-mode setting.
		AirohaFotaManager fotaManager = this.flow;
		fotaManager.logger.d("AirohaFotaMgr1568Relay", "function = cancel()");
		fotaManager.stopPingTimerTask();
		fotaManager.cancelFota(fotaManager.dualMode);
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final void destroy()
	{
		AirohaLogger logger = this.logger;
		logger.d("AB1568RelayFotaControl", "function = destroy-begin");
		logger.d("AB1568RelayFotaControl", "function = destroy-end");
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final int getCurrentProgress()
	{
		return this.currentProgress;
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final AirohaDevice getDevice()
	{
		return this.device;
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final FotaStatus getOTAStatus()
	{
		return this.session.otaStatus;
	}

	public final void initDevice()
	{
		DeviceBundle bundle = this.bundle;
		this.device = bundle.device;
		this.connectionManager = bundle.connectionManager;
		this.listeners = new ConcurrentLinkedQueue();
		// BLE and LEA devices get BLE parameters that also carry the related device's MAC; every
		// other protocol gets SPP parameters.
		if(this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE && this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA)
		{
			this.connection = new SppConnectionParams(this.device.getTargetAddr());
			return;
		}

		ConnectionHandler bleParams = new BleConnectionParams(this.device.getTargetAddr());
		bleParams.relatedAddress = this.device.getRelatedDeviceMAC();
		this.connection = bleParams;
	}

	public final void initFlow()
	{
		Object currentRole = AirohaFotaManager.currentRole;
		ConnectionManager manager = this.connectionManager;
		ConnectionHandler connectionParams = this.connection;
		Handler mainHandler = this.session.mainHandler;
		AirohaFotaManager fotaManager = new AirohaFotaManager();
		fotaManager.logger = AirohaLogger.getInstance();
		fotaManager.listeners = Collections.synchronizedList(new ArrayList());
		// Initial manager state. The three 65535 values are the starting history and FOTA states,
		// before any query has run.
		fotaManager.historyState = 65535;
		fotaManager.agentFotaState = 65535;
		fotaManager.partnerFotaState = 65535;
		fotaManager.dualMode = false;
		fotaManager.agentStage = new DeviceStageConfig(1);
		fotaManager.partnerStage = new DeviceStageConfig(0);
		fotaManager.flashAllowed = true;
		fotaManager.txInterval = 255;
		fotaManager.retryLimit = 255;
		fotaManager.notifyInterval = -1;
		fotaManager.retryDelay = 9000;
		fotaManager.pendingCount = 3500;
		fotaManager.longPacketMode = false;
		fotaManager.packetSize = 1;
		fotaManager.fotaRunning = false;
		fotaManager.doingCommit = false;
		fotaManager.historyQueried = false;
		fotaManager.waitingResponse = false;
		fotaManager.pingActive = false;
		FotaAction unknownAction = FotaAction.UNKNOWN;
		fotaManager.dualAction = unknownAction;
		HostConnection unknownState = HostConnection.UNKNOWN;
		fotaManager.sessionState = unknownState;
		fotaManager.agentReady = false;
		fotaManager.commitCount = 0;
		fotaManager.batteryThreshold = 50;
		fotaManager.pingLock = new ReentrantLock();
		fotaManager.timerLock = new ReentrantLock();
		fotaManager.longPacketLock = new ReentrantLock();
		fotaManager.active = false;
		fotaManager.retryCount = 1;
		fotaManager.relayFilePath = "";
		fotaManager.callback = new StageListener(fotaManager, 3);
		fotaManager.connectListener = new ConnectListener(fotaManager, 4);
		fotaManager.mainHandler = mainHandler;
		fotaManager.context = (Context)manager.context;
		fotaManager.connectionManager = manager;
		fotaManager.listenerList = new LinkedList();
		fotaManager.connectionManager = manager;
		fotaManager.vendorConfig = connectionParams;
		// Binds first to the connection-parameter address and then to the device's target address;
		// initDevice built both from the same target address.
		fotaManager.bindConnection(connectionParams.address);
		this.flow = fotaManager;
		fotaManager.bindConnection(this.device.getTargetAddr());
		List managerListeners = this.flow.listeners;
		FotaListener listener = this.fotaListener;
		// Guards against adding the same FOTA listener twice; the event handler added below has no
		// such check.
		if(!managerListeners.contains(listener))
		{
			managerListeners.add(listener);
		}

		this.flow.listenerList.add(this.eventHandler);
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final void postTransferCleanup()
	{
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final void preTransferInit()
	{
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final FotaInfo requestDFUInfo(FotaSettings.FotaTargetEnum target)
	{
		// The target value is not examined; calling this overload only switches to single-target
		// mode before running the shared query.
		this.dualTarget = false;
		return this.requestDFUInfo();
	}

	/**
	 * Clears earlier results, queues a version query, then blocks up to 5 s on flowLock. Returns
	 * null unless fotaInfo is set before the wait ends.
	 */
	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final FotaInfo requestDFUInfo()
	{
		this.logger.d("AB1568RelayFotaControl", "function = requestDFUInfo-begin");
		try
		{
			if(this.fotaLock.tryLock() || this.fotaLock.tryLock(5000L, TimeUnit.MILLISECONDS))
			{
				synchronized(this.flowLock)
				{
					// Results from a previous query are cleared, so a stale FotaInfo is never
					// returned.
					this.fotaInfo = null;
					this.filePathLeft = null;
					this.filePathRight = null;
					this.getSingleFwVersion2();
					this.logger.d("AB1568RelayFotaControl", "state = FlowLock with timeout 5s");
					// wait releases flowLock so a notifier can enter. fotaLock stays held, so
					// other public calls queue behind this one.
					this.flowLock.wait(5000L);
				}
			}
		}
		catch(Exception e)
		{
			this.logger.e(e);
			this.session.otaStatus = FotaStatus.EXCEPTION;
		}
		finally
		{
			if(this.fotaLock.isHeldByCurrentThread())
			{
				this.fotaLock.unlock();
			}
		}

		this.logger.d("AB1568RelayFotaControl", "function = requestDFUInfo-end");
		return this.fotaInfo;
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final RofsInfo requestROFSVersion(FotaSettings.FotaTargetEnum target)
	{
		return null;
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final void registerOTAStatusListener(AirohaFOTAControl.AirohaFOTAStatusListener listener)
	{
		this.logger.d("AB1568RelayFotaControl", "function = registerOTAStatusListener-begin");
		// Locking the queue keeps the contains check and the add together against other code that
		// also locks it.
		synchronized(this.listeners)
		{
			if(!this.listeners.contains(listener))
			{
				this.listeners.add(listener);
			}
		}

		this.logger.d("AB1568RelayFotaControl", "function = registerOTAStatusListener-end");
	}

	/**
	 * Calls the startDataTransfer listener first, then each registered listener in turn. A
	 * listener that is both passed in and registered is called twice.
	 */
	public final void notifyProgressChanged(int progress)
	{
		AirohaFOTAControl.AirohaFOTAStatusListener listener = this.statusListener;
		if(listener != null)
		{
			listener.onFotaProgressChanged(progress);
		}

		synchronized(this.listeners)
		{
			for(AirohaFOTAControl.AirohaFOTAStatusListener registered : (ConcurrentLinkedQueue<AirohaFOTAControl.AirohaFOTAStatusListener>)this.listeners)
			{
				registered.onFotaProgressChanged(progress);
			}
		}
	}

	public final void notifyStatusChanged(FotaStatus status)
	{
		AirohaFOTAControl.AirohaFOTAStatusListener listener = this.statusListener;
		if(listener != null)
		{
			listener.onFotaStatusChanged(status);
		}

		synchronized(this.listeners)
		{
			for(AirohaFOTAControl.AirohaFOTAStatusListener registered : (ConcurrentLinkedQueue<AirohaFOTAControl.AirohaFOTAStatusListener>)this.listeners)
			{
				registered.onFotaStatusChanged(status);
			}
		}
	}

	public final boolean setFilePaths(FotaSettings settings)
	{
		// With no settings, the manager's paths are cleared and the call still counts as success.
		if(settings == null)
		{
			this.logger.d("AB1568RelayFotaControl", "state = doMgrSetFilePath: fotaSettings is null");
			this.flow.setFilePaths(null, null);
			return true;
		}

		String leftPath = settings.getLeftBinFilePath();
		String rightPath = settings.getRightBinFilePath();
		SessionState2 session = this.session;
		String deviceName = session.deviceName;
		ChipType chipType = session.chipType;
		String leftTag = "AB1565_DUAL_CHIP";
		String rightTag = "AB1568_DUAL_CHIP";
		// The tags default to AB1565/AB1568 names; the AB158x and AB157x dual chips use their own
		// tag pair.
		if(chipType == ChipType.AB158x_DUAL)
		{
			leftTag = "DUAL_CHIP_BT";
			rightTag = "DUAL_CHIP_ULL";
		}
		else if(chipType == ChipType.AB157x_DUAL)
		{
			leftTag = "DUAL_CHIP_SLAVE";
			rightTag = "DUAL_CHIP_MASTER";
		}

		// The paths are set before the check, so they remain set on the manager even when the
		// check fails.
		this.flow.setFilePaths(leftPath, rightPath);
		// Fails when the left file names neither the device nor leftTag, or when the right file
		// names none of DUAL_CHIP, rightTag and leftTag. Only a 0 result fails a test, so a -1
		// from an unreadable file passes it. For example, a right file named "X_DUAL_CHIP_ULL"
		// contains "DUAL_CHIP", so the right-hand test passes.
		if((this.containsFirmwareTag(leftPath, deviceName) == 0 && this.containsFirmwareTag(leftPath, leftTag) == 0)
				|| (this.containsFirmwareTag(rightPath, "DUAL_CHIP") == 0 && this.containsFirmwareTag(rightPath, rightTag) == 0 && this.containsFirmwareTag(rightPath, leftTag) == 0))
		{
			return false;
		}

		this.flow.setFilePaths(leftPath, rightPath);
		return true;
	}

	public final void startCommitProcess(int batteryThreshold)
	{
		AirohaFotaManager fotaManager = this.flow;
		ReentrantLock lock = fotaManager.pingLock;
		AirohaLogger logger = fotaManager.logger;
		LogUtils.logValue("function = startCommitProcess: batteryThrd: ", batteryThreshold, logger, "AirohaFotaMgr1568Relay");
		try
		{
			// Uses the manager's pingLock with a 5 s timeout; if the lock is not acquired, no
			// commit starts.
			if(lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS))
			{
				// The ping, retry, response and long-packet timers are all stopped first so none
				// of them fires during the commit.
				fotaManager.stopPingTimerTask();
				fotaManager.cancelRetryAndRspTimers();
				fotaManager.stopLongPacketTimer();
				fotaManager.connection.setName("AirohaFOTA");
				fotaManager.commitCount = 0;
				fotaManager.waitingResponse = true;
				if(fotaManager.dualMode)
				{
					fotaManager.startTwsCommit(batteryThreshold);
				}
				else
				{
					fotaManager.sessionState = HostConnection.Commit;
					fotaManager.startSingleCommit(batteryThreshold);
				}

				// The role is set to AGENT only after a commit has been started.
				AirohaFotaManager.currentRole = DeviceRole2.AGENT;
			}
		}
		catch(Exception e)
		{
			logger.e(e);
		}
		finally
		{
			if(lock.isHeldByCurrentThread())
			{
				lock.unlock();
			}
		}
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final boolean startDataTransfer(FotaSettings settings, AirohaFOTAControl.AirohaFOTAStatusListener listener)
	{
		SessionState2 session = this.session;
		ReentrantLock lock = this.fotaLock;
		AirohaLogger logger = this.logger;
		logger.d("AB1568RelayFotaControl", LogUtils.logBuilder(logger, "AB1568RelayFotaControl", "function = startDataTransfer-begin", "variable = FotaMode: ").append(settings.getFotaMode()).toString());
		logger.d("AB1568RelayFotaControl", "variable = BatteryLevelThrd: " + settings.getBatteryLevelThrd());
		try
		{
			// If fotaLock is not acquired within 10 s, nothing changes and the previous value of
			// session.running is returned.
			if(lock.tryLock() || lock.tryLock(10000L, TimeUnit.MILLISECONDS))
			{
				session.getClass();
				this.statusListener = listener;
				this.dualTarget = settings.getFotaTarget() == FotaSettings.FotaTargetEnum.Dual;
				boolean backgroundMode;
				boolean adaptiveMode;
				// Background sets only backgroundMode, Adaptive sets both flags, and any other
				// mode sets neither.
				switch(settings.getFotaMode())
				{
					case Background:
					{
						adaptiveMode = false;
						backgroundMode = true;
						break;
					}
					case Adaptive:
					{
						backgroundMode = true;
						adaptiveMode = true;
						break;
					}
					default:
					{
						backgroundMode = false;
						adaptiveMode = false;
						break;
					}
				}

				if(this.setFilePaths(settings))
				{
					this.startFlow(settings.getBatteryLevelThrd(), settings.getPartialReadFlashLengthKB(), backgroundMode, adaptiveMode);
					session.running = true;
					session.otaStatus = FotaStatus.STATUS_STARTED;
				}
				else
				{
					session.running = false;
					session.otaStatus = FotaStatus.FOTA_START_FAIL;
				}

				// The StartRunnable is posted whether or not the file check passed.
				session.mainHandler.post(new StartRunnable(this));
			}
		}
		catch(Exception e)
		{
			logger.e(e);
			session.otaStatus = FotaStatus.EXCEPTION;
			session.running = false;
		}
		finally
		{
			if(lock.isHeldByCurrentThread())
			{
				lock.unlock();
			}
		}

		logger.d("AB1568RelayFotaControl", "function = startDataTransfer-end");
		// True only when the file check passed and no exception followed.
		return session.running;
	}

	public final void startFlow(int batteryThreshold, int partialReadKb, boolean backgroundMode, boolean adaptiveMode)
	{
		int retryCount = this.defaultRetry;
		this.currentProgress = 0;
		this.flow.bindConnection(this.device.getTargetAddr());
		AirohaFotaManager fotaManager = this.flow;
		fotaManager.retryCount = retryCount;
		boolean dualTarget = this.dualTarget;
		fotaManager.logger.d("AirohaFotaMgr1568Relay", "function = start()");
		fotaManager.partnerStage.getClass();
		fotaManager.agentStage.getClass();
		fotaManager.batteryThreshold = batteryThreshold;
		fotaManager.commitCount = 0;
		fotaManager.dualAction = FotaAction.UNKNOWN;
		fotaManager.sessionState = HostConnection.UNKNOWN;
		// The partial-read length is given in KB. For example, 4 gives a chunk size of 4096 bytes.
		AirohaFotaManager.chunkSize = partialReadKb * 1024;
		fotaManager.dualMode = dualTarget;
		fotaManager.fotaRunning = false;
		fotaManager.doingCommit = false;
		fotaManager.historyQueried = false;
		fotaManager.waitingResponse = false;
		FotaPacket.packetFlag = false;
		fotaManager.active = false;
		DeviceStageConfig agentStage = fotaManager.agentStage;
		// Background and adaptive transfers use the configured retry count, a 200 ms stage delay
		// and long packets of size 3. Active transfers use 2 retries, no delay and no long
		// packets.
		if(backgroundMode)
		{
			agentStage.retries = fotaManager.retryCount;
			fotaManager.partnerStage.retries = agentStage.retries;
			if(adaptiveMode)
			{
				fotaManager.active = true;
				agentStage.mode = StageMode.Adaptive;
				fotaManager.partnerStage.mode = agentStage.mode;
			}
			else
			{
				agentStage.mode = StageMode.Background;
				fotaManager.partnerStage.mode = agentStage.mode;
			}

			fotaManager.partnerStage.delayMs = 200;
			agentStage.delayMs = 200;
			fotaManager.longPacketMode = true;
			fotaManager.packetSize = 3;
			FotaStage2.stageDelay = 200;
		}
		else
		{
			agentStage.retries = 2;
			fotaManager.partnerStage.retries = 2;
			agentStage.mode = StageMode.Active;
			agentStage.delayMs = 0;
			fotaManager.partnerStage.mode = StageMode.Active;
			fotaManager.partnerStage.delayMs = 0;
			fotaManager.longPacketMode = false;
			fotaManager.packetSize = 0;
			FotaStage2.stageDelay = 0;
		}

		// The stage queue is rebuilt only after the stage settings are final.
		fotaManager.renewStageQueue();
		fotaManager.pingActive = true;
		// An existing connection is queried right away; otherwise a new connection is opened
		// according to the transport type.
		if(fotaManager.connectionManager.isConnected(fotaManager.deviceAddress))
		{
			fotaManager.queryAfterConnected();
			return;
		}

		HashMap listenerMap = new HashMap();
		listenerMap.put("AirohaFotaMgr1568Relay", fotaManager.connectListener);
		ConnectionHandler connectionParams = fotaManager.vendorConfig;
		// The target address is updated from the connection parameters before connecting.
		fotaManager.deviceAddress = connectionParams.address;
		TransportType transportType = connectionParams.transportType;
		ConnectionManager manager = fotaManager.connectionManager;
		ConnectionSession connectionSession;
		if(transportType == TransportType.GATT_LE)
		{
			connectionSession = manager.connect((BleConnectionParams)connectionParams, listenerMap);
			fotaManager.connection = connectionSession;
		}
		else
		{
			connectionSession = manager.connect((SppConnectionParams)connectionParams, listenerMap);
			fotaManager.connection = connectionSession;
		}

		// If connect returns null, no connect listener or stage callback is registered.
		if(connectionSession != null)
		{
			connectionSession.registerConnectListener("AirohaFotaMgr1568Relay", fotaManager.connectListener);
			fotaManager.connection.registerStageCallback("AirohaFotaMgr1568Relay", fotaManager.callback);
		}
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final boolean stopDataTransfer()
	{
		this.logger.d("AB1568RelayFotaControl", "function = stopDataTransfer-begin");
		boolean stopped;
		synchronized(this.flowLock)
		{
			this.logger.d("AB1568RelayFotaControl", "state = notify FlowLock");
			// Waking a waiting requestDFUInfo first makes it release fotaLock, so the tryLock
			// below can succeed instead of waiting out the 5 s.
			this.flowLock.notify();
			stopped = false;
		}

		try
		{
			if(this.fotaLock.tryLock() || this.fotaLock.tryLock(10000L, TimeUnit.MILLISECONDS))
			{
				this.cancelFlow();
				stopped = true;
			}
		}
		catch(Exception e)
		{
			this.logger.e(e);
			this.session.otaStatus = FotaStatus.EXCEPTION;
		}
		finally
		{
			if(this.fotaLock.isHeldByCurrentThread())
			{
				this.fotaLock.unlock();
			}
		}

		this.logger.d("AB1568RelayFotaControl", "function = stopDataTransfer-end");
		// True only when fotaLock was acquired and cancelFlow finished without an exception.
		return stopped;
	}

	@Override  // com.airoha.sdk.api.ota.AirohaFOTAControl
	public final void unregisterOTAStatusListener(AirohaFOTAControl.AirohaFOTAStatusListener listener)
	{
		this.logger.d("AB1568RelayFotaControl", "function = unregisterOTAStatusListener-begin");
		synchronized(this.listeners)
		{
			if(this.listeners.contains(listener))
			{
				this.listeners.remove(listener);
			}
		}

		this.logger.d("AB1568RelayFotaControl", "function = unregisterOTAStatusListener-end");
	}

	public final void getSingleFwVersion2()
	{
		AirohaFotaManager fotaManager = this.flow;
		fotaManager.historyQueried = false;
		fotaManager.logger.d("AirohaFotaMgr1568Relay", "function = getSingleFwVersion()");
		// The queue is rebuilt so that the query for the agent role is the only queued stage when
		// polling starts.
		fotaManager.renewStageQueue();
		FotaPacket.packetFlag = false;
		fotaManager.stageQueue.offer(new QueryStage(fotaManager, DeviceRole2.AGENT.getId(), 0));
		fotaManager.startPollStageQueue();
	}
}
