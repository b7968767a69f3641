/*
 * Boot receiver that gives the shared BootReceiver SquatsService as its service class.
 */
package com.ps.squatcoach;

import com.ps.autocoach.BootReceiver;

public class SquatsBootReceiver extends BootReceiver {
  @Override
  protected Class<?> getServiceClass() {
    return SquatsService.class;
  }
}
