/*
 * Worker thread that repeatedly takes requests from the shared queue and runs each one on a pooled
 * connection for its host. After each request it returns the connection to the pool or closes it.
 * When the queue has no work, the thread waits on the queue object until it is notified. It can
 * also total its own CPU time: setting cpuStartTime to -1 from outside turns measuring on at the
 * next loop.
 */
package com.uc.http.core;

import android.os.Process;
import android.os.SystemClock;

final class ConnectionThread extends Thread {
    
  private int id;
  private ConnectionPool connectionPool;
  private ConnectionConfig requestQueue;
  
  // -1 starts measuring CPU time on the next loop, 0 keeps the measuring off
  long cpuStartTime;
  // total amount of CPU time used by this thread
  long cpuTotalTime;
  
  private volatile boolean running;
  private boolean waiting;
  
  Connection currentConnection;
  
  ConnectionThread(int id, ConnectionPool connectionPool, ConnectionConfig requestQueue) {
    
    running = true;
    
    setName("http"+id);
    
    this.id=id;
    this.connectionPool=connectionPool;
    this.requestQueue=requestQueue;
  }
  
  public final void run() {
    
    // On Android's scale a larger number means a lower priority, so 1 runs slightly below the
    // default of 0.
    Process.setThreadPriority(1);
    
    cpuStartTime = 0;
    cpuTotalTime = 0;
    
    while (running) {
      if (cpuStartTime == -1) {
        cpuStartTime = SystemClock.currentThreadTimeMillis();
      }
      
      Request requestDetails = requestQueue.takeRequest();
      
      // A null request means there was no work, so the thread waits on the queue object; wait
      // needs that object's monitor, which is why it is locked first.
      if (requestDetails == null) {
        synchronized (requestQueue) {
          Log.debug("ConnectionThread: Waiting for work");
          waiting = true;
          try {
            // a request added since takeRequest has already notified: take it instead of waiting
            if (requestQueue.isEmpty()) {
              requestQueue.wait();
            }
          } catch(InterruptedException e) {
            // ignore
          }
          waiting = false;
        }
        // While measuring, the clock restarts after waiting so that idle time is not added to the
        // total.
        if (cpuStartTime != 0) {
          cpuStartTime = SystemClock.currentThreadTimeMillis();
        }
        continue;
      } 
      
      currentConnection = connectionPool.acquire(requestDetails.getHttpRequest().getHttpHost());
      
      currentConnection.process(requestDetails);		    
      
      if (currentConnection.isReusable()) {
        // A reusable connection the pool refuses is closed; in every branch the field is cleared
        // so toString stops showing it.
        if (!connectionPool.offer(currentConnection)) {
          currentConnection.close();
          currentConnection = null;
        } else {
          currentConnection = null;
        }
      } else {
        currentConnection.close();
        currentConnection = null;
      }
      
      // Adds the CPU time spent on this request to the total and restarts the clock for the next
      // one.
      if (cpuStartTime > 0) {
        long currentTime = cpuStartTime;
        cpuStartTime = SystemClock.currentThreadTimeMillis();
        cpuTotalTime += cpuStartTime - currentTime;
      }
    }
  }
  
  /**
   * Shows the id, then w while waiting or a while active, then the current connection if there is
   * one.
   */
  public synchronized final String toString() {
    
    final String c = currentConnection == null ? "" : currentConnection.toString();
    final String w = waiting ? "w" : "a";
    return "cid " + id + " " + w + " " + c;
  }
}
