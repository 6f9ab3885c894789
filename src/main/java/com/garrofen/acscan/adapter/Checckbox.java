/*
 * Callback type that receives a boolean checked state through one method.
 */
package com.garrofen.acscan.adapter;

public interface Checckbox
{
	void checked(boolean isChecked);
}
