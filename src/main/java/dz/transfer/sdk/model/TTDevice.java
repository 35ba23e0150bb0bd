/*
 * Describes a device seen on the network: its identity (guid, model, manufacturer, user name), its
 * connection endpoints (host and several ports), status flags and avatar data. It can cross
 * Android component boundaries as a Parcelable, through CREATOR and the Parcel constructor, and it
 * also implements Serializable and Cloneable. Two devices count as equal when their guids match,
 * and getDisplayName picks the name to show.
 */
package dz.transfer.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TTDevice implements Parcelable, Serializable, Cloneable
{
  private String deviceModel = "";
  private String deviceManufacturer = "";
  private int deviceId;
  private String guid = "";
  private String platform = "";
  private String appVersion = "";
  private String manufacturer = "";
  private String userName = "";
  private String host = "";
  private int udpPort;
  private int tcpPort;
  /**
   * extra, avatarUrl and avatarPath have no initial value, so unlike the other String fields they
   * are null until set.
   */
  private String extra;
  private int sortOrder;
  private boolean isDefault;
  private boolean localDevice;
  private boolean roomOwner;
  private int catStatus;
  private int catPort;
  private int lanPort;
  private String avatarUrl;
  private String avatarPath;
  
  public int getDeviceId()
  {
    return deviceId;
  }
  
  public void setDeviceId(int deviceId)
  {
    this.deviceId = deviceId;
  }
  
  /**
   * Reads fields in exactly the order writeToParcel writes them: eight strings, two ints, extra,
   * three flag bytes, catPort then catStatus, then the two avatar strings. Any change to one
   * method must be mirrored in the other, or every later field is read from the wrong slot.
   * deviceId, sortOrder and lanPort are not in the parcel, so a device read back has them at 0.
   */
  public void readFromParcel(Parcel in)
  {
    deviceModel = in.readString();
    deviceManufacturer = in.readString();
    guid = in.readString();
    platform = in.readString();
    appVersion = in.readString();
    manufacturer = in.readString();
    userName = in.readString();
    host = in.readString();
    udpPort = in.readInt();
    tcpPort = in.readInt();
    extra = in.readString();
    // Any byte other than 1 reads as false.
    isDefault = in.readByte() == 1 ? true : false;
    roomOwner = in.readByte() == 1 ? true : false;
    localDevice = in.readByte() == 1 ? true : false;
    catPort = in.readInt();
    catStatus = in.readInt();
    avatarUrl = in.readString();
    avatarPath = in.readString();
  }

  public void setDeviceModel(String deviceModel)
  {
    this.deviceModel = deviceModel;
  }

  public void setDefault(boolean isDefault)
  {
    this.isDefault = isDefault;
  }

  public int getCatPort()
  {
    return catPort;
  }

  public void setCatPort(int catPort)
  {
    this.catPort = catPort;
  }

  public void setDeviceManufacturer(String deviceManufacturer)
  {
    this.deviceManufacturer = deviceManufacturer;
  }

  public void setRoomOwner(boolean roomOwner)
  {
    this.roomOwner = roomOwner;
  }

  public int getCatStatus()
  {
    return catStatus;
  }

  public void setCatStatus(int catStatus)
  {
    this.catStatus = catStatus;
  }

  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  public void setLocalDevice(boolean localDevice)
  {
    this.localDevice = localDevice;
  }

  /**
   * Makes a shallow copy; every field is a primitive or a String, so the copy shares only
   * immutable String values.
   */
  @Override
  public Object clone()
      throws CloneNotSupportedException
  {
    return super.clone();
  }

  public String getDeviceModel()
  {
    return deviceModel;
  }

  public void setUdpPort(int udpPort)
  {
    this.udpPort = udpPort;
  }

  public void setPlatform(String platform)
  {
    this.platform = platform;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public String getDeviceManufacturer()
  {
    return deviceManufacturer;
  }

  public void setTcpPort(int tcpPort)
  {
    this.tcpPort = tcpPort;
  }

  public void setAppVersion(String appVersion)
  {
    this.appVersion = appVersion;
  }

  /**
   * A device equals itself. Another TTDevice is equal when this guid is non-null and equals the
   * other's guid, so two separate instances with the same guid are equal, while a device whose
   * guid is null equals only itself.
   */
  @Override
  public boolean equals(Object other)
  {
    if (super.equals(other))
      return true;

    if (other instanceof TTDevice && guid != null)
      return guid.equals(((TTDevice) other).guid);

    return false;
  }

  public String getGuid()
  {
    return guid;
  }

  public void setLanPort(int lanPort)
  {
    this.lanPort = lanPort;
  }

  public void setManufacturer(String manufacturer)
  {
    this.manufacturer = manufacturer;
  }

  public String getPlatform()
  {
    return platform;
  }

  public void setSortOrder(int order)
  {
    sortOrder = order;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getAppVersion()
  {
    return appVersion;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public String getManufacturer()
  {
    return manufacturer;
  }

  public void setExtra(String extra)
  {
    this.extra = extra;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setAvatarUrl(String avatarUrl)
  {
    this.avatarUrl = avatarUrl;
  }

  public String getHost()
  {
    return host;
  }

  public void setAvatarPath(String avatarPath)
  {
    this.avatarPath = avatarPath;
  }

  public int getUdpPort()
  {
    return udpPort;
  }

  public int getTcpPort()
  {
    return tcpPort;
  }

  public int getLanPort()
  {
    return lanPort;
  }

  public String getExtra()
  {
    return extra;
  }

  public boolean isDefault()
  {
    return isDefault;
  }

  public String getAvatarUrl()
  {
    return avatarUrl;
  }

  public String getAvatarPath()
  {
    return avatarPath;
  }

  public int getSortOrder()
  {
    return sortOrder;
  }

  /**
   * Falls back to deviceModel when userName is null or empty; for example, userName "" with
   * deviceModel "M1" gives "M1".
   */
  public String getDisplayName()
  {
    return userName == null || userName.equals("") ? deviceModel : userName;
  }
  
  /**
   * Lets Parcel rebuild instances: createFromParcel goes through the Parcel constructor and so
   * through readFromParcel, and newArray supplies typed arrays.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {

    public TTDevice createFromParcel(Parcel parcel)
    {
      return new TTDevice(parcel);
    }

    public TTDevice[] newArray(int size)
    {
      return new TTDevice[size];
    }
  };

  /**
   * Leaves every field at its default, for callers that fill the device through setters.
   */
  public TTDevice()
  {
  }

  public TTDevice(Parcel in)
  {
    readFromParcel(in);
  }
  
  @Override
  public String toString()
  {
    return "[userName:" + userName + " guid:" + guid + " host:" + host
        + " udpPort:" + udpPort + " tcpPort:" + tcpPort + " extra:" + extra
        + " manufacturer:" + manufacturer + " deviceModel:" + deviceModel
        + " deviceManufaturer:" + deviceManufacturer + " catStatus:" + catStatus
        + " catPort:" + catPort + " avatarUrl:" + avatarUrl
        + " avataPath:" + avatarPath
        + " isLocalDevice:" + localDevice + " isRoomOwner:" + roomOwner + "]";
  }
  
  /**
   * Each boolean goes out as one byte, 1 for true and 0 for false, matching the == 1 test in
   * readFromParcel.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(deviceModel);
    dest.writeString(deviceManufacturer);
    dest.writeString(guid);
    dest.writeString(platform);
    dest.writeString(appVersion);
    dest.writeString(manufacturer);
    dest.writeString(userName);
    dest.writeString(host);
    dest.writeInt(udpPort);
    dest.writeInt(tcpPort);
    dest.writeString(extra);
    dest.writeByte((byte) (isDefault ? 1 : 0));
    dest.writeByte((byte) (roomOwner ? 1 : 0));
    dest.writeByte((byte) (localDevice ? 1 : 0));
    dest.writeInt(catPort);
    dest.writeInt(catStatus);
    dest.writeString(avatarUrl);
    dest.writeString(avatarPath);
  }
}
