/*
 * Static helpers that turn a raw scan record of length-prefixed records into a RECOBeacon, convert
 * RSSI between dBm and milliwatts, and post Messages to a Messenger. parseBeacon walks the records
 * and sends each one to a check by its type byte: checkUuid, checkHeader or decodePayload. A
 * record that fails its check rejects the whole scan. beaconUuid is set once in the static block
 * and read by checkUuid. payloadBuffer is allocated by parseBeacon just before decodePayload fills
 * it, so decodePayload depends on that allocation.
 */
package com.vellatra.recosdk;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.nio.charset.Charset;
import java.util.UUID;

final public class BeaconParser {
    /**
     * checkUuid compares against this value as 32 upper-case hex digits with the dashes removed.
     */
    private static UUID beaconUuid;
    /**
     * Reallocated by parseBeacon for each type-22 record, sized to the record's data minus its two
     * header bytes, then filled by decodePayload; being static, it is shared by every call.
     */
    private static byte[] payloadBuffer;

    static {
        beaconUuid = UUID.fromString("28F67260-1000-48B3-ADE7-6CDA36C999D5");
    }

    /**
     * Computes 10^(rssi/10), so -60 dBm gives 1.0E-6; RssiSmoother averages readings in this
     * linear scale.
     */
    protected static double dbmToMilliwatt(int rssi) {
        return Math.pow(10.0D, (double) rssi / 10.0D);
    }

    /**
     * Inverse of dbmToMilliwatt, rounded to the nearest whole dBm: log10(1.0E-6) is -6, times 10
     * gives -60.
     */
    protected static int milliwattToDbm(double rssi) {
        return Long.valueOf(Math.round(Math.log10(rssi) * 10.0D)).intValue();
    }

