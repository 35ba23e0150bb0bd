/*
 * Mutable wrapper that holds one TTDevice reference in a public field.
 */
package dz.transfer.sdk.wifi;

import dz.transfer.sdk.model.TTDevice;

public class DeviceHolder
{
  public TTDevice device;

  public DeviceHolder(TTDevice paramTTDevice)
  {
    this.device = paramTTDevice;
  }
}
