/*
 * Drives Android NFC foreground dispatch and stores or reads a 14-byte ID on MIFARE Classic or
 * NTAG21x tags. The constructor fills static dispatch settings, enable and disable switch dispatch
 * for an activity, and a dispatched intent goes either to resolveIntent to read the ID or to
 * writeTagIdInfo to write tagIdBuf first. Both yield the ID as 28 uppercase hex characters and
 * report to the optional handler with the RESULT_ and STATUS_ codes.
 */
package com.bramerio.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Handler;

import java.io.IOException;
import java.util.Arrays;

public class nfcProduct {
	public static final int NFC_NO_DEVICE = -2;
	public static final int NFC_OPEN_FAILED = -1;
	public static final int NFC_OPEN_SUCCESS = 0;
	public static final int RESULT_NFC_ERROR = 3;
	public static final int RESULT_COMPLETE = 0;
	public static final int RESULT_NFC_READ_ERROR = 4;
	public static final int RESULT_CONNECT_ERROR = 1;
	public static final int STATUS_READ_CARD = 5;
	public static final int STATUS_AUTH = 6;
	
	public byte[] getCardUID() {
		return cardUID;
	}
	private byte[] cardUID = null;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private Handler handler;

	/**
	 * Static, so every instance shares the adapter and dispatch settings and each new construction
	 * replaces them.
	 */
	private static NfcAdapter mAdapter;

	/**
	 * Used as key A and key B for sector 1 and, in its first four bytes, as the NTAG21x password.
	 */
	private final static byte[] NFC_KEY = new byte[] { 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };

	private static PendingIntent mPendingIntent;

	private static IntentFilter[] mFilters;

	private static String[][] mTechLists;
	private String tagIdString;
	private ThreadHttpGet httpGet;
	private Thread curThread;

	public String getProductInfoString() {
		// No fetch has been started while httpGet is unset, so there is no answer yet.
		return httpGet == null ? null : httpGet.getResultString();
	}

	public void setTagIdString(String tagIdString) {
		this.tagIdString = tagIdString;
	}

	public void setTagIdBuf(byte[] tagIdBuf) {
		this.tagIdBuf = tagIdBuf;
	}

	public String getTagIdString() {
		return tagIdString;
	}

	private byte[] tagIdBuf;

