/*
 * Runtime exception whose message goes only into a private field, not to the superclass;
 * printStackTrace prints only when that message is non-null.
 */
package com.pelneren.base;

public class ViewException extends ViewInjectException {
	private static final long serialVersionUID = 1L;
	
	private String strMsg = null;
	
	public ViewException( String strExce ) {
		strMsg = strExce;
	}
	
	@Override
	public void printStackTrace () {
		if ( strMsg != null )
			super.printStackTrace();
	}
}
