/*
 * Mutable record pairing a connection with its host, timestamp and fixed owner.
 */
package com.uc.http.core;

final class ConnectionSlot {
    
  final SlotOwner  owner;
  
  RequestData      host;
  Connection connection;
  long       timestamp;
  
  ConnectionSlot(SlotOwner owner) {
    this.owner=owner;
  }
}
