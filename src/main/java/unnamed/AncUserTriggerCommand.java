/*
 * Sends one command carrying the scene id and feeds every reply payload into a state machine that
 * runs on its own HandlerThread. fillCmdQueue queues the packet, sets the manager timeout, then
 * builds and starts the machine from the stored fields. isValidResponse hands each incoming
 * payload to that machine. Until fillCmdQueue has run, stateMachine is null, and the hand-off
 * fails into the logged catch.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.Looper;

import com.airoha.liblogger.AirohaLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Queues the user trigger command and builds the state machine that handles its responses.
 */
public final class AncUserTriggerCommand extends AncCommandHandler
{
	/**
	 * Set this and the fields below before fillCmdQueue, which copies them into the new machine.
	 * config2 is read for its pairedBytes only when useDeviceData is true.
	 */
	public AdvancedStageQueue config2;
	public AncUserTriggerStateMachine stateMachine;

	// extra data
	public short sceneId;
	public boolean useDeviceData;
	public boolean reportEnabled;
	public MultiTypeHolder scenario;


	/**
	 * For group 3329 with command 0x5d, the first 8 bytes are a header and are stripped. For
	 * example, a 12-byte payload passes on bytes 8 to 11, and a 9-byte payload passes a single
	 * byte. Payloads shorter than 9 bytes are rejected. Every other response is passed whole, with
	 * hasHeader set to false.
	 */
	@Override
	public final synchronized boolean isValidResponse(int groupId, int commandId, byte[] payload)
	{
		if(groupId == 3329 && commandId == 0x5d)
		{
			this.hasHeader = true;

			if(payload.length < 9)
			{
				return false;
			}

			try
			{
				payload = Arrays.copyOfRange(payload, 8, payload.length);
			}
			catch (Exception e)
			{
				this.logger.e(this.tag, e.getMessage());
				return false;
			}
		}
		else
		{
			this.hasHeader = false;
		}

		try
		{
			this.stateMachine.receiveData(payload, this.hasHeader);
		}
		catch (Exception e)
		{
			this.logger.e(this.tag, e.getMessage());
		}

		// The result is false on every path. The payload takes effect only inside the state
		// machine.
		return false;
	}

