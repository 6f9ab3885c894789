/*
 * Converts between raw bytes and hexadecimal text: getHexString renders bytes as uppercase hex
 * digits and getStringHex2Byte parses ASCII hex digits back into bytes, two characters per byte.
 */
package com.bramerio.nfc;

public class Converter {
	/**
	 * 16进制char数组
	 */
	private static final byte[] HEX_CHAR_TABLE = { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * hex2字符串
	 * @param inputBytes
	 * @param length
	 */
	public static String getHexString(byte[] inputBytes, int length) {
		// Two characters per byte; stops after length bytes, and if inputBytes is shorter the
		// unfilled slots stay zero. Example: 0x3A gives v=58, 58>>>4=3 -> '3', 58&0xF=10 -> 'A'.
		byte[] hex = new byte[2 * length];
		int index = 0;
		int pos = 0;
		for (byte inputByte : inputBytes) {
			if (pos >= length) {
				break;
			}
			pos++;
			int v = inputByte & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}
		return new String(hex);
	}
	
	 public static byte[] getStringHex2Byte(byte[] inputBytes, int length) {
		// Rounds up so an odd length keeps its last digit: "ABC" with length 3 gives {0xAB, 0xC0},
		// the lone C staying in the high half; a non-hex character counts as 0.
		byte[] nbytes = new byte[(length +1) / 2];
		int index = 0;
		int pos= 0;
		while(true) {
			if (inputBytes[pos] >= 'a' && inputBytes[pos] <= 'f') {
				nbytes[index] = (byte) (inputBytes[pos] - 'a' + 10);
			} else if (inputBytes[pos] >= 'A' && inputBytes[pos] <= 'F') {
				nbytes[index] = (byte) (inputBytes[pos] - 'A' + 10);
			} else if (inputBytes[pos] >= '0' && inputBytes[pos] <= '9') {
				nbytes[index] = (byte) (inputBytes[pos] - '0');
			} else {
				nbytes[index] = 0;
			}
			nbytes[index] *= 16;
			pos++;
			
			if (pos >= length) {
				break;
			}
			
			if (inputBytes[pos] >= 'a' && inputBytes[pos] <= 'f') {
				nbytes[index] += (byte) (inputBytes[pos] - 'a' + 10);
			} else if (inputBytes[pos] >= 'A' && inputBytes[pos] <= 'F') {
				nbytes[index] += (byte) (inputBytes[pos] - 'A' + 10);
			} else if (inputBytes[pos] >= '0' && inputBytes[pos] <= '9') {
				nbytes[index] += (byte) (inputBytes[pos] - '0');
			} 
			pos++;
			index++;
			if (pos >= length) {
				break;
			}
		}
		
		
		return nbytes;
	}
}
