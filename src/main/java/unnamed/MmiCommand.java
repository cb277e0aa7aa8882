/*
 * Sends one request built from a named pair of request and response templates and checks the reply
 * against them. buildPacket turns request slices plus paramValues into a packet, enqueueCommand
 * queues it and records it in pendingCommands under logTag, and prepareQueue submits this object
 * to the manager's dispatcher; getData takes packets off the queue and starts the manager's
 * response timer. onReceive filters replies by race id and type, reads the status byte and calls
 * parseResponse, which walks the response slices to check fixed values and capture the others into
 * responseValues before marking the pending packet and calling the listener. Outside the AGENT
 * stage, requests are wrapped in a RELAY_RACE command and replies are unwrapped past an 8-byte
 * header.
 */
package unnamed;

import android.content.Context;

import com.airoha.liblogger.AirohaLogger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class MmiCommand implements PrioritizedCommand {
	public String logTag = "AirohaMmiStage1568";
	public final AirohaLogger logger = AirohaLogger.getInstance();
    
    public Context context;
    public ResponseTemplate requestTemplate;
    public ResponseTemplate responseTemplate;
    
    /**
     * Counted by retry: the first three calls return true and schedule a resend, the fourth
     * returns false.
     */
    public int retryCount = 0;
    /**
     * Set to 0xff whenever parseResponse fails and to 0 only when the status and every checked
     * slice match.
     */
    public byte statusCode = (byte)0xff;
    public int raceId = 0x0000;
    public byte raceType = 0x5B;
    public int initQueueSize = 0;

    public HashMap responseValues;
    
    public final CommandPriority priority = CommandPriority.High;
    public boolean timerStarted = false;
    /**
     * Volatile so the result written while handling a reply is visible to other threads that read
     * it.
     */
    public volatile boolean isRespSuccess;
    public DeviceRole2 stage = DeviceRole2.AGENT;
    
    /**
     * When false, parseResponse treats the packet status as 0 and judges success only by the
     * template slices.
     */
    public boolean checkStatus = true;
    
    public final MultiListenerMgr config;
    public final ConcurrentLinkedQueue commandQueue;
    public final LinkedHashMap pendingCommands;
    public final HashMap paramValues = new HashMap();
    public final HashMap overrideValues = new HashMap();
    public final AirohaMmiManager manager;
    public CommandListener listener;
    
    /**
     * In relay mode raceId and raceType hold the outer relay ids 0x0d01 and 0x5D, while these two
     * hold the inner command's ids taken from the templates.
     */
    public boolean relayMode = false;
    public int relayRaceId = 0x0d01;
    public byte relayRaceType = 0x5D;
    
    public MmiCommand(AirohaMmiManager manager, Context context, String name) {
    	this(manager, context, name, DeviceRole2.AGENT);
    }
    
    /**
     * Loads both templates by name, reading race_id from the request template and race_type from
     * the response template as hex after dropping "0x". A missing slice leaves null and replace
     * throws NullPointerException; race_type must be 0x7F or less, since Byte.parseByte with radix
     * 16 rejects larger values. The AGENT stage matches replies on the template ids directly; any
     * other stage matches the relay ids and keeps the template ids for the inner packet.
     */
    public MmiCommand(AirohaMmiManager manager, Context context, String name, DeviceRole2 stage) {
    	this(manager);
    	logTag = "Stage_CommonXml_".concat(name);
    	this.context = context;
    	this.requestTemplate = TemplateLoader.getInstance(context).getRequestTemplate(name);
		this.responseTemplate = TemplateLoader.getInstance(context).getResponseTemplate(name);
    	this.stage = stage;

		if (stage == DeviceRole2.AGENT) {
			raceId = Integer.parseInt((this.requestTemplate.getSlice("race_id") == null ? null : this.requestTemplate.getSlice("race_id").value).replace("0x", ""), 16);
	    	raceType = Byte.parseByte((this.responseTemplate.getSlice("race_type") == null ? null : this.responseTemplate.getSlice("race_type").value).replace("0x", ""), 16);
		} else {
			raceId = 0x0d01;
			raceType = 0x5D;
			relayRaceId = Integer.parseInt((this.requestTemplate.getSlice("race_id") == null ? null : this.requestTemplate.getSlice("race_id").value).replace("0x", ""), 16);
			relayRaceType = Byte.parseByte((this.responseTemplate.getSlice("race_type") == null ? null : this.responseTemplate.getSlice("race_type").value).replace("0x", ""), 16);
			relayMode = true;
		}
    	this.checkStatus = true;
    }

	/**
	 * Used alone, it leaves both templates null and logTag as the class's simple name; the named
	 * constructors overwrite logTag, which is the key under which enqueueCommand stores and
	 * parseResponse looks up the pending packet.
	 */
	public MmiCommand(AirohaMmiManager manager) {
		this.config = (MultiListenerMgr) manager.listenerManager;
    	this.manager = manager;
    	this.commandQueue = new ConcurrentLinkedQueue();
    	this.pendingCommands = new LinkedHashMap();
    	this.raceType = 0x5B;
		this.logTag = this.getClass().getSimpleName();
	}
    
    /**
     * Stores the byte as hex text so buildPacket can fill a template slice that has no value of
     * its own.
     */
    public final void putParam(byte v, String name) {
    	paramValues.put(name, ByteUtils.byteToHexString(v));
    }

    /**
     * The count is incremented before the check. The queue is refilled only when empty, so a
     * packet still waiting is not queued twice, and then a RetryTask is posted to the manager's
     * handler.
     */
    public final boolean retry() {
    	if (++retryCount > 3) {
    		return false;
    	} else {
    		if (commandQueue.isEmpty()) enqueueCommand();
        	logger.d(logTag, "start to retry");
        	manager.handler.post(new RetryTask(this, 0));
    		return true;
    	}
    }

    /**
     * Each call overwrites the pendingCommands entry under logTag, so parseResponse updates the
     * status of the most recently built packet.
     */
    public void enqueueCommand() {
    	CommandPacket2 cmd = buildPacket();
    	commandQueue.offer(cmd);
    	pendingCommands.put(logTag, cmd);
    }

    /**
     * Prefers the value captured from the last good reply and falls back to the template's
     * constant; both are hex text, so "0x0102" gives 258, and values above 0x7FFF throw
     * NumberFormatException.
     */
    public final short getStateType(String state) throws Exception {
    	String v = (String) responseValues.get("stateType");
    	if (v != null) {
    		return Short.parseShort(v.replace("0x", ""), 16);
    	} else {
    		v = responseTemplate.getSlice("stateType") == null ? null : responseTemplate.getSlice("stateType").value;
    		if (v == null) throw new Exception("response value not found : stateType");
    		return Short.parseShort(v.replace("0x", ""), 16);
    	}
    }

    /**
     * Ignores replies whose outer ids differ. Success is cleared first and then derived from
     * statusCode after parseResponse has run, so a template mismatch, which sets statusCode to
     * 0xff, yields false even when the packet status was 0.
     */
    public final void onReceive(int raceId, byte[] packet, int raceType) {
    	LogUtils.logHex(packet, "", new StringBuilder("Rx packet: "), logger, this.logTag);
    	if (raceId == this.raceId && raceType == this.raceType) {
    		this.isRespSuccess = false;
    		
    		byte statusCode;

    		if (relayMode) {
    			// The inner packet starts after the 8-byte relay header; if its ids are not the
    			// inner command's, the reply belongs to another command and is dropped.
    			byte[] rawPacket = Arrays.copyOfRange(packet, 8, packet.length);
        		byte validRaceType = rawPacket[1];
    			int validRaceId = RaceHeader.raceIdFromPacket(rawPacket);
    			
    			if (validRaceType == this.relayRaceType && validRaceId == this.relayRaceId) {
    				packet = rawPacket;
    				raceType = validRaceType;
    				raceId = validRaceId;
    				statusCode = RaceHeader.statusFromPacket(validRaceId, rawPacket);
    				this.statusCode = statusCode;
    			} else {
    				return;
    			}
			} else {
				// Replies with race id 0x900 or 0x901 carry their status at offset 8, all others
				// at offset 6.
				if (raceId == 0x900 || raceId == 0x901) {
					statusCode = packet[8];
        			this.statusCode = statusCode;
	        	} else {
	        		statusCode = packet[6];
	        		this.statusCode = statusCode;
        		}
    		}
    		
    		parseResponse(raceId, packet, statusCode, raceType);
    		
    		if (this.statusCode == 0) {
    			isRespSuccess = true;
			} else {
				isRespSuccess = false;
			}
    		LogUtils.logByte(new StringBuilder("mStatusCode ="), this.statusCode, logger, this.logTag);
    		LogUtils.logBoolean(new StringBuilder("mIsRespSuccess ="), isRespSuccess, logger, this.logTag);
    	}
    }
    
    /**
     * Checks ids without changing state, against the same ids onReceive uses. A relay packet needs
     * at least 9 bytes, and any exception, such as an index past the end, is logged and reported
     * as invalid.
     */
    public final boolean isValidPacket(int rawRaceId, int rawRaceType, byte[] rawPacket) {
    	try {
        	if (relayMode) {
        		if (rawPacket.length < 9) {
        			return false;
        		}
				byte[] validPacket = Arrays.copyOfRange(rawPacket, 8, rawPacket.length);
				byte validRaceType = validPacket[1];
                int validRaceId = RaceHeader.raceIdFromPacket(validPacket);
    			if (validRaceType != relayRaceType) {
                    return false;
                }
    			if (validRaceId != relayRaceId) {
                    return false;
                }
			} else {
				if (rawRaceType != raceType) {
	                return false;
	            }
				if (rawRaceId != raceId) {
	                return false;
	            }
			}
    	} catch (Exception e) {
    		logger.e(e);
    		return false;
    	}
		
		return true;
    }
    
    /**
     * Walks the response slices in order, with index as the byte offset into packet. A slice whose
     * expected value (an entry in overrideValues, else the template value) is non-empty is checked
     * against the packet; an empty one is captured as hex text into result under its name. Any
     * mismatch or exception discards result, so responseValues keeps its earlier content and the
     * pending packet is marked Error.
     */
    public void parseResponse(int validRaceId, byte[] packet, byte packetStatusCode, int validRaceType) { 
    	LogUtils.logHex(packet, "", new StringBuilder("resp packet: "), logger, this.logTag);
    	CommandPacket2 command = (CommandPacket2) pendingCommands.get(this.logTag);
    	final HashMap overrideValues = this.overrideValues;
    	final AirohaLogger log = this.logger;
        HashMap result = new HashMap();
        boolean isMisMatch = false;
        int index = 0 ;
                
        for (Iterator itr = responseTemplate.slices.iterator(); itr.hasNext();) {
        	final TemplateSlice v = (TemplateSlice)itr.next();
        	if (v.name.equalsIgnoreCase("packet_len")) {
        		// packet_len is stepped over as two bytes without being checked or stored.
        		index += 2;
                continue;
        	}
        	
        	String expectedValue = v.value;
        	if (overrideValues.containsKey(v.name)) expectedValue = (String)overrideValues.get(v.name);
        	if (expectedValue == null) expectedValue = "";
        	boolean isValueNotEmpty = !expectedValue.isEmpty();
        	if (isValueNotEmpty && expectedValue.toLowerCase().startsWith("0x")) expectedValue = expectedValue.substring(2);
        	
        	try {
        		switch (v.type) {
        			case "uint8_array" :
        				// A length of "*" takes the rest of the packet; otherwise the length is
        				// hex, so "0x0A" copies 10 bytes.
        				final int arrLen = v.arrayLength.equalsIgnoreCase("*") ? packet.length - index : Integer.parseInt(v.arrayLength.replace("0x", ""), 16);
        				byte[] arr = new byte[arrLen];
        				System.arraycopy(packet, index, arr, 0, arrLen);
        				result.put(v.name, "0x" + ByteUtils.bytesToHexString("", arr));
        				index += arrLen;
        				break;
        			case "uint8" :
        				if (isValueNotEmpty) {
        					// isMisMatch is overwritten by each checked slice, but the loop stops
        					// at the first true, so a mismatch is never cleared.
        					isMisMatch = (packet[index] & 0xFF) != Integer.parseInt(expectedValue, 16);
        				} else {
        					result.put(v.name, "0x" + ByteUtils.byteToHexString(packet[index]));
        				}
        				index += 1;
        				break;
        			case "uint16" :
        				if (isValueNotEmpty) {
        					// Multi-byte fields are little-endian: the high byte sits at index +
        					// 1, and for capture the bytes are reversed before formatting.
        					isMisMatch = ByteUtils.bytesToU16(packet[index + 1], packet[index]) != Integer.parseInt(expectedValue, 16);
        				} else {
        					result.put(v.name, "0x" + ByteUtils.bytesToHexString("", new byte[]{packet[index + 1], packet[index]}));
        				}
        				index += 2;
        				break;
        			case "uint32" :
        				if (isValueNotEmpty) {
        					isMisMatch = ByteUtils.bytesToInt32(new byte[]{packet[index], packet[index + 1], packet[index + 2], packet[index + 3]}) != Integer.parseInt(expectedValue, 16);
        				} else {
        					result.put(v.name, "0x" + ByteUtils.bytesToHexString("", new byte[]{packet[index + 3], packet[index + 2], packet[index + 1], packet[index]}));
        				}
        				index += 4;
        				break;
        		}
        		if (isMisMatch) {
        			log.d(this.logTag, "isMisMatch = true");
        			result = null;
        			break;
        		}
        	} catch (Exception e) {
        		LogUtils.logHex(packet, "", new StringBuilder("Warning = Response is mismatched. packet: "), log, this.logTag);
        		log.d(this.logTag, "slice.name: "+v.name+", slice.type: "+v.type+", slice.value: "+v.value+", slice.array_length: "+v.arrayLength);
        		log.e(e);
        		result = null;
        		break;
        	}
        }

        byte status;
        if (checkStatus) status=packetStatusCode; else status=0;
        // Success needs both a zero status (or checkStatus off) and a complete slice walk; only
        // then are the captured values published and the listener called.
        if (status==0 && result != null) {
        	responseValues = result;
        	command.status = SendStatus.Success;
        	isRespSuccess = true;
        	statusCode = 0;
        	if (listener != null) {
        		listener.onResponseReceived(this);
        	}
		} else {
			command.status = SendStatus.Error;
        	statusCode = (byte)0xff;
		}
    }
    

    /**
     * Submits this object to the manager's dispatcher once per call; prepareQueue calls it once or
     * four times.
     */
    public final void schedulePoll() {
    	logger.d(logTag, "pollCmdQueue: sendToScheduler");
    	manager.dispatcher.submit(this);
    }

	@Override
	public final byte[] getData() {
		logger.d(logTag, "getData()");
		CommandPacket2 piece = (CommandPacket2) commandQueue.poll();
        if (piece == null) {
        	logger.d(logTag, "getData(): cmd is null");
        	return null;
        }

        if(piece.needsResponse()) {
        	timerStarted = true;
        	AirohaMmiManager manager = this.manager;
        	ReentrantLock lock = manager.rspTimerLock;
        	AirohaLogger managerLogger = manager.logger;
        	managerLogger.d("AirohaMmiMgr1568", "startRspTimer()");
        	try {
        		if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
        			manager.stopRspTimer();
        			manager.rspTimer = new Timer();
        			ManagerTimerTask timeoutTask = new ManagerTimerTask(manager, 6);
        			manager.rspTimerTask = timeoutTask;
        			manager.rspTimer.schedule(timeoutTask, manager.rspTimeout);
        			managerLogger.d("AirohaMmiMgr1568", "Rsp Timer started with timeout(ms): " + manager.rspTimeout);
        		}
        	} catch (Exception e) {
        		managerLogger.e(e);
        	} finally {
        		// Unlocks only if a tryLock succeeded; a timed-out or interrupted wait leaves
        		// nothing to release.
        		if (lock.isHeldByCurrentThread()) lock.unlock();
        	}
        }
        return piece.toBytes((byte) 0);
	}

	@Override
	public final String getLockerKey() {
		return "AirohaMMI1568";
	}

	@Override
	public final CommandPriority getPriority() {
		return this.priority;
	}
    
    /**
     * Builds the payload from every request slice except the four header slices, whose race_id and
     * race_type become the packet's ids. A slice with an empty value takes its text from
     * paramValues, and uint8_array slices always do; a missing entry throws NullPointerException.
     * Numbers are parsed as hex and masked to their width, so a uint8 param "0x1FF" writes 0xFF.
     */
    public final CommandPacket2 buildPacket() {
    	ResponseTemplate requestTemplate = this.requestTemplate;
    	int raceId = Integer.parseInt(requestTemplate.getSlice("race_id").value.replace("0x", ""), 16);
    	byte raceType = Byte.parseByte(requestTemplate.getSlice("race_type").value.replace("0x", ""), 16);

    	ByteArrayOutputStream output = new ByteArrayOutputStream(); 
    	
        for (Iterator itr = requestTemplate.slices.iterator(); itr.hasNext();) {
            final TemplateSlice v = (TemplateSlice)itr.next();
            if (v.name.equalsIgnoreCase("packet_type") || v.name.equalsIgnoreCase("race_type") || v.name.equalsIgnoreCase("packet_len") || v.name.equalsIgnoreCase("race_id")) {
            	continue;
            }
            
            boolean hasParam = v.value == null || v.value.length() == 0;

            switch (v.type) {
	            case "uint32" :
	                long l = hasParam ? Long.parseLong(((String)paramValues.get(v.name)).replace("0x", ""), 16) : Long.parseLong(v.value.replace("0x", ""), 16);
	                byte[] u1 = ByteUtils.intToBytes((int) l);
	                output.write(u1[0]);
	                output.write(u1[1]);
	                output.write(u1[2]);
	                output.write(u1[3]);
	                break;
	            case "uint16" :
	                byte[] u2 = ByteUtils.shortToBytes((short) ((hasParam ? Integer.parseInt(((String)paramValues.get(v.name)).replace("0x", ""), 16) : Integer.parseInt(v.value.replace("0x", ""), 16)) & 0x0ffff));
	                output.write(u2[0]);
	                output.write(u2[1]);
	                break;
	            case "uint8" :
	                output.write((byte) ((hasParam ? Integer.parseInt(((String)paramValues.get(v.name)).replace("0x", ""), 16) : Integer.parseInt(v.value.replace("0x", ""), 16)) & 0x0ff));
	                break;
	            case "uint8_array" :
	                byte[] array = ByteUtils.hexStringToBytes(((String)paramValues.get(v.name)).replace("0x", ""));
	                for (byte by : array) {
	                	output.write(by);
	                }
	                break;
            }
        }
        
        byte[] data = output.toByteArray();
        CommandPacket2 packet = new CommandPacket2(data, raceType, raceId);
        
        // Outside the AGENT stage the finished packet becomes the race_cmd_payload of a RELAY_RACE
        // command built in the AGENT stage, so the recursive buildPacket call returns that wrapper
        // without wrapping it again.
        if (stage != DeviceRole2.AGENT) {
        	MmiCommand command = new MmiCommand(manager, context, "RELAY_RACE", DeviceRole2.AGENT);
        	DeviceEntry partnerInfo = manager.partner;
    		
    		short arg;
    		if (partnerInfo != null) {
    			// The relay id comes from the partner's two bytes, or from 0xff and 0x06 when no
    			// partner is set.
    			arg = (short) ByteUtils.bytesToU16(partnerInfo.highByte, partnerInfo.lowByte);
    		} else {
    			arg = (short) ByteUtils.bytesToU16((byte) 0xff, (byte) 0x06);
    		}
    		
    		command.paramValues.put("relay_id", ByteUtils.shortToHexString(arg));
        	command.paramValues.put("race_cmd_payload", ByteUtils.bytesToHex(packet.toBytes((byte) 0)));
    		
    		return command.buildPacket();
        }
        
        return packet;
    }

    /**
     * Enqueues the built packet and schedules polls of the command queue.
     */
    public final void prepareQueue() {
    	enqueueCommand();
        final ConcurrentLinkedQueue queue = commandQueue;
        initQueueSize = queue.size();
        logger.d(logTag, "mInitQueueSize: "+initQueueSize);
        // After enqueueCommand the queue normally holds one packet and gets a single poll; when
        // earlier packets are still waiting, so the size is 2 or more, four polls are scheduled.
        if (0 != queue.size()) {
            if (queue.size() >= 2) {
                logger.d(logTag, " PrePollSize = 4");
                for (int i = 0; i < 4; i++) {
                	schedulePoll();
                }
            } else {
                schedulePoll();
            }
        }
    }
}
