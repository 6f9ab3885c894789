package com.garrofen.acscan.util;

/**
 * Declares no fields or methods.
 */
public class Total {

}
