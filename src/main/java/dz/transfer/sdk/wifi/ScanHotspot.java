/*
 * One matched hotspot from a scan: raw SSID, decoded name, capture time in milliseconds.
 */
package dz.transfer.sdk.wifi;

public class ScanHotspot
{
  public String ssid;
  public String name;
  public long time;
}
