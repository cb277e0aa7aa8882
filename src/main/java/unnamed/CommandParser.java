/*
 * Turns one incoming packet into a command object, with the parser's fixed kind choosing which
 * operation codes it accepts and how the payload bytes are read. In most branches a packet whose
 * kind is 1 produces a new command built from its payload. Packets of any other kind take the
 * caller's previous command when it has the matching class, or a default one when it does not;
 * that command is then given the packet's flags and seq and a reply message. Kind 5 replies walk a
 * length-type-value list into a DeviceInfo3, and kind 8 accepts any opId, choosing among raw,
 * buffered, flag and base commands. In most branches an unmatched opId yields null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Holds no state besides kind, so one instance can parse any number of packets; parse never keeps
 * the previous command between calls.
 */
public final class CommandParser {

    /**
     * Selects the branch taken in parse: values 0 through 9 have their own branches, and every
     * other value falls to the default branch, which handles opIds 194, 195 and 196.
     */
    public final int kind;

    /**
     * Stores type without a range check, so any int is accepted and values outside 0..9 use the
     * default branch of parse.
     */
    public CommandParser(int type) {
        kind = type;
    }

    /**
     * Input is dereferenced without null checks, so it must be non-null; previous may be null.
     * When a reply reuses previous, that same object is changed in place (flags, seq and message
     * overwritten) and returned, so the caller gets its own object back rather than a copy.
     */
    public final RcspCmd parse(RcspPacket input, RcspCmd previous) {
        RcspCmd result;
        switch (kind) {
            case 0:
                result = null;
                // Only opId 255 is handled here; any other opId leaves result null.
                if (input.opId == 255) {
                    byte[] payload = input.payload;
                    if (input.kind == 1) {
                        // subKind 1 maps to 2 and every other subKind to 1, so subKind 0 gives new
                        // DataCmd(1, ...).
                        int s = input.subKind == 1 ? 2 : 1;
                        // A null or empty payload is replaced by a zero-length array, so the
                        // CmdPayload never holds null on this path.
                        CmdPayload cp = new CmdPayload(0, payload == null || payload.length <= 0 ? new byte[0] : payload);
                        cp.header = input.header;
                        result = new DataCmd(s, cp);
                        result.flags = input.flags;
                    } else {
                        // Reply path: the block starts with an empty array and then receives the
                        // packet's payload reference, which may be null.
                        ParamBlock block = new ParamBlock(0);
                        block.data = new byte[0];
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        buf.write(input.header);
                        // ByteArrayOutputStream.write(byte[]) is declared to throw IOException,
                        // hence the try; a null payload throws NullPointerException there, which
                        // is caught and printed instead of ending the parse.
                        try {
                            buf.write(payload);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        buf.toByteArray();
                        // The block holds the payload bytes alone; the header is kept apart in
                        // block.header.
                        block.data = payload;
                        block.header = input.header;
                        // A previous DataCmd is reused as is; otherwise a default DataCmd with an
                        // empty payload is made, its first argument chosen from subKind by the
                        // same rule as the request path.
                        DataCmd cmd = (previous instanceof DataCmd) ? (DataCmd) previous : new DataCmd(input.subKind == 1 ? 2 : 1, new CmdPayload(0, new byte[0]));
                        cmd.flags = input.flags;
                        cmd.seq = input.seq;
                        cmd.message = block;
                        result = cmd;
                    }
                }
                break;
            case 1:
                result = null;
                // Only opId 1 is handled; other opIds leave result null.
                if (input.opId == 1) {
                    byte[] payload = input.payload;
                    if (input.kind == 1) {
                        CmdPayload cp;
                        // subKind 0 yields a ShortCmd with first argument 1, and any other subKind
                        // an ExtCmd with 2; both wrap the payload reference unchanged, null
                        // included.
                        if (input.subKind == 0) {
                            cp = new CmdPayload(1, payload);
                            cp.header = input.header;
                            result = new ShortCmd(1, cp);
                            result.flags = input.flags;
                        } else {
                            cp = new CmdPayload(1, payload);
                            cp.header = input.header;
                            result = new ExtCmd(2, cp);
                            result.flags = input.flags;
                        }
                    } else {
                        // The reply message carries only the header; no payload bytes are read on
                        // this path.
                        BaseMessage msg = new BaseMessage(2);
                        msg.header = input.header;
                        // previous is reused only when it is an ExtCmd instance; otherwise a
                        // default ExtCmd with an empty payload is created.
                        ExtCmd cmd = previous instanceof ExtCmd 
                                        ? (ExtCmd) previous 
                                        : new ExtCmd(2, new CmdPayload(1, new byte[0]));
                        cmd.flags = input.flags;
                        cmd.seq = input.seq;
                        cmd.message = msg;
                        result = cmd;
                    }
                }
                break;
            case 2:
                result = null;
                // Only opId 6 is handled, and neither path reads the payload.
                if (input.opId == 6) {
                    if (input.kind == 1) {
                        StatusCmd sc = new StatusCmd();
                        sc.flags = input.flags;
                        result = sc;
                    } else {
                        // The reply message is a bare BaseMessage(2); unlike the kind 1 branch, no
                        // header is copied into it.
                        BaseMessage msg = new BaseMessage(2);
                        StatusCmd cmd = previous instanceof StatusCmd 
                                          ? (StatusCmd) previous 
                                          : new StatusCmd();
                        cmd.flags = input.flags;
                        cmd.seq = input.seq;
                        cmd.message = msg;
                        result = cmd;
                    }
                }
                break;
            case 3:
                result = null;
                // Only opId 212 is handled.
                if (input.opId == 212) {
                    byte[] payload = input.payload;
                    if (input.kind == 1) {
                        StringCmd sc = new StringCmd();
                        sc.flags = input.flags;
                        result = sc;
                    } else {
                        String str = "";
                        // Text is taken only when the payload has at least 32 bytes, and exactly
                        // the first 32 are decoded with the platform default charset; shorter or
                        // null payloads leave the empty string, and bytes past 32 are ignored.
                        if (payload != null && payload.length >= 0x20) {
                            try {
                                str = new String(payload, 0, 0x20);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StringBody body = new StringBody(2);
                        body.text = str;
                        // A previous StringCmd is reused; otherwise a new one is made, and either
                        // way it receives the decoded text as its message.
                        StringCmd sc = previous instanceof StringCmd 
                                         ? (StringCmd) previous 
                                         : new StringCmd();
                        sc.flags = input.flags;
                        sc.message = body;
                        sc.seq = input.seq;
                        result = sc;
                    }
                }
                break;
            case 4:
                result = null;
                // Only opId 2 is handled; the request path reads no payload bytes.
                if (input.opId == 2) {
                    byte[] payload = input.payload;
                    if (input.kind == 1) {
                        IntCmd ic = new IntCmd();
                        ic.flags = input.flags;
                        result = ic;
                    } else {
                        IntBody body = new IntBody(2);
                        body.value = 0;
                        // The value comes from the first four bytes through ByteUtil2.toInt; a
                        // null payload or one shorter than four bytes leaves it at 0, and bytes
                        // beyond the fourth are ignored.
                        if (payload != null && payload.length >= 4) {
                            byte[] four = new byte[4];
                            System.arraycopy(payload, 0, four, 0, 4);
                            body.value = ByteUtil2.toInt(four);
                        }
                        IntCmd ic = previous instanceof IntCmd 
                                      ? (IntCmd) previous 
                                      : new IntCmd();
                        ic.flags = input.flags;
                        ic.seq = input.seq;
                        ic.message = body;
                        result = ic;
                    }
                }
                break;
            case 5:
                result = null;
                // Only opId 3 is handled.
                if (input.opId == 3) {
                    byte[] payload = input.payload;
                    if (input.kind == 1) {
                        int modeVal = 0;
                        byte auxFlag = 0;
                        // The mode comes from the first four bytes and the extra byte from the
                        // fifth when present: a 4-byte payload gives extra 0, and a payload of
                        // three bytes or fewer leaves both at 0.
                        if (payload != null && payload.length >= 4) {
                            byte[] four = new byte[4];
                            System.arraycopy(payload, 0, four, 0, 4);
                            modeVal = ByteUtil2.toInt(four);
                            if (payload.length >= 5) {
                                auxFlag = payload[4];
                            }
                        }
                        ModeBody body = new ModeBody(modeVal);
                        body.extra = auxFlag;
                        ModeCmd mc = new ModeCmd(body);
                        mc.flags = input.flags;
                        result = mc;
                    } else {
                        // Reply path: the fields of info are filled in from the entries below; the
                        // code writes straight into its sub-objects, so it relies on new
                        // DeviceInfo3() providing them.
                        DeviceInfo3 info = new DeviceInfo3();
                        byte[] data = input.payload;
                        // Parsing needs at least two bytes (one length byte and one type byte);
                        // null or shorter data leaves info as constructed.
                        if (data != null && data.length != 0 && data.length >= 2) {
                            // entries are laid out as: length byte, type byte, (length - 1) value bytes
                            ArrayList<TlvItem> items;
                            if (data.length > 1) {
                                items = new ArrayList<>();
                                int offset = 0;
                                // Each pass reads one entry from offset onward. For example, data
                                // 02 00 35 03 01 0A 0B gives a first entry with len 2, type 0,
                                // value {35}, consuming 3 bytes, then one with len 3, type 1,
                                // value {0A 0B}, consuming 4; offset reaches 7 and the loop ends.
                                while (offset < data.length) {
                                    TlvItem item = new TlvItem();
                                    item.length = 0;
                                    item.type = 0;
                                    item.value = new byte[0];
                                    // The buffer wraps a fresh copy of the tail starting at
                                    // position 0, so its position after the reads equals the
                                    // number of bytes this entry used.
                                    byte[] slice = Arrays.copyOfRange(data, offset, data.length);
                                    int consumed = 0;
                                    if (slice != null && slice.length >= 1) {
                                        ByteBuffer buf = ByteBuffer.wrap(slice);
                                        int len = buf.get() & 0xFF;
                                        // len counts the type byte plus the value bytes and must
                                        // fit in what follows the length byte; a len of 0 or one
                                        // that runs past the data leaves consumed at 0.
                                        if (len >= 1 && len <= buf.remaining()) {
                                            item.length = len;
                                            item.type = buf.get() & 0xFF;
                                            // The value gets len - 1 bytes because the type byte
                                            // is part of len; a len of 1 yields an empty value.
                                            byte[] val = new byte[len - 1];
                                            buf.get(val);
                                            item.value = val;
                                            consumed = buf.position();
                                        }
                                    }
                                    // A rejected entry stops the walk: entries parsed so far are
                                    // kept and the rest of the data is dropped. Each accepted
                                    // entry uses at least two bytes, so the loop always advances.
                                    if (consumed <= 0) break;
                                    offset += consumed;
                                    items.add(item);
                                }
                            } else {
                                items = new ArrayList<>();
                            }
                            // Entries are applied in data order, so a later entry of the same type
                            // overwrites fields set by an earlier one; types with no case are
                            // ignored.
                            for (TlvItem item : items) {
                                byte[] v = item.value;
                                switch (item.type) {
                                    case 0:
                                        if (v.length < 1) break;
                                        // v[0] is signed, so the version is masked to 0..255, and
                                        // the label joins the high and low nibbles: 0x21 gives
                                        // "2.1", and 0x95 gives "9.5" because the shift result is
                                        // masked to four bits.
                                        int proto = v[0];
                                        ProtocolInfo pi = info.protocolVersion;
                                        pi.version = proto & 0xFF;
                                        Locale loc = Locale.ENGLISH;
                                        String label = ((proto >> 4) & 0xF) + "." + (proto & 0xF);
                                        pi.versionName = label;
                                        break;
                                    case 1:
                                        // At least three bytes are needed for the three values; an
                                        // optional fourth byte sets enabled from bit 0 and an
                                        // optional fifth sets extraValue, while absent bytes leave
                                        // those fields unchanged.
                                        if (v.length >= 3) {
                                            ByteBuffer sbuf = ByteBuffer.wrap(v);
                                            SystemInfo si = info.systemInfo;
                                            si.firstValue = sbuf.get() & 0xFF;
                                            si.secondValue = sbuf.get() & 0xFF;
                                            si.thirdValue = sbuf.get() & 0xFF;
                                            if (sbuf.remaining() > 0)
                                                si.enabled = ByteUtil2.bit(0, sbuf.get());
                                            if (sbuf.remaining() > 0)
                                                si.extraValue = sbuf.get() & 0xFF;
                                            sbuf.position();
                                        }
                                        break;
                                    case 2:
                                        // Needs eight bytes: six address bytes formatted by
                                        // ByteUtil2.toMac, then two single unsigned byte values;
                                        // bytes past the eighth are ignored.
                                        if (v.length >= 8) {
                                            ByteBuffer mbuf = ByteBuffer.wrap(v);
                                            byte[] macBytes = new byte[6];
                                            mbuf.get(macBytes);
                                            String mac = ByteUtil2.toMac(macBytes);
                                            ClassicBtInfo cb = info.classicBtInfo;
                                            cb.address = mac;
                                            cb.firstValue = mbuf.get() & 0xFF;
                                            cb.secondValue = mbuf.get() & 0xFF;
                                            mbuf.position();
                                        }
                                        break;
                                    case 17:
                                        // Needs seven bytes: a connected byte that counts as true
                                        // only when exactly 1, then six address bytes; an optional
                                        // eighth byte sets enabled from bit 0.
                                        if (v.length >= 7) {
                                            ByteBuffer vbuf = ByteBuffer.wrap(v);
                                            boolean conn = (vbuf.get() & 0xFF) == 1;
                                            BleInfo ble = info.bleInfo;
                                            ble.connected = conn;
                                            byte[] btMac = new byte[6];
                                            vbuf.get(btMac);
                                            ble.address = ByteUtil2.toMac(btMac);
                                            if (vbuf.hasRemaining())
                                                ble.enabled = ByteUtil2.bit(0, vbuf.get());
                                            vbuf.position();
                                        }
                                        break;
                                    case 19:
                                        // The first byte sets flag0 through flag7 from bit
                                        // positions 0 to 7; an optional second byte sets flag8 to
                                        // flag10 from its bits 0 to 2, and its other bits are
                                        // ignored.
                                        if (v.length >= 1) {
                                            ByteBuffer fbuf = ByteBuffer.wrap(v);
                                            byte b0 = fbuf.get();
                                            CapabilityFlags caps = info.expandFunc;
                                            caps.flag0 = ByteUtil2.bit(0, b0);
                                            caps.flag1 = ByteUtil2.bit(1, b0);
                                            caps.flag2 = ByteUtil2.bit(2, b0);
                                            caps.flag3 = ByteUtil2.bit(3, b0);
                                            caps.flag4 = ByteUtil2.bit(4, b0);
                                            caps.flag5 = ByteUtil2.bit(5, b0);
                                            caps.flag6 = ByteUtil2.bit(6, b0);
                                            caps.flag7 = ByteUtil2.bit(7, b0);
                                            if (fbuf.remaining() > 0) {
                                                byte b1 = fbuf.get();
                                                caps.flag8 = ByteUtil2.bit(0, b1);
                                                caps.flag9 = ByteUtil2.bit(1, b1);
                                                caps.flag10 = ByteUtil2.bit(2, b1);
                                            }
                                            fbuf.position();
                                        }
                                        break;
                                    case 31:
                                        try {
                                            // The whole value is decoded with the platform default
                                            // charset; an empty value gives the empty string.
                                            String custom = new String(v);
                                            info.customVersionMsg = custom;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 4:
                                        // Needs five bytes. getInt reads the first four in
                                        // ByteBuffer's default big-endian order, so 00 00 01 02 05
                                        // gives value 258 and level 5; an optional sixth byte sets
                                        // flag0 to flag4 from bits 0 to 4.
                                        if (v.length < 5) break;
                                        ByteBuffer featBuf = ByteBuffer.wrap(v);
                                        int featValue = featBuf.getInt();
                                        FeatureInfo feature = info.featureInfo;
                                        feature.value = featValue;
                                        feature.level = featBuf.get() & 0xFF;
                                        if (featBuf.hasRemaining()) {
                                            byte bits = featBuf.get();
                                            feature.flag0 = ByteUtil2.bit(0, bits);
                                            feature.flag1 = ByteUtil2.bit(1, bits);
                                            feature.flag2 = ByteUtil2.bit(2, bits);
                                            feature.flag3 = ByteUtil2.bit(3, bits);
                                            feature.flag4 = ByteUtil2.bit(4, bits);
                                        }
                                        featBuf.position();
                                        break;
                                    case 5:
                                        // The raw value bytes are passed as they are to
                                        // extraInfo's own parser.
                                        info.extraInfo.parse(v);
                                        break;
                                    case 6:
                                        if (v.length == 0) break;
                                        // Besides recording the type, a still-false
                                        // systemInfo.enabled is switched on when the type is 2 or
                                        // 4; it is never switched off here, though a later type 1
                                        // entry with a fourth byte can overwrite it, so the result
                                        // depends on entry order.
                                        int sdk = v[0] & 0xFF;
                                        info.sdkType = sdk;
                                        SystemInfo sysCheck = info.systemInfo;
                                        if (!sysCheck.enabled)
                                            sysCheck.enabled = (sdk == 2 || sdk == 4);
                                        break;
                                    case 7:
                                        // The raw value bytes are passed as they are to auxInfo's
                                        // own parser.
                                        info.auxInfo.parse(v);
                                        break;
                                    case 8:
                                        if (v.length < 1) break;
                                        ByteBuffer obuf = ByteBuffer.wrap(v);
                                        // firstFlag is true only when the first byte is exactly 1;
                                        // further optional bytes give secondFlag (also exactly 1),
                                        // an unsigned value and bit 0 of the fourth byte.
                                        boolean oneEnabled = obuf.get() == 1;
                                        OtaSettings os = info.otaSettings;
                                        os.firstFlag = oneEnabled;
                                        if (obuf.hasRemaining()) os.secondFlag = obuf.get() == 1;
                                        if (obuf.hasRemaining()) os.value = obuf.get() & 0xFF;
                                        if (obuf.hasRemaining()) os.bitFlag = ByteUtil2.bit(0, obuf.get());
                                        obuf.position();
                                        break;
                                    case 9:
                                        if (v.length < 1) break;
                                        ByteBuffer otaBuf = ByteBuffer.wrap(v);
                                        // Up to three bytes are stored unsigned as first, second
                                        // and third; absent bytes leave those fields unchanged.
                                        int otaModeVal = otaBuf.get() & 0xFF;
                                        OtaState os2 = info.otaState;
                                        os2.first = otaModeVal;
                                        if (otaBuf.hasRemaining()) os2.second = otaBuf.get() & 0xFF;
                                        if (otaBuf.hasRemaining()) os2.third = otaBuf.get() & 0xFF;
                                        otaBuf.position();
                                        break;
                                    case 10:
                                        // The layout depends on the exact length. Four bytes set
                                        // first to the fixed value 0x5d6 and read two big-endian
                                        // shorts as third then second, so 12 34 56 78 gives third
                                        // 0x1234 and second 0x5678. Six or more bytes read first,
                                        // second and third in order, and five bytes set nothing;
                                        // getShort is signed, so halves of 0x8000 or more come out
                                        // negative.
                                        if (v.length < 4) break;
                                        ByteBuffer pBuf = ByteBuffer.wrap(v);
                                        OtaState ps = info.productInfo;
                                        if (v.length == 4) {
                                            ps.first = 0x5d6;
                                            ps.third = pBuf.getShort();
                                            ps.second = pBuf.getShort();
                                        } else if (v.length >= 6) {
                                            ps.first = pBuf.getShort();
                                            ps.second = pBuf.getShort();
                                            ps.third = pBuf.getShort();
                                        }
                                        pBuf.position();
                                        break;
                                    case 11:
                                        try {
                                            // The whole value is decoded with the platform default
                                            // charset into authKey.
                                            info.authKey = new String(v);
                                        } catch (Exception e3) {
                                            e3.printStackTrace();
                                        }
                                        break;
                                    case 12:
                                        try {
                                            // The whole value is decoded with the platform default
                                            // charset into projectCode.
                                            info.projectCode = new String(v);
                                        } catch (Exception e4) {
                                            e4.printStackTrace();
                                        }
                                        break;
                                    case 13:
                                        // Two bytes give one signed short used for both bounds;
                                        // four or more give lower then upper; three bytes set
                                        // neither.
                                        if (v.length < 2) break;
                                        ByteBuffer mBuf = ByteBuffer.wrap(v);
                                        short single;
                                        ProgressRange pr = info.protocolMtu;
                                        if (v.length == 2) {
                                            single = mBuf.getShort();
                                            pr.upper = single;
                                            pr.lower = single;
                                        } else if (v.length >= 4) {
                                            pr.lower = mBuf.getShort();
                                            pr.upper = mBuf.getShort();
                                        }
                                        mBuf.position();
                                        break;
                                    case 14:
                                        if (v.length == 0) break;
                                        // Only the first byte is used, as an unsigned 0..255
                                        // value.
                                        info.allowConnectFlag = v[0] & 0xFF;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // A ModeCmd is returned even when no entry was parsed, carrying info as
                        // constructed; a previous ModeCmd is reused, otherwise one with mode 0 and
                        // extra 0 is made.
                        ModeCmd mc;
                        if (previous instanceof ModeCmd) {
                            mc = (ModeCmd) previous;
                        } else {
                            ModeBody mb = new ModeBody(0);
                            mb.extra = 0;
                            mc = new ModeCmd(mb);
                        }
                        mc.flags = input.flags;
                        mc.seq = input.seq;
                        mc.message = info;
                        result = mc;
                    }
                }
                break;
            case 6:
                result = null;
                // Only opId 11 is handled.
                if (input.opId == 11) {
                    byte[] payload = input.payload;
                    if (input.kind == 1) {
                        // The pair comes from the first two bytes, each unsigned; absent bytes
                        // stay 0, so a payload of just {03} gives (3, 0).
                        int msb = 0, lsb = 0;
                        if (payload != null && payload.length > 0) {
                            msb = payload[0] & 0xFF;
                            if (payload.length > 1) lsb = payload[1] & 0xFF;
                        }
                        VersionPair pair = new VersionPair(msb, lsb);
                        VersionCmd vc = new VersionCmd(pair);
                        vc.flags = input.flags;
                        result = vc;
                    } else {
                        VersionBody body = new VersionBody(2);
                        // Only the first byte is read; with an empty or null payload, value is
                        // left as VersionBody's constructor set it.
                        if (payload != null && payload.length >= 1)
                            body.value = payload[0] & 0xFF;
                        VersionCmd vc = previous instanceof VersionCmd 
                                         ? (VersionCmd) previous 
                                         : new VersionCmd(new VersionPair(0, 0));
                        vc.flags = input.flags;
                        vc.seq = input.seq;
                        vc.message = body;
                        result = vc;
                    }
                }
                break;
            case 7:
                result = null;
                // opIds 225 through 232 each have a request form (kind 1) and a reply form (any
                // other kind); other opIds leave result null.
                switch (input.opId) {
                    case 225: case 226: case 227: case 228:
                    case 229: case 230: case 231: case 232:
                        byte[] data = input.payload;
                        switch (input.kind) {
                            case 1:
                                switch (input.opId) {
                                    case 225:
                                        ProbeCmd pc = new ProbeCmd();
                                        pc.flags = input.flags;
                                        result = pc;
                                        break;
                                    case 226:
                                        // A null or empty payload is swapped for a zero-length
                                        // array before it is wrapped.
                                        if (data == null || data.length <= 0) data = new byte[0];
                                        CmdPayload cp = new CmdPayload(2, data);
                                        CrcCmd crc = new CrcCmd(cp);
                                        crc.flags = input.flags;
                                        result = crc;
                                        break;
                                    case 227:
                                        TimeCmd tc = new TimeCmd();
                                        tc.flags = input.flags;
                                        result = tc;
                                        break;
                                    case 228:
                                        NameCmd nc = new NameCmd();
                                        nc.flags = input.flags;
                                        result = nc;
                                        break;
                                    case 229:
                                        int alMode = 0, alOnOff = 0;
                                        // Needs six bytes: an int from the first four through
                                        // ByteUtil2.toInt and a 16-bit value from bytes 4 and 5
                                        // through ByteUtil2.toShort; four or five bytes still
                                        // leave both at 0.
                                        if (data != null && data.length >= 6) {
                                            byte[] four = new byte[4];
                                            System.arraycopy(data, 0, four, 0, 4);
                                            alMode = ByteUtil2.toInt(four);
                                            alOnOff = ByteUtil2.toShort(data[4], data[5]);
                                        }
                                        AlarmBody ab = new AlarmBody(alMode, alOnOff);
                                        AlarmCmd ac = new AlarmCmd(ab);
                                        ac.flags = input.flags;
                                        result = ac;
                                        break;
                                    case 230:
                                        LightCmd lc = new LightCmd();
                                        lc.flags = input.flags;
                                        result = lc;
                                        break;
                                    case 231:
                                        int swVal = 0;
                                        // Only the first byte is read, unsigned; the second
                                        // SwitchBody argument is fixed at 0.
                                        if (data != null && data.length > 0) 
                                            swVal = data[0] & 0xFF;
                                        SwitchBody sb = new SwitchBody(swVal, 0);
                                        SwitchCmd sc = new SwitchCmd(sb);
                                        sc.flags = input.flags;
                                        result = sc;
                                        break;
                                    case 232:
                                        int met = 0, sensMask = 0;
                                        // The first int needs four bytes and the mask needs eight;
                                        // a payload of 4 to 7 bytes yields the metric with mask 0.
                                        // The scratch array is reused for the second int because
                                        // the first has already been converted.
                                        if (data != null && data.length >= 4) {
                                            byte[] four = new byte[4];
                                            System.arraycopy(data, 0, four, 0, 4);
                                            met = ByteUtil2.toInt(four);
                                            if (data.length >= 8) {
                                                System.arraycopy(data, 4, four, 0, 4);
                                                sensMask = ByteUtil2.toInt(four);
                                            }
                                        }
                                        MetricBody mb2 = new MetricBody(met);
                                        mb2.extra = sensMask;
                                        MetricCmd mc = new MetricCmd(mb2);
                                        mc.flags = input.flags;
                                        result = mc;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Reply path for opIds 225 to 232: each case builds a body from the
                            // payload and attaches it to a reused or default command of the
                            // matching class.
                            default:
                                switch (input.opId) {
                                    case 225:
                                        int val1, val2;
                                        // Same six-byte layout as the alarm request; shorter
                                        // payloads give 0 for both values.
                                        if (data != null && data.length >= 6) {
                                            byte[] four = new byte[4];
                                            System.arraycopy(data, 0, four, 0, 4);
                                            val1 = ByteUtil2.toInt(four);
                                            val2 = ByteUtil2.toShort(data[4], data[5]);
                                        } else {
                                            val1 = val2 = 0;
                                        }
                                        ProbeBody pb = new ProbeBody(2);
                                        pb.first = val1;
                                        pb.second = val2;
                                        ProbeCmd pc2 = previous instanceof ProbeCmd 
                                                        ? (ProbeCmd) previous 
                                                        : new ProbeCmd();
                                        pc2.flags = input.flags;
                                        pc2.seq = input.seq;
                                        pc2.message = pb;
                                        result = pc2;
                                        break;
                                    case 226:
                                        // -1 marks a missing byte; a present byte is masked to
                                        // 0..255, so the two cannot be confused.
                                        int crcVal = -1;
                                        if (data != null && data.length > 0)
                                            crcVal = data[0] & 0xFF;
                                        CrcBody cb = new CrcBody(2);
                                        cb.value = crcVal;
                                        CrcCmd cc = previous instanceof CrcCmd 
                                                      ? (CrcCmd) previous 
                                                      : new CrcCmd(new CmdPayload(2, new byte[0]));
                                        cc.flags = input.flags;
                                        cc.seq = input.seq;
                                        cc.message = cb;
                                        result = cc;
                                        break;
                                    case 227:
                                        // As with the checksum reply, -1 marks an empty or null
                                        // payload and any present first byte gives 0..255.
                                        int tVal = -1;
                                        if (data != null && data.length > 0) 
                                            tVal = data[0] & 0xFF;
                                        TimeSetBody tsb = new TimeSetBody(2);
                                        tsb.value = tVal;
                                        TimeCmd tc2 = previous instanceof TimeCmd 
                                                        ? (TimeCmd) previous 
                                                        : new TimeCmd();
                                        tc2.flags = input.flags;
                                        tc2.seq = input.seq;
                                        tc2.message = tsb;
                                        result = tc2;
                                        break;
                                    case 228:
                                        // Defaults to 0 when the payload is null or empty;
                                        // otherwise the first byte, unsigned.
                                        int nVal = 0;
                                        if (data != null && data.length > 0) 
                                            nVal = data[0] & 0xFF;
                                        NameBody nb = new NameBody(2);
                                        nb.value = nVal;
                                        NameCmd nc2 = previous instanceof NameCmd 
                                                        ? (NameCmd) previous 
                                                        : new NameCmd();
                                        nc2.flags = input.flags;
                                        nc2.seq = input.seq;
                                        nc2.message = nb;
                                        result = nc2;
                                        break;
                                    case 229:
                                        // The reply payload is stored unparsed in a ParamBlock(1),
                                        // with null or empty replaced by a zero-length array.
                                        if (data == null || data.length <= 0) data = new byte[0];
                                        ParamBlock pBlock = new ParamBlock(1);
                                        pBlock.data = data;
                                        AlarmCmd alCmd = previous instanceof AlarmCmd 
                                                           ? (AlarmCmd) previous 
                                                           : new AlarmCmd(new AlarmBody(0, 0));
                                        alCmd.flags = input.flags;
                                        alCmd.seq = input.seq;
                                        alCmd.message = pBlock;
                                        result = alCmd;
                                        break;
                                    case 230:
                                        int lVal = -1;
                                        // -1 marks an empty or null payload; otherwise the first
                                        // byte gives 0..255.
                                        if (data != null && data.length > 0) 
                                            lVal = data[0] & 0xFF;
                                        LightBody lb = new LightBody(2);
                                        lb.value = lVal;
                                        LightCmd lc2 = previous instanceof LightCmd 
                                                         ? (LightCmd) previous 
                                                         : new LightCmd();
                                        lc2.flags = input.flags;
                                        lc2.seq = input.seq;
                                        lc2.message = lb;
                                        result = lc2;
                                        break;
                                    case 231:
                                        int sw = -1;
                                        if (data != null && data.length > 0) 
                                            sw = data[0] & 0xFF;
                                        // The switch reply's message is an IntBody(0) holding the
                                        // first byte, or -1 when there is none, rather than a
                                        // SwitchBody.
                                        IntBody ib = new IntBody(0);
                                        ib.value = sw;
                                        SwitchCmd sc2 = previous instanceof SwitchCmd 
                                                          ? (SwitchCmd) previous 
                                                          : new SwitchCmd(new SwitchBody(0, 0));
                                        sc2.flags = input.flags;
                                        sc2.seq = input.seq;
                                        sc2.message = ib;
                                        result = sc2;
                                        break;
                                    case 232:
                                        // The metric reply carries a bare BaseMessage(2); no
                                        // payload bytes are read.
                                        BaseMessage bm = new BaseMessage(2);
                                        MetricCmd mc2 = previous instanceof MetricCmd 
                                                         ? (MetricCmd) previous 
                                                         : new MetricCmd(new MetricBody(0));
                                        mc2.flags = input.flags;
                                        mc2.seq = input.seq;
                                        mc2.message = bm;
                                        result = mc2;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8: {
                // kindCode is 1 only for a request packet (kind 1); ack is true only when subKind
                // is 1.
                int kindCode = input.kind == 1 ? 1 : 0;
                boolean ack = input.subKind == 1;
                byte[] payload = input.payload;
                boolean hasPayload = payload != null && payload.length > 0;
                // 1: raw data, 2: buffered, 3: flag command, otherwise plain command
                int typeId = hasPayload ? 1 : 0;
                // Request packets choose by ack and payload: with ack, 3 when there is a payload
                // and 2 when empty; without ack, 1 or 0. Replies take previous.kind whatever the
                // payload. For example kind 1, subKind 1 and an empty payload give 2, a BufferCmd.
                if (kindCode != 0) {
                    if (ack) typeId = hasPayload ? 3 : 2;
                } else if (previous != null) {
                    typeId = previous.kind;
                } else {
                    // A reply with no previous command cannot be classified, so the packet is
                    // logged as a hex dump and null is returned straight away.
                    BleLogger.log("RcspCmdHandler", "parseDataToCmd", " unknown data ::::::: " + ByteUtil2.toHex(HexUtil.toBytes(input)));
                    return null;
                }
                RcspCmd out;
                switch (typeId) {
                    case 1: // RawDataCmd
                        // The payload reference is stored unchanged and may be null on the reply
                        // path.
                        PayloadBuffer rawBuf = new PayloadBuffer(0, (byte)0);
                        rawBuf.header = input.header;
                        rawBuf.data = payload;
                        out = new RawDataCmd(input.opId, RawDataCmd.class.getSimpleName(), rawBuf);
                        out.flags = input.flags;
                        out.seq = input.seq;
                        break;
                    case 2: // BufferCmd
                        PayloadBuffer buf = new PayloadBuffer(0, (byte)0);
                        buf.header = input.header;
                        if (kindCode != 0) {
                            buf.data = payload;
                            out = new BufferCmd(input.opId, BufferCmd.class.getSimpleName(), buf);
                        } else {
                            // previous is known to be non-null here, because a reply without one
                            // has already returned. The reply's data is taken from previous's
                            // buffer when it has one, not from this packet's payload.
                            PayloadBuffer prevBuf = previous.buffer;
                            if (prevBuf != null) buf.data = prevBuf.getData();
                            out = new BufferCmd(input.opId, BufferCmd.class.getSimpleName(), buf);
                            BaseMessage bm = new BaseMessage(2);
                            bm.header = input.header;
                            out.message = bm;
                        }
                        out.flags = input.flags;
                        out.seq = input.seq;
                        break;
                    case 3: // FlagCmd
                        // The third constructor argument is fixed at 3; only the reply form gets a
                        // message carrying the header.
                        out = new FlagCmd(input.opId, FlagCmd.class.getSimpleName(), 3);
                        if (kindCode == 0) {
                            BaseMessage bm = new BaseMessage(2);
                            bm.header = input.header;
                            out.message = bm;
                        }
                        out.flags = input.flags;
                        out.seq = input.seq;
                        break;
                    default: // RcspCmd base
                        // Reached for typeId 0 and for any previous.kind without its own case; the
                        // command is created with kind 0.
                        out = new RcspCmd(input.opId, RcspCmd.class.getSimpleName(), 0);
                        out.flags = input.flags;
                        out.seq = input.seq;
                        break;
                }
                result = out;
                break;
            }
            case 9:
                result = null;
                // Only opId 209 is handled.
                if (input.opId == 209) {
                    byte[] payload = input.payload;
                    if (input.kind == 1) {
                        // 0x212 is the fallback used when fewer than two bytes are present;
                        // otherwise the value is ByteUtil2.toShort of the first two bytes.
                        int color = 0x212;
                        if (payload != null && payload.length >= 2) {
                            color = ByteUtil2.toShort(payload[0], payload[1]);
                        }
                        ColorConfig cc = new ColorConfig(color);
                        ColorCmd colorCmd = new ColorCmd(cc);
                        colorCmd.flags = input.flags;
                        result = colorCmd;
                    } else {
                        ColorBody body = new ColorBody(2);
                        body.value = 0x212;
                        if (payload != null && payload.length >= 2) {
                            body.value = ByteUtil2.toShort(payload[0], payload[1]);
                        }
                        // A previous ColorCmd is reused; otherwise a new one is built with the
                        // same 0x212 fallback.
                        ColorCmd colorCmd = previous instanceof ColorCmd 
                                              ? (ColorCmd) previous 
                                              : new ColorCmd(new ColorConfig(0x212));
                        colorCmd.flags = input.flags;
                        colorCmd.seq = input.seq;
                        colorCmd.message = body;
                        result = colorCmd;
                    }
                }
                break;
            default: { // DeviceDetail, Volume, Brightness
                result = null;
                byte[] payload = input.payload;
                // Only opIds 194, 195 and 196 are handled; every other opId leaves result null.
                switch (input.opId) {
                    case 194:
                        // Only the request form is parsed; a reply for opId 194 returns null.
                        if (input.kind == 1) {
                            DeviceDetailBody detail = new DeviceDetailBody(0, (byte)0);
                            // Needs at least 18 bytes; shorter payloads still return a command
                            // with the detail as constructed. Layout: bytes 0-1, 2-3 and 4-5 are
                            // three 16-bit values, 6 holds two nibbles, 7-12 the address, 13 a
                            // maximum length, 14-16 three enable/max bytes and 17 the system
                            // volume.
                            if (payload != null && payload.length >= 0x12) {
                                byte[] bytes = new byte[2];
                                System.arraycopy(payload, 0, bytes, 0, 2);
                                int vendor = ByteUtil2.toShort(bytes[0], bytes[1]);
                                System.arraycopy(payload, 2, bytes, 0, 2);
                                int product = ByteUtil2.toShort(bytes[0], bytes[1]);
                                System.arraycopy(payload, 4, bytes, 0, 2);
                                int version = ByteUtil2.toShort(bytes[0], bytes[1]);
                                byte majorMinor = payload[6];
                                // The high nibble is major and the low one minor: 0x35 gives 3 and
                                // 5, and masking keeps a negative byte such as 0x95 at 9 and 5.
                                int major = (majorMinor >> 4) & 0xF;
                                int minor = majorMinor & 0xF;
                                byte[] macBytes = new byte[6];
                                System.arraycopy(payload, 7, macBytes, 0, 6);
                                StringBuilder macStr = new StringBuilder();
                                // Each address byte becomes two hex digits looked up in
                                // HexUtil.HEX_DIGITS, in payload order, with a colon between bytes
                                // but not after the sixth, giving 17 characters.
                                for (int i = 0; i < 6; i++) {
                                    int b = macBytes[i] & 0xFF;
                                    macStr.append(HexUtil.HEX_DIGITS[b >> 4]);
                                    macStr.append(HexUtil.HEX_DIGITS[macBytes[i] & 0xF]);
                                    if (i != 5) macStr.append(":");
                                }
                                String macStrStr = macStr.toString();
                                int maxLen = payload[13] & 0xFF;
                                byte flagsA = payload[14];
                                // Bit 7 is the enable flag and bits 0-6 the maximum, so 0x8A gives
                                // enabled with max 10 and 0x0A gives disabled with max 10.
                                int en1 = (flagsA >> 7) & 1;
                                int max1 = flagsA & 0x7F;
                                byte flagsB = payload[15];
                                int en2 = (flagsB >> 7) & 1;
                                int max2 = flagsB & 0x7F;
                                byte flagsC = payload[16];
                                int en3 = (flagsC >> 7) & 1;
                                int max3 = flagsC & 0x7F;
                                byte sysByte = payload[17];
                                // The last byte is masked to an unsigned 0..255 value.
                                int sysVol = sysByte & 0xFF;

                                detail.vendorId = vendor;
                                detail.productId = product;
                                detail.version = version;
                                detail.major = major;
                                detail.minor = minor;
                                detail.address = macStrStr;
                                detail.maxLength = maxLen;
                                detail.firstEnabled = en1 == 1;
                                detail.firstMax = max1;
                                detail.secondEnabled = en2 == 1;
                                detail.secondMax = max2;
                                detail.thirdEnabled = en3 == 1;
                                detail.thirdMax = max3;
                                detail.systemVolume = sysVol;
                            }
                            DeviceDetailCmd detailCmd = new DeviceDetailCmd(194, DeviceDetailCmd.class.getSimpleName(), detail);
                            detailCmd.flags = input.flags;
                            result = detailCmd;
                        } else {
                            result = null;
                        }
                        break;
                    case 195:
                        if (input.kind == 1) {
                            int vol = 0;
                            // The volume is the first byte, unsigned, or 0 when the payload is
                            // null or empty; the SwitchBody's second argument is fixed at 2.
                            if (payload != null && payload.length > 0) vol = payload[0] & 0xFF;
                            SwitchBody sb = new SwitchBody(vol, 2);
                            VolumeCmd vc = new VolumeCmd(sb);
                            vc.flags = input.flags;
                            result = vc;
                        } else {
                            // -1 marks an empty or null payload in the reply; a present first byte
                            // gives 0..255.
                            IntBody ib = new IntBody(1);
                            ib.value = -1;
                            if (payload != null && payload.length > 0)
                                ib.value = payload[0] & 0xFF;
                            // A previous VolumeCmd is reused; otherwise a default one with volume
                            // 0 is made to carry the reply.
                            VolumeCmd vc = previous instanceof VolumeCmd 
                                              ? (VolumeCmd) previous 
                                              : new VolumeCmd(new SwitchBody(0, 2));
                            vc.flags = input.flags;
                            vc.seq = input.seq;
                            vc.message = ib;
                            result = vc;
                        }
                        break;
                    case 196:
                        if (input.kind == 1) {
                            int br = 0;
                            // The brightness is the first byte, unsigned, or 0 when absent; the
                            // SwitchBody's second argument is fixed at 1.
                            if (payload != null && payload.length > 0) br = payload[0] & 0xFF;
                            SwitchBody sb = new SwitchBody(br, 1);
                            BrightnessCmd bc = new BrightnessCmd(sb);
                            bc.flags = input.flags;
                            result = bc;
                        } else {
                            // The brightness reply carries a bare BaseMessage(2); no payload bytes
                            // are read.
                            BaseMessage bm = new BaseMessage(2);
                            BrightnessCmd bc = previous instanceof BrightnessCmd 
                                                 ? (BrightnessCmd) previous 
                                                 : new BrightnessCmd(new SwitchBody(0, 1));
                            bc.flags = input.flags;
                            bc.seq = input.seq;
                            bc.message = bm;
                            result = bc;
                        }
                        break;
                    default:
                        result = null;
                        break;
                }
                break;
            }
        }
        // Every branch except the unclassifiable kind 8 reply ends here; null tells the caller
        // that this parser did not recognise the packet.
        return result;
    }
}
