package com.belnetia.dseelabsuperapp.core.socket;

import java.nio.ByteBuffer;

/*命令工具类*/
public class CmdHelper {

	//0x05 命令固定前缀 0x35 指令字长度     0xa4 命令
	public static byte[] getCommand(byte[] cmd, int value) {
		byte[] dataCmd = new byte[6];
		dataCmd[0] = '\u0005';
		dataCmd[1] = 0x35;
		dataCmd[2] = (byte) 0xa4;
		for (int i = 3; i < cmd.length + 3; i++) {
			dataCmd[i] = cmd[i - 3];
		}
		byte valueBytes[] = shortToByteArray(value);
		if (cmd.length == 1) {
			dataCmd[4] = valueBytes[0];
			dataCmd[5] = valueBytes[1];
		} else {
			dataCmd[5] = valueBytes[1];
		}
		return dataCmd;
	}

	public static byte[] getCommand(byte cmd, int value) {
		byte[] dataCmd = new byte[6];
		dataCmd[0] = '\u0005';
		dataCmd[1] = 0x35;
		dataCmd[2] = (byte) 0xa4;
		dataCmd[3] = cmd;
		byte valueBytes[] = shortToByteArray(value);
		dataCmd[4] = valueBytes[0];
		dataCmd[5] = valueBytes[1];
		return dataCmd;
	}



	public static byte[] shortToByteArray(int i) {
		byte[] result = new byte[2];
		for (int j = 0; j < result.length; j++) {
			result[j] = (byte) (i >>> (result.length - 1 - j) * 8 & 0xFF);
		}
		return result;
	}

	public static int byte2ToUnsignedShort(byte[] two) {
		return byte2ToUnsignedShort(two, 0);
	}

	public static int byte2ToUnsignedShort(byte[] two, int offset) {
		int high = two[offset];
		high = (high << 8) & 0xFF00;
		int low = two[offset + 1];
		low &= 0xFF;
		high |= low;
		return high;
	}

	public static long bytesToLong(byte[] array) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.put(array, 0, array.length);
		buffer.flip();//need flip
		return buffer.getLong();
	}


	public static int byte4ToInt(byte[] buf, int offset) {
		return ((buf[offset] & 0xFF) << 24) |
				((buf[offset + 1] & 0xFF) << 16) |
				((buf[offset + 2] & 0xFF) << 8) |
				(buf[offset + 3] & 0xFF);
	}


	public static byte[] longToByte(long l) {
		byte[] result = new byte[8];
		result[0] = (byte) ((l >> 56) & 0xFF);
		result[1] = (byte) ((l >> 48) & 0xFF);
		result[2] = (byte) ((l >> 40) & 0xFF);
		result[3] = (byte) ((l >> 32) & 0xFF);
		result[4] = (byte) ((l >> 24) & 0xFF);
		result[5] = (byte) ((l >> 16) & 0xFF);
		result[6] = (byte) ((l >> 8) & 0xFF);
		result[7] = (byte) (l & 0xFF);
		return result;
	}

	public static int byteToUnsignedInt(byte theByte) {
		int n = 0;
		n |= theByte & 0xFF;
		return n;
	}

}
