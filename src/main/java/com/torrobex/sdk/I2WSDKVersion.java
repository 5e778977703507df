package com.torrobex.sdk;

public class I2WSDKVersion {
	/**
	 * A plain int; the field is not final, so code can reassign it.
	 */
	public static int VERSION = 10000010;
}
