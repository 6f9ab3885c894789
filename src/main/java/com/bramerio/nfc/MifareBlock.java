package com.bramerio.nfc;

/**
 * A block of a MIFARE Classic sector.
 */
public class MifareBlock {
}
