/*
 * Marker type with no members, carried by each Request as its data source.
 */
package com.uc.http.client.core;

public interface DataSource {}