	public nfcProduct(Activity ac) {
		super();
		mAdapter = NfcAdapter.getDefaultAdapter(ac);

		mPendingIntent = PendingIntent.getActivity(ac, 0, new Intent(ac, ac
				.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter ndef = new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { ndef, };

		// Each inner array is one alternative, so a tag exposing either MifareClassic or NfcA is
		// dispatched.
		mTechLists = new String[][] {
				new String[] { MifareClassic.class.getName() },
				new String[] { NfcA.class.getName() } };

	}

	public void Authenticate(Intent intent) {

   }
	
	
	
	
	/**
	 * Requires setTagIdBuf beforehand; only a 14-byte buffer is written, otherwise the stored ID
	 * is just read back. Returns null for other actions, no adapter, unsupported tags, failed
	 * authentication or I/O errors.
	 */
	public String writeTagIdInfo(Intent intent) {
		String str = null;
		if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			return null;
		}
		

		if (mAdapter == null) {
		
			return null;
		}

		boolean bmifareclassic = false;
		boolean bnfca = false;
		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		
		cardUID = tagFromIntent.getId();
		
		
		// A MIFARE Classic tag also lists NfcA, so the NfcA branch runs only when MifareClassic is
		// absent.
		for (String tech : tagFromIntent.getTechList()) {
			if (tech.equals("android.nfc.tech.NfcA")) {
				bnfca = true;
			}
			if (tech.equals("android.nfc.tech.MifareClassic")) {
				bmifareclassic = true;
			}
		}
		if (bmifareclassic) {
			MifareClassic mInfo = MifareClassic.get(tagFromIntent);
			// 认证并修改秘钥和授权
			try {
				// Sector 1 holds blocks 4 to 7: block 5 receives the ID and block 7 is the sector
				// trailer. A blank tag opens with the default key, an already keyed one with
				// NFC_KEY.
				mInfo.connect();
				// 新标签烧密码
				if ((mInfo.authenticateSectorWithKeyA(1,
						MifareClassic.KEY_DEFAULT)
						|| mInfo.authenticateSectorWithKeyA(1, NFC_KEY))
						&& tagIdBuf.length == 14) {

					// The 14 ID bytes are followed by two zero bytes to fill the 16-byte block.
					byte[] val = new byte[16];
					for (int i = 0; i < val.length; i++) {
						val[i] = 0;
					}

					for (int i = 0; i < tagIdBuf.length; i++) {
						val[i] = tagIdBuf[i];
					}
					mInfo.writeBlock(5, val);
					// In the trailer, bytes 0-5 are key A, 6-8 the access bits and 10-15 key B;
					// the next lines clear the bits under mask 0x99 in bytes 6-8 and set them to
					// 0x99, 0x01 and 0x80, keeping the other bits.
					val = mInfo.readBlock(7);
					// 修改控制位
					val[6] = (byte) ((val[6] & ~0x99) | 0x99);
					val[7] = (byte) ((val[7] & ~0x99) | 0x01);
					val[8] = (byte) ((val[8] & ~0x99) | 0x80);
					// Both keys become NFC_KEY, which is why the read-back below authenticates
					// with it.
					System.arraycopy(NFC_KEY, 0, val, 0, 6);
					System.arraycopy(NFC_KEY, 0, val, 10, 6);
					mInfo.writeBlock(7, val);
				} 

				// Runs whether or not the write happened, so an already keyed tag returns its
				// existing ID.
				if (mInfo.authenticateSectorWithKeyA(1, NFC_KEY)) {
					byte[] val = mInfo.readBlock(5);
					str = Converter.getHexString(val, val.length);
					// The 16-byte block gives 32 hex characters; the first 28 cover the 14 ID
					// bytes.
					str = str.substring(0, 28);
					return str;
				}

			} catch (IOException e) {
				if (handler != null) {
					handler.sendEmptyMessage(RESULT_NFC_READ_ERROR);
				}

			}

		}

		if (bnfca && !bmifareclassic) {
			NfcA mInfo = NfcA.get(tagFromIntent);
			Ntag21x ntag = new Ntag21x();
			try {
				mInfo.connect();
				// The ID occupies pages 16 to 19, four bytes per page.
				int block = 16;
				boolean bauth = ntag
						.authenticateWithKey(mInfo, Ntag21x.NTAG21x_DEFAULT_KEY);
				if (!bauth) {
					// The connection is reopened so the second password attempt starts on a fresh
					// session.
					mInfo.close();
					mInfo.connect();
					bauth = ntag.authenticateWithKey(mInfo, NFC_KEY);
				}
				if (bauth) {
					byte[] version = ntag.getVersion(mInfo);
					// 配置页起始位置
					int block_count = 226;
					if (Arrays.equals(Ntag21x.NTAG213_VERSION, version)) {
						block_count = 40;
					} else if (Arrays.equals(Ntag21x.NTAG215_VERSION, version)) {
						block_count = 130;
					} else if (Arrays.equals(Ntag21x.NTAG216_VERSION, version)) {
						block_count = 226;
					} else {
						return null;
					}
					if (tagIdBuf.length == 14) {
						byte[] val = new byte[16];
						for (int i = 0; i < val.length; i++) {
							val[i] = 0;
						}

						for (int i = 0; i < tagIdBuf.length; i++) {
							val[i] = tagIdBuf[i];
						}
						int data = 0;
						for (int page = block; page < 20; page++) {
							byte[] writeBuff = new byte[4];
							System.arraycopy(val, data, writeBuff, 0, 4);
							ntag.writePage(mInfo, page, writeBuff);
							data += 4;
						}
						// READ returns four pages (16 bytes), so bytes 0-3 are the AUTH0 page and
						// bytes 4-7 the ACCESS page.
						byte[] readbuff = ntag.readPage(mInfo,
								block_count + 1);
						byte[] writeBuff = new byte[4];
						System.arraycopy(readbuff, 0, writeBuff, 0, 4);
						// AUTH0 = 16 makes password protection start at the first ID page.
						writeBuff[3] = (byte) 16;
						ntag.writePage(mInfo, block_count + 1, writeBuff); // 设置AUTH0
						System.arraycopy(readbuff, 4, writeBuff, 0, 4);
						// Setting PROT (bit 7) makes reads, not only writes, require the password.
						writeBuff[0] = (byte) (writeBuff[0] | (0x80)); // 设置PROT位
						ntag.writePage(mInfo, block_count + 2, writeBuff); // 设置ACCESS页
						System.arraycopy(NFC_KEY, 0, writeBuff, 0, 4); // 密码
						ntag.writePage(mInfo, block_count + 3, writeBuff); // 设置密码页
					}

					// Authenticates with the new password; the read returns pages 16 to 19, the
					// whole 16-byte ID block.
					if (ntag.authenticateWithKey(mInfo, NFC_KEY)) {
						byte[] readbuff = ntag.readPage(mInfo, block);
						str = Converter.getHexString(readbuff, readbuff.length);
						str = str.substring(0, 28);

						return str;
					}
				}
			} catch (IOException e) {
				if (handler != null) {
					handler.sendEmptyMessage(RESULT_NFC_READ_ERROR);
				}

			}

		}
		return null;
	

	}

	public boolean cancle() {
		if (curThread != null) {
			curThread.interrupt();
			return true;
		} else {
			return false;
		}

	}

	public int enable(Activity ac) {
		if (mAdapter == null) {
			return NFC_NO_DEVICE;
		}

		if (!mAdapter.isEnabled()) {
			return NFC_OPEN_FAILED;
		}

		else {
			mAdapter.enableForegroundDispatch(ac, mPendingIntent, mFilters,
					mTechLists);
			return NFC_OPEN_SUCCESS;
		}

	}

	public boolean disable(Activity ac) {

		if (mAdapter == null) {
			return false;
		} else {
			mAdapter.disableForegroundDispatch(ac);
			return true;

		}
	}

	/**
	 * Read-only counterpart of writeTagIdInfo: tries only NFC_KEY, stores the ID in tagIdString
	 * and sends STATUS_READ_CARD first, then RESULT_COMPLETE with true or RESULT_NFC_READ_ERROR
	 * with false.
	 */
	public boolean resolveIntent(Intent intent) {
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

			if (handler != null) {
				handler.sendEmptyMessage(STATUS_READ_CARD);
			}
			boolean bmifareclassic = false;
			boolean bnfca = false;
			Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			cardUID = tagFromIntent.getId();
			String[] techList = tagFromIntent.getTechList();
			for (String tech : techList) {
				if (tech.equals("android.nfc.tech.NfcA")) {
					bnfca = true;
				}
				if (tech.equals("android.nfc.tech.MifareClassic")) {
					bmifareclassic = true;
				}
			}
			if (bmifareclassic) {
				MifareClassic mInfo = MifareClassic.get(tagFromIntent);
				try {
					mInfo.connect();
					if (mInfo.authenticateSectorWithKeyA(1, NFC_KEY)) {
						byte[] val = mInfo.readBlock(5);
						tagIdString = Converter.getHexString(val, val.length);

						tagIdString = tagIdString.substring(0, 28);

						if (handler != null) {
							handler.sendEmptyMessage(RESULT_COMPLETE);
						}
						return true;
					}

				} catch (IOException e) {
					// An I/O failure is reported here and again before the final return.
					if (handler != null) {
						handler.sendEmptyMessage(RESULT_NFC_READ_ERROR);
					}
				}
			}

			if (bnfca && !bmifareclassic) {
				NfcA mInfo = NfcA.get(tagFromIntent);
				Ntag21x ntag = new Ntag21x();
				try {
					int block = 16;
					mInfo.connect();

					boolean bauth = ntag.authenticateWithKey(mInfo, NFC_KEY);

					if (bauth) {
						byte[] version = ntag.getVersion(mInfo);
						if (Arrays.equals(Ntag21x.NTAG213_VERSION, version)) {
						} else if (Arrays.equals(Ntag21x.NTAG215_VERSION,
								version)) {
						} else if (Arrays.equals(Ntag21x.NTAG216_VERSION,
								version)) {
						} else {
							return false;
						}
						byte[] readbuff = ntag.readPage(mInfo, block);
						tagIdString = Converter.getHexString(readbuff,
								readbuff.length);
						tagIdString = tagIdString.substring(0, 28);

						if (handler != null) {
							handler.sendEmptyMessage(RESULT_COMPLETE);
						}
						return true;

					}

				} catch (IOException e) {
					if (handler != null) {
						handler.sendEmptyMessage(RESULT_NFC_READ_ERROR);
					}

				}

			}

		}
		// Reached for other actions, unsupported tags, failed authentication or I/O errors; an
		// unknown NTAG version returns earlier without this message.
		if (handler != null) {
			handler.sendEmptyMessage(RESULT_NFC_READ_ERROR);
		}
		return false;
	}

}
