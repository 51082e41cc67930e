package com.uc.http.core;

public final class Log {

	  /** Builds the message but does not write it anywhere. */
	  public static void debug(final String message) {
		    new StringBuilder()
		        .append(Thread.currentThread().getName())
		        .append(" ")
		        .append(message);
		}
}