	@Override
	public final void fillCmdQueue()
	{
		// The two bytes of sceneId form the whole payload of command 0x5a, which is packed
		// together with expectedCmdId.
		byte[] payload = ByteUtils.shortToBytes(this.sceneId);
		byte commandId = (byte) 0x5a;

		CommandPacket2 packet = new CommandPacket2
		(
			payload,
			commandId,
			this.expectedCmdId
		);

		this.cmdQueue.offer(packet);
		// The same packet is both queued for sending and kept in pendingMap under this.tag.
		this.pendingMap.put(this.tag, packet);

		// The manager timeout is raised to 60000 ms, one minute, before the machine starts.
		this.manager.timeoutMs = 60000;

		AdvancedStageQueue config = this.config2;
		boolean useDeviceData = this.useDeviceData;
		boolean reportEnabled = this.reportEnabled;
		MultiTypeHolder scenario = this.scenario;

		// build the state machine on its own handler thread
		AncUserTriggerStateMachine machine = new AncUserTriggerStateMachine();
		(machine.handlerThread = new HandlerThread("AncUserTriggerStateMachine")).start();
		// getLooper is called only after start(), because the looper exists only once the thread
		// is running. All messages of the machine are handled on this thread.
		Looper looper = machine.handlerThread.getLooper();
		machine.name = "AncUserTriggerStateMachine";

		// The handler starts with a message log capped at 20 records and an empty state stack (top
		// -1). The base and end states are registered before any trigger state is added.
		StateMachineHandler handler = new StateMachineHandler(looper, 2);
		handler.debug = false;
		MessageLog messageLog = new MessageLog();
		messageLog.records = new Vector<>();
		messageLog.capacity = 20;
		messageLog.oldestIndex = 0;
		messageLog.count = 0;
		handler.messageLog = messageLog;
		handler.stateStackTop = -1;
		BaseHandlerState baseState = new BaseHandlerState(handler);
		handler.baseState = baseState;
		EndHandlerState endState = new EndHandlerState();
		handler.endState = endState;
		handler.stateInfoMap = new HashMap<>();
		handler.quitting = false;
		handler.deferredMessages = new ArrayList<>();
		handler.owner = machine;
		handler.addState(baseState);
		handler.addState(endState);
		machine.handler = handler;

		// Eight AncTriggerState objects are created, one for each kind from 0 to 7. Kind 1 is the
		// only one not kept in a field; it becomes the start state below. Defaults are assigned
		// first and then overwritten from the captured command fields. The timing values are
		// truncated to int.
		machine.currentStep = 1;
		machine.nextStep = 1;
		AncTriggerState kind1State = new AncTriggerState(machine, 1);
		AncTriggerState kind4State = machine.kind4State = new AncTriggerState(machine, 4);
		AncTriggerState kind5State = machine.kind5State = new AncTriggerState(machine, 5);
		AncTriggerState kind3State = machine.kind3State = new AncTriggerState(machine, 3);
		AncTriggerState kind0State = machine.kind0State = new AncTriggerState(machine, 0);
		AncTriggerState kind6State = machine.kind6State = new AncTriggerState(machine, 6);
		AncTriggerState kind7State = machine.kind7State = new AncTriggerState(machine, 7);
		AncTriggerState kind2State = machine.kind2State = new AncTriggerState(machine, 2);
		machine.logger = AirohaLogger.getInstance();
		machine.config = null;
		machine.deviceBytes = null;
		machine.useDeviceData = false;
		machine.reportEnabled = false;
		machine.stateFlag1 = false;
		machine.stateFlag2 = false;
		machine.stateFlag3 = false;
		machine.stateFlag4 = false;
		machine.stateFlag5 = false;
		machine.stateFlag6 = false;
		machine.stateFlag7 = false;
		machine.stateFlag8 = false;
		machine.stateFlag9 = false;
		machine.stateFlag10 = false;
		machine.stateFlag11 = false;
		machine.stateFlag12 = false;
		machine.stateFlag13 = false;
		machine.stateFlag14 = false;
		machine.lastResult = -1;
		machine.primaryRecord = null;
		machine.secondaryRecord = null;
		machine.stateName = "CheckScenario";
		machine.timeReport = "Time Report\n";
		machine.startTime = 0;
		machine.stepStartTime = 0;
		machine.stageResult1 = -1;
		machine.stageResult2 = -1;
		machine.stageResult3 = -1;
		machine.stageResult4 = -1;
		machine.stageResult5 = -1;
		machine.stepStartTime = (int) System.currentTimeMillis();
		machine.startTime = (int) System.currentTimeMillis();
		machine.config = config;
		machine.useDeviceData = useDeviceData;
		// deviceBytes is the two pairedBytes of the config, first then second. This branch needs
		// config to be non-null.
		if (useDeviceData)
		{
			PairedBytes pairedBytes = config.pairedBytes;
			machine.deviceBytes = new byte[]{pairedBytes.first, pairedBytes.second};
		}
		machine.reportEnabled = reportEnabled;
		machine.scenario = scenario;
		machine.primaryRecord = new StageRecord();
		machine.secondaryRecord = new StageRecord();
		machine.addState(kind1State);
		machine.addState(kind4State);
		machine.addState(kind5State);
		machine.addState(kind3State);
		machine.addState(kind0State);
		machine.addState(kind6State);
		machine.addState(kind7State);
		machine.addState(kind2State);

		// size the state stacks by the deepest state chain, then start from the first state
		StateMachineHandler machineHandler = machine.handler;
		machineHandler.startState = kind1State;
		HashMap stateInfoMap = machineHandler.stateInfoMap;
		// A state's depth counts itself plus every parent up to the root. For example, a state
		// with one parent has depth 2. Both stacks are sized by the largest depth, so any chain
		// fits.
		int maxDepth = 0;
		for (StateInfo info : (Collection<StateInfo>) stateInfoMap.values())
		{
			int depth = 0;
			while (info != null)
			{
				info = info.parent;
				depth++;
			}
			if (maxDepth < depth)
			{
				maxDepth = depth;
			}
		}
		machineHandler.stateStack = new StateInfo[maxDepth];
		machineHandler.tempStack = new StateInfo[maxDepth];
		// tempStack is filled child-first with the chain from the start state up to its root.
		// applyTempStack then runs with stateStackTop reset to -1.
		StateInfo current = (StateInfo) stateInfoMap.get((AncTriggerState) machineHandler.startState);
		machineHandler.tempStackTop = 0;
		while (current != null)
		{
			StateInfo[] tempStack = (StateInfo[]) machineHandler.tempStack;
			int top = machineHandler.tempStackTop;
			tempStack[top] = current;
			current = current.parent;
			machineHandler.tempStackTop = top + 1;
		}
		machineHandler.stateStackTop = -1;
		machineHandler.applyTempStack();
		// The start message (what -2 with startToken) is placed at the front of the queue, so it
		// is handled ahead of anything already queued on the looper.
		machineHandler.sendMessageAtFrontOfQueue(machineHandler.obtainMessage(-2, StateMachineHandler.startToken));
		// The machine is published only after it has been built and started.
		this.stateMachine = machine;
	}

	@Override
	public final void handleResponse(int groupId, byte[] payload, byte commandId, int status)
	{
		// (not implement)
		this.logger.d(this.tag, "Not implement");
	}

	public AncUserTriggerCommand(AdvancedStageQueue config)
	{
		// call super
		super(config);
	}
}
