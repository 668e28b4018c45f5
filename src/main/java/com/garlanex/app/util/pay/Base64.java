/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back. Two static
 * tables, filled once, map the 64 alphabet characters in both directions. decode first drops
 * spaces, tabs, CR and LF. It returns null for a remaining length that is not a multiple of four,
 * any character outside the alphabet, or padding whose leftover bits are not zero. encode turns
 * each 3-byte group into four characters and ends with a one- or two-byte tail padded with two or
 * one '='.
 */
package com.garlanex.app.util.pay;

/**
 * Base64 编解码
 */
public final class Base64 {
    /**
     * One group is 24 bits, which is 3 input bytes or 4 output characters.
     */
    private static final int BITS_PER_GROUP = 3 * 8;
    private static final int BYTE_BITS = 8;
    private static final int NIBBLE_SHIFT = 16;
    private static final int HALF_BYTE_BITS = 4;
    private static final int NEGATIVE_HIGH_BIT = -128;
    private static final int DECODE_TABLE_SIZE = 128;
    private static final int ENCODE_TABLE_SIZE = 64;

    private static char PAD = '=';

    private static byte[] DECODE_TABLE = new byte[DECODE_TABLE_SIZE];

    private static char[] ENCODE_TABLE = new char[ENCODE_TABLE_SIZE];

    static {
        // Every slot starts as 0xff, which is -1 as a byte, so characters left unset count as
        // outside the alphabet.
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = (byte) 0xff;
        }
        // Maps 'A'..'Z' to 0..25; the next loops map 'a'..'z' to 26..51 and '0'..'9' to 52..61.
        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private static boolean isPad(char c) {
        return c == PAD;
    }

    private static boolean isBase64Char(char c) {
        // The c < 128 test keeps non-ASCII characters from indexing past the table.
        return c < 128 && DECODE_TABLE[c] != -1;
    }

    public static String encode(byte binaryData[]) {
        if (binaryData == null) {
            return null;
        }
        // For 5 bytes: 40 bits, 40 % 24 = 16 leftover bits, 1 full triplet, 2 chunks, so 8 output
        // characters.
        int dataBits = binaryData.length * BYTE_BITS;
        if (dataBits == 0) {
            return "";
        }

        int fewerThan24bits = dataBits % BITS_PER_GROUP;
        int numberTriplets = dataBits / BITS_PER_GROUP;
        int chunks = fewerThan24bits != 0
                ? numberTriplets + 1 : numberTriplets;
        char encodedData[] = new char[chunks * 4];

        byte next, val1, val2, val3;
        int inPos = 0, outPos = 0;
        for (int i = 0; i < numberTriplets; i++) {
            next = binaryData[inPos++];
            // The low two bits of the first byte become the top of the second character.
            val1 = (byte) (next & 0x03);

            // The test checks the byte's sign bit. A signed shift copies that bit in, and the XOR
            // clears the copied bits. For 0x80: -128 >> 2 = -32, then ^ 0xc0 gives byte 0x20 = 32,
            // the correct unsigned result.
            if ((next & (byte) (~Byte.MAX_VALUE)) == 0) {
                next = (byte) (next >> 2);
            } else {
                next = (byte) ((next >> 2) ^ 0xc0);
            }
            encodedData[outPos++] = ENCODE_TABLE[next];

            next = binaryData[inPos++];
            val2 = (byte) (next & 0x0f);
            if ((next & (byte) (~Byte.MAX_VALUE)) == 0) {
                next = (byte) (next >> 4);
            } else {
                next = (byte) ((next >> 4) ^ 0xf0);
            }
            // Joins the 2 low bits of byte one with the 4 high bits of byte two into one 6-bit
            // index.
            encodedData[outPos++] = ENCODE_TABLE[next | (val1 << 4)];

            next = binaryData[inPos++];
            val3 = (byte) (next & 0x3f);
            if ((next & (byte) (~Byte.MAX_VALUE)) == 0) {
                next = (byte) (next >> 6);
            } else {
                next = (byte) ((next >> 6) ^ 0xfc);
            }
            encodedData[outPos++] = ENCODE_TABLE[next | (val2 << 2)];
            encodedData[outPos++] = ENCODE_TABLE[val3];
        }

        // One leftover byte gives two characters plus "==". For 'M' (0x4D), the top six bits
        // 010011 = 19 give 'T', and the low bits 01 << 4 = 16 give 'Q', so the output is "TQ==".
        if (fewerThan24bits == BYTE_BITS) {
            next = binaryData[inPos];
            val1 = (byte) (next & 0x03);
            if ((next & (byte) (~Byte.MAX_VALUE)) == 0) {
                next = (byte) (next >> 2);
            } else {
                next = (byte) ((next >> 2) ^ 0xc0);
            }
            encodedData[outPos++] = ENCODE_TABLE[next];
            encodedData[outPos++] = ENCODE_TABLE[val1 << 4];
            encodedData[outPos++] = PAD;
            encodedData[outPos++] = PAD;
        } else if (fewerThan24bits == 2 * BYTE_BITS) {
            next = binaryData[inPos++];
            val1 = (byte) (next & 0x03);
            if ((next & (byte) (~Byte.MAX_VALUE)) == 0) {
                next = (byte) (next >> 2);
            } else {
                next = (byte) ((next >> 2) ^ 0xc0);
            }
            encodedData[outPos++] = ENCODE_TABLE[next];

            next = binaryData[inPos++];
            val2 = (byte) (next & 0x0f);
            if ((next & (byte) (~Byte.MAX_VALUE)) == 0) {
                next = (byte) (next >> 4);
            } else {
                next = (byte) ((next >> 4) ^ 0xf0);
            }
            encodedData[outPos++] = ENCODE_TABLE[next | (val1 << 4)];
            encodedData[outPos++] = ENCODE_TABLE[val2 << 2];
            encodedData[outPos++] = PAD;
        }

        return new String(encodedData);
    }

