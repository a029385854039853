/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException.
 */
package com.pelneren.base;

public class ViewInjectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ViewInjectException() {
	}
	public ViewInjectException( String msg ) {
		super( msg );
	}
	public ViewInjectException( Throwable ex ) {
		super( ex );
	}
	public ViewInjectException( String msg, Throwable ex ) {
		super( msg, ex );
	}
}
