/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.uc.http.core;

public interface Connectable {}