    public static byte[] decode(String encoded) {

        if (encoded == null) {
            return null;
        }

        char[] base64Data = encoded.toCharArray();
        // len counts only non-whitespace characters, which were moved to the front of the array;
        // anything past len is ignored.
        int len = compactWhitespace(base64Data);

        if (len % 4 != 0) {
            return null;
        }

        int numberQuadruple = len / 4;

        // Empty or all-whitespace input decodes to an empty array, not null.
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        // Sized for full quadruples; when the last quadruple is padded, the result is copied into
        // a shorter array.
        byte decodedData[] = new byte[numberQuadruple * 3];
        char b1, b2, b3, b4;

        int encodedIndex = 0, dataIndex = 0;
        // Every quadruple except the last must be four alphabet characters, so '=' is accepted
        // only at the end.
        for (int i = 0; i < numberQuadruple - 1; i++) {
            if (!isBase64Char(b1 = base64Data[encodedIndex++])
                    || !isBase64Char(b2 = base64Data[encodedIndex++])
                    || !isBase64Char(b3 = base64Data[encodedIndex++])
                    || !isBase64Char(b4 = base64Data[encodedIndex++])) {
                return null;
            }
            byte d1 = DECODE_TABLE[b1];
            byte d2 = DECODE_TABLE[b2];
            byte d3 = DECODE_TABLE[b3];
            byte d4 = DECODE_TABLE[b4];
            decodedData[dataIndex++] = (byte) ((d1 << 2) | (d2 >> 4));
            decodedData[dataIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));
            decodedData[dataIndex++] = (byte) ((d3 << 6) | d4);
        }

        // The last quadruple is read apart because its third and fourth characters may be padding.
        if (!isBase64Char(b1 = base64Data[encodedIndex++])
                || !isBase64Char(b2 = base64Data[encodedIndex++])) {
            return null;
        }

        byte d1 = DECODE_TABLE[b1];
        byte d2 = DECODE_TABLE[b2];

        b3 = base64Data[encodedIndex++];
        b4 = base64Data[encodedIndex++];
        if (!isBase64Char(b3) || !isBase64Char(b4)) {

            if (isPad(b3) && isPad(b4)) {
                // With "xx==" only 8 bits carry data, so d2's low four bits must be zero. "TQ=="
                // passes (16 = 010000), while "TR==" (17) returns null.
                if ((d2 & 0xf) != 0)
                    return null;

                byte[] tmp = new byte[dataIndex + 1];
                System.arraycopy(decodedData, 0, tmp, 0, dataIndex);
                tmp[dataIndex] = (byte) (d1 << 2 | d2 >> 4);
                return tmp;
            } else if (isBase64Char(b3) && isPad(b4)) {
                byte d3 = DECODE_TABLE[b3];
                // With "xxx=" only 16 bits carry data, so d3's low two bits must be zero.
                if ((d3 & 0x03) != 0) {
                    return null;
                }

                byte[] tmp = new byte[dataIndex + 2];
                System.arraycopy(decodedData, 0, tmp, 0, dataIndex);
                tmp[dataIndex++] = (byte) (d1 << 2 | d2 >> 4);
                tmp[dataIndex] = (byte) (((d2 & 0xf) << 4) | (d3 >> 2 & 0xf));
                return tmp;
            } else {
                // Any other mix, such as '=' followed by an alphabet character or a stray symbol,
                // returns null.
                return null;
            }
        } else {
            byte d3 = DECODE_TABLE[b3];
            byte d4 = DECODE_TABLE[b4];

            decodedData[dataIndex++] = (byte) (d1 << 2 | d2 >> 4);
            decodedData[dataIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));
            decodedData[dataIndex++] = (byte) (d3 << 6 | d4);
        }

        return decodedData;
    }

    /**
     * Compacts the array in place and returns the new length, or 0 for a null array.
     */
    private static int compactWhitespace(char[] data) {
        if (data != null) {
            int pos = 0;

            for (int index = 0, len = data.length; index < len; index++) {
                if (!isWhitespace(data[index])) {
                    data[pos++] = data[index];
                }
            }
            return pos;
        }
        return 0;
    }
}
