package com.bramerio.nfc;

/**
 * Mifare/Ntag21x标签扇区
 */
public class MifareSector {
	/**
	 * 每个扇区block数量
	 */
	public static final int BLOCKCOUNT = 4;

	/**
	 * 扇区所有block
	 */
	public MifareBlock[] blocks = new MifareBlock[BLOCKCOUNT];
	/**
	 * 扇区索引
	 */
	public int sectorIndex;

	/**
	 * 扇区是否有权限
	 */
	public boolean authorized;
	/**
	 * A密钥
	 */
	public MifareKey keyA;
	/**
	 * B密钥
	 */
	public MifareKey keyB;
}
