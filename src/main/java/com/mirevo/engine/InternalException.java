/*
 * Runtime exception for engine failures that writes its message and any cause to the verbose log
 * when constructed.
 */
package com.mirevo.engine;

public class InternalException extends RuntimeException {
	private static final long serialVersionUID = 332261737611170645L;
	public InternalException(String str) {
		super(str);	
		Logger.v(str);
	}
	public InternalException(String str, Throwable e) {
		super(str,e);	
		Logger.v(str);
		Logger.v(e);
	}
	public InternalException(Throwable t) {
		super(t);	
		Logger.v(t);
	}

}
