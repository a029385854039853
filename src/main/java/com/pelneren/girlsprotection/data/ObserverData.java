/*
 * Carries a what code, an object payload and two ints.
 */
package com.pelneren.girlsprotection.data;

public class ObserverData {

	public int what;
	public Object data;
	public int arg1;
	public int arg2;
}
