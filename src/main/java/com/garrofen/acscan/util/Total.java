package com.garrofen.acscan.util;

/**
 * Marks the totals entry of the result page's list.
 */
public class Total {

}