    /**
     * Returns null when a record is malformed or fails its check, and, if isMatchPolicy is true,
     * also when no type 6, 7 or 22 record matched. Otherwise it returns a beacon built from the
     * last accepted type-255 record, or from the start values if there was none.
     */
    protected static RECOBeacon parseBeacon(byte[] scanRecord, boolean isMatchPolicy) {
        // At the top of each loop pass, offset points at a record's length byte.
        int offset = 0;
        int length;
        int state = 0;
        String uuid = "";
        // Integer.MIN_VALUE marks major, minor and power as not found; they keep it when no
        // type-255 record is read.
        int major = -2147483648;
        int minor = -2147483648;
        int power = -2147483648;
        // Each record is a length byte counting the type byte plus the data, then the type byte,
        // then the data.
        while (offset < scanRecord.length) {
            // A zero length byte ends the scan, so trailing zero padding is ignored.
            if (scanRecord[offset] == 0) break;
            // length is the data size without the type byte; a length byte above 127 reads as a
            // negative Java byte, gives a negative length and is rejected on the next line.
            length = scanRecord[offset] - 1;
            offset++;
            if (length < 0 || offset >= scanRecord.length) return null;
            // The mask reads the type byte as unsigned 0 to 255.
            switch (scanRecord[offset] & 255) {
                case 255:
                    // Moves offset to the first data byte, so this branch advances by length
                    // alone, while the other branches, still at the type byte, advance by length +
                    // 1.
                    offset++;
                    // Needs 25 data bytes inside the array: 4 fixed prefix bytes, 16 UUID bytes, 2
                    // major bytes, 2 minor bytes and 1 power byte.
                    if (length >= 25
                            && offset + length <= scanRecord.length
                            && (0xFF & scanRecord[offset]) == 76
                            && (0xFF & scanRecord[offset + 1]) == 0
                            && (0xFF & scanRecord[offset + 2]) == 2
                            && (0xFF & scanRecord[offset + 3]) == 21) {
                        // Bytes offset+4 through offset+19 give 32 upper-case hex digits with no
                        // dashes; %02X still writes two digits for a negative byte.
                        for (int p = offset + 4; p <= offset + 4 + 15; p++) {
                            uuid = uuid + String.format("%02X", new Object[]{scanRecord[p]});
                        }
                        // Big-endian unsigned 16-bit value from 0 to 65535: bytes 0x01 0x02 give 1
                        // * 256 + 2 = 258. minor is read the same way from the next two bytes.
                        major = (0xFF & scanRecord[(offset + 4 + 15 + 1)]) * 256 + (0xFF & scanRecord[(offset + 4 + 15 + 2)]);
                        minor = (0xFF & scanRecord[(offset + 4 + 15 + 3)]) * 256 + (0xFF & scanRecord[(offset + 4 + 15 + 4)]);
                        // Kept signed, so byte 0xC5 becomes -59.
                        power = scanRecord[(offset + 4 + 15 + 5)];
                        offset += length;
                    } else {
                        return null;
                    }
                    break;
                case 0x6:
                case 7:
                    // checkUuid covers every data byte, offset+1 through offset+length, so it
                    // matches only when the record carries exactly 16 bytes.
                    if (checkUuid(scanRecord, offset + 1, length - 1)) {
                        offset += length + 1;
                        // state 1 records that a UUID-list or service-data record matched, which
                        // is what isMatchPolicy requires.
                        state = 1;
                    } else {
                        return null;
                    }
                    break;
                case 22:
                    // The data must hold the two header bytes checked by checkHeader plus at least
                    // two more, because decodePayload rejects fewer than two. It must also end
                    // strictly inside the array.
                    if (length >= 4 && offset + length < scanRecord.length
                            && checkHeader(scanRecord, offset + 1, 2)) {
                        // The payload is the data after the two header bytes: for length 10 the
                        // buffer holds 8 bytes, read from offset+3.
                        payloadBuffer = new byte[length - 2];
                        if (decodePayload(scanRecord, offset + 3, payloadBuffer.length)) {
                            offset += length + 1;
                            state = 1;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    break;
                default:
                    // Records of any other type are skipped whole, moving past the type byte and
                    // its data.
                    offset += length + 1;
                    break;
            }
        }
        // Without isMatchPolicy, a beacon is returned even when nothing matched, possibly with an
        // empty uuid and the MIN_VALUE fields.
        return state == 0 && isMatchPolicy ? null : new RECOBeacon(uuid, major, minor, power);
    }

    /**
     * Does nothing when messenger is null; replyTo is set only when outMessenger is given.
     */
    protected static void sendMessage(Messenger messenger, Messenger outMessenger, int messageType, Object obj) {
        if (messenger == null) return;
        // Message.obtain takes a pooled Message with what set to messageType and no target
        // Handler.
        Message msg = Message.obtain(null, messageType);
        msg.obj = obj;
        if (outMessenger != null) msg.replyTo = outMessenger;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false if the range runs past the array; endIndex must lie strictly inside it. Builds
     * the hex string from endIndex down to startIndex, so the bytes are read in reverse order. A
     * match therefore needs the record to hold beaconUuid's bytes last-to-first.
     */
    private static boolean checkUuid(byte[] data, int startIndex, int length) {
        StringBuilder builder = new StringBuilder();
        String uuidString = "";
        int endIndex = startIndex + length;
        if (startIndex < 0 || endIndex >= data.length) {
            return false;
        }

        for (int i = endIndex; i >= startIndex; i--) {
            builder.append(String.format("%02X", data[i]));
        }
        builder.setLength(builder.length());
        // Dashes are removed and both sides are upper-cased, so two 32-digit hex strings are
        // compared.
        uuidString = beaconUuid.toString().replaceAll("-", "").toUpperCase();
        if (builder.toString().toUpperCase().equals(uuidString)) {
            return true;
        }
        return false;
    }

    /**
     * Compares length bytes from startIndex, read unsigned, with the leading characters of "RE".
     * length must not exceed 2, or charAt throws.
     */
    private static boolean checkHeader(byte[] data, int startIndex, int length) {
        if (startIndex < 0 || startIndex + length > data.length) {
            return false;
        }
        for (int i=0; i < length; i++) {
            if ((data[startIndex+i] & 255) != "RE".charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies length bytes into payloadBuffer. The first two stay unchanged; from index 2 each byte
     * is XORed with the byte of "BK" at i mod 2, so index 2 uses the first key byte and index 3
     * the second. It then accepts only when the two unchanged bytes equal "CO". It fails first if
     * length is below 2, the range lies outside data, or the buffer is null or too short.
     */
    private static boolean decodePayload(byte[] data, int startIndex, int length) {
        byte[] keyByte = ("BK").getBytes(Charset.forName("UTF-8"));
        if (length < 2 || startIndex < 0 || startIndex + length > data.length
                || payloadBuffer == null || payloadBuffer.length < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (i < 2) {
                payloadBuffer[i] = data[startIndex + i];
            } else {
                payloadBuffer[i] = (byte) (data[startIndex + i] ^ keyByte[i % keyByte.length]);
            }
        }
        for (int i = 0; i < 2; i++) {
            if ((payloadBuffer[i] & 255) != "CO".charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
