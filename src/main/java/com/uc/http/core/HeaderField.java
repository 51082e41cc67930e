/*
 * Mutable name/value pair for one header; both fields are public and may be null.
 */
package com.uc.http.core;

public final class HeaderField {
    
    public  String name;
    public  String value;
    
    public HeaderField() {
    }
    
    public HeaderField(final String name, final String value) {
    	this.name = name;
    	this.value = value;
    }
}
