// Stand-in for an NFC tag (a device, not rebuilt): an NTAG213 or a MIFARE Classic 1K that answers
// the NfcA and MIFARE commands from its own memory, handed to Android's Tag as its tag service.
// GET_VERSION, READ, WRITE and PWD_AUTH (NTAG; AUTH0 guards writes), and authenticate with key A,
// read and write block (MIFARE, key A from each sector's trailer).
package stubs.nfc;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class StandInTag {
	private static final int NFC_A = 1, MIFARE_CLASSIC = 8;
	private static final byte[] NTAG213_VERSION = { 0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x0F, 0x03 };
	private static final int NTAG213_CONFIG = 41;

	private final byte[] uid;
	private final boolean mifare;
	private final byte[][] memory;
	private boolean authenticated;
	private int authenticatedSector = -1;

	private StandInTag(byte[] uid, boolean mifare) {
		this.uid = uid;
		this.mifare = mifare;
		if (mifare) {
			memory = new byte[64][16];
			for (int sector = 0; sector < 16; sector++) {
				byte[] trailer = memory[sector * 4 + 3];
				Arrays.fill(trailer, (byte) 0xFF);
				trailer[6] = (byte) 0xFF;
				trailer[7] = 0x07;
				trailer[8] = (byte) 0x80;
				trailer[9] = 0x69;
			}
		} else {
			memory = new byte[45][4];
			System.arraycopy(uid, 0, memory[0], 0, 3);
			System.arraycopy(uid, 3, memory[1], 0, 4);
			memory[NTAG213_CONFIG][3] = (byte) 0xFF; // AUTH0: nothing protected
			Arrays.fill(memory[NTAG213_CONFIG + 2], (byte) 0xFF); // PWD
		}
	}

	/** A blank NTAG213 with a 7-byte uid, as an Android Tag with NfcA. */
	public static Tag ntag213(byte[] uid) {
		return new StandInTag(uid, false).toTag();
	}

	/** A blank MIFARE Classic 1K with a 4-byte uid, as an Android Tag with NfcA and MifareClassic. */
	public static Tag mifareClassic1k(byte[] uid) {
		return new StandInTag(uid, true).toTag();
	}

	private Tag toTag() {
		Bundle nfcA = new Bundle();
		nfcA.putShort("sak", (short) (mifare ? 0x08 : 0x00));
		nfcA.putByteArray("atqa", mifare ? new byte[] { 0x04, 0x00 } : new byte[] { 0x44, 0x00 });
		int[] techs = mifare ? new int[] { NFC_A, MIFARE_CLASSIC } : new int[] { NFC_A };
		Bundle[] extras = mifare ? new Bundle[] { nfcA, new Bundle() } : new Bundle[] { nfcA };
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
				new Class<?>[] { INfcTag.class }, (proxy, method, args) -> answer(method, args));
		Tag tag = new Tag(uid, techs, extras, 1, 0, service);
		try {
			Method connected = Tag.class.getDeclaredMethod("setConnectedTechnology", int.class);
			connected.setAccessible(true);
			connected.invoke(tag, mifare ? MIFARE_CLASSIC : NFC_A);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return tag;
	}

	private Object answer(Method method, Object[] args) throws Exception {
		switch (method.getName()) {
		case "transceive":
			byte[] reply = transceive((byte[]) args[1]);
			Constructor<TransceiveResult> c = TransceiveResult.class.getDeclaredConstructor(int.class, byte[].class);
			c.setAccessible(true);
			return c.newInstance(reply == null ? 1 : 0, reply);
		case "isTagUpToDate":
		case "isPresent":
			return true;
		case "getMaxTransceiveLength":
			return 253;
		case "toString":
			return "StandInTag";
		default:
			Class<?> type = method.getReturnType();
			return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : null;
		}
	}

	/** The tag's answer to one command, or null for a refusal (NAK). */
	private byte[] transceive(byte[] cmd) {
		int op = cmd[0] & 0xFF;
		if (mifare) {
			int block = cmd[1] & 0xFF;
			switch (op) {
			case 0x60: // authenticate with key A
				boolean match = Arrays.equals(Arrays.copyOfRange(cmd, cmd.length - 6, cmd.length),
						Arrays.copyOfRange(memory[(block / 4) * 4 + 3], 0, 6));
				authenticatedSector = match ? block / 4 : -1;
				return match ? new byte[0] : null;
			case 0x30: // read block; a trailer hides key A
				if (block / 4 != authenticatedSector) {
					return null;
				}
				byte[] data = memory[block].clone();
				if (block % 4 == 3) {
					Arrays.fill(data, 0, 6, (byte) 0);
				}
				return data;
			case 0xA0: // write block
				if (block / 4 != authenticatedSector) {
					return null;
				}
				memory[block] = Arrays.copyOfRange(cmd, 2, 18);
				return new byte[0];
			default:
				return null;
			}
		}
		int auth0 = memory[NTAG213_CONFIG][3] & 0xFF;
		switch (op) {
		case 0x60: // GET_VERSION
			return NTAG213_VERSION.clone();
		case 0x30: { // READ four pages; the password pages read as zeros
			byte[] data = new byte[16];
			for (int i = 0; i < 4; i++) {
				int page = (cmd[1] & 0xFF) + i;
				if (page < memory.length && page < NTAG213_CONFIG + 2) {
					System.arraycopy(memory[page], 0, data, i * 4, 4);
				}
			}
			return data;
		}
		case 0xA2: { // WRITE one page
			int page = cmd[1] & 0xFF;
			if (page < 3 || page >= memory.length || (page >= auth0 && !authenticated)) {
				return null;
			}
			memory[page] = Arrays.copyOfRange(cmd, 2, 6);
			return new byte[] { 0x0A };
		}
		case 0x1B: // PWD_AUTH: answers PACK
			authenticated = Arrays.equals(Arrays.copyOfRange(cmd, 1, 5), memory[NTAG213_CONFIG + 2]);
			return authenticated ? Arrays.copyOf(memory[NTAG213_CONFIG + 3], 2) : null;
		default:
			return null;
		}
	}
}
