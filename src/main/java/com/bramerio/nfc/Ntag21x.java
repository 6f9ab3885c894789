package com.bramerio.nfc;

import android.nfc.tech.NfcA;

import java.io.IOException;
import java.util.Arrays;

/**
 * Nfc操作Ntag21x标签类
 */
public class Ntag21x {
	/**
	 * 获取版本命令
	 */
	static final byte CMD_GET_VERSION = 0x60;
	/**
	 * 快速读命令
	 */
	static final byte CMD_FAST_READ = 0x3A;
	/**
	 * 读命令
	 */
	static final byte CMD_READ = 0x30;
	/**
	 * 写命令
	 */
	static final byte CMD_WRITE = (byte) 0xA2;

	/**
	 * 兼容写命令
	 */
	static final byte CMD_COMPATIBILITY_WRITE = (byte) 0xA0;

	/**
	 * 读计数
	 */
	static final byte CMD_READ_CNT = 0x39;
	/**
	 * 读签名
	 */
	static final byte CMD_READ_SIG = 0x3C;
	/**
	 * 密码验证
	 */
	static final byte CMD_PWD_AUTH = 0x1B;
	/**
	 * version 213
	 */
	public static final byte[] NTAG213_VERSION = new byte[] { 0x00, 0x04, 0x04,
			0x02, 0x01, 0x00, 0x0F, 0x03 };
	/**
	 * version 215
	 */
	public static final byte[] NTAG215_VERSION = new byte[] { 0x00, 0x04, 0x04,
			0x02, 0x01, 0x00, 0x11, 0x03 };
	/**
	 * version 216
	 */
	public static final byte[] NTAG216_VERSION = new byte[] { 0x00, 0x04, 0x04,
			0x02, 0x01, 0x00, 0x13, 0x03 };
	/**
	 * 指定标签默认密码
	 */
	public static final byte[] NTAG21x_DEFAULT_KEY = new byte[] { 
		(byte)0xff,
		(byte)0xff, 
		(byte)0xff,
		(byte)0xff 
	};
	/**
	 * 指定标签默认返回验证数据
	 */
	static final byte[] NTAG21x_DEFAULT_PACK = new byte[] { 0x00, 0x00 };

	/**
	 * 获取版本信息
	 * 
	 * @param nfcaTag
	 * @return 标签返回的版本数据
	 * @throws IOException
	 */
	public byte[] getVersion(NfcA nfcaTag) throws IOException {
		// Connects only when needed, so callers may pass an open or closed NfcA; every method here
		// does the same.
		if (!nfcaTag.isConnected()) {
			nfcaTag.connect();
		}
		byte[] cmd = new byte[] { CMD_GET_VERSION };
		return nfcaTag.transceive(cmd);
	}

	/**
	 * 读数据
	 * 
	 * @param nfcaTag
	 * @param nPageIndex
	 *            page索引
	 * @throws IOException
	 */
	public byte[] readPage(NfcA nfcaTag, int nPageIndex) throws IOException {
		if (!nfcaTag.isConnected()) {
			nfcaTag.connect();
		}
		// The page index is cut to one byte, and the tag's reply is returned without any length
		// check.
		byte[] cmd = new byte[] { CMD_READ, (byte) nPageIndex };
		return nfcaTag.transceive(cmd);
	}

	/**
	 * 读任意页
	 * 
	 * @param nfcaTag
	 * @param strPageIndex
	 *            起始页
	 * @param endPageIndex
	 *            结束页
	 * 
	 * @return strPageIndex, EndPageIndex范围内的page的数据
	 * @throws IOException
	 */
	public byte[] fastReadPage(NfcA nfcaTag, int strPageIndex, int endPageIndex)
			throws IOException {
		if (!nfcaTag.isConnected()) {
			nfcaTag.connect();
		}
		// Start and end page travel in one frame, each cut to one byte.
		byte[] cmd = new byte[] { CMD_FAST_READ, (byte) strPageIndex,
				(byte) endPageIndex };
		return nfcaTag.transceive(cmd);
	}

	/**
	 * 写page数据
	 * 
	 * @param nfcaTag
	 * @param nPageIndex
	 *            page索引
	 * @param nBuff
	 *            数据
	 * @throws IOException
	 */

	public byte[] writePage(NfcA nfcaTag, int nPageIndex, byte[] nBuff)
			throws IOException {
		if (!nfcaTag.isConnected()) {
			nfcaTag.connect();
		}

		byte[] cmd = new byte[] { CMD_WRITE, (byte) nPageIndex };
		// Frame is command, page, then exactly four data bytes; nBuff must hold at least four and
		// any extra are not sent.
		byte[] cmdBuff = new byte[2 + 4];
		System.arraycopy(cmd, 0, cmdBuff, 0, 2);
		System.arraycopy(nBuff, 0, cmdBuff, 2, 4);

		return nfcaTag.transceive(cmdBuff);
	}

	/**
	 * 认证
	 * 
	 * @param nfcaTag
	 * @param nPassword
	 *            密码
	 * @return 验证成功or失败
	 * @throws IOException
	 */
	public boolean authenticateWithKey(NfcA nfcaTag, byte[] nPassword)
			throws IOException {
		if (!nfcaTag.isConnected()) {
			nfcaTag.connect();
		}
		byte[] cmd = new byte[5];

		// A page-0 read comes before the password command here but not in the other overload; its
		// data is unused.
		readPage(nfcaTag, 0);
		cmd[0] = CMD_PWD_AUTH;
		System.arraycopy(nPassword, 0, cmd, 1, 4);
		byte[] authcode;
		try {
			authcode = nfcaTag.transceive(cmd);
		} catch (IOException e) {
			return false;
		}
		// Succeeds only when the reply equals NTAG21x_DEFAULT_PACK byte for byte.
		return Arrays.equals(authcode, NTAG21x_DEFAULT_PACK);
	}

	/**
	 * 验证密码
	 * 
	 * @param nfcaTag
	 *            标签
	 * @param nPassword
	 *            密码
	 * @param nPack
	 *            期望的验证返回数据
	 * @throws IOException
	 */
	public boolean authenticateWithKey(NfcA nfcaTag, byte[] nPassword,
			byte[] nPack) throws IOException {
		if (!nfcaTag.isConnected()) {
			nfcaTag.connect();
		}
		byte[] cmd = new byte[5];
		cmd[0] = CMD_PWD_AUTH;
		System.arraycopy(nPassword, 0, cmd, 1, 4);
		byte[] authcode;
		try {
			authcode = nfcaTag.transceive(cmd);
		} catch (IOException e) {
			return false;
		}
		// The reply must match the caller's nPack exactly.
		return Arrays.equals(authcode, nPack);
	}
}
