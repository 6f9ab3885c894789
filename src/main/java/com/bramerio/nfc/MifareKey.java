package com.bramerio.nfc;

/**
 * A key of a MIFARE Classic sector.
 */
public class MifareKey {
}
