/*
 * Carries one transfer message: its text (title, subject, content), the file resource it names
 * (URL, name, MIME type, size, local paths), the sender device, the connection it belongs to, and
 * any child messages. Most String fields start as "", so their getters return a non-null value
 * until a setter stores null. setPreviewPath is the only setter that turns null back into "".
 * Callers fill the message through setters and read it back through getters, and isFileType
 * classifies it by its type code.
 */
package dz.transfer.sdk.model;

import dz.transfer.connection.Connection;

import java.util.ArrayList;
import java.util.List;

public class Message implements Cloneable
{

  private int id;
  private int remoteId;
  private String title = "";

  private String content = "";
  private String subject = "";
  private long timestamp;
  private TTDevice device;
  private String baseUrl = "";
  /**
   * The MessageType code; see isFileType.
   */
  private int type;
  private String resourceUrl = "";
  private String resourceName = "";
  private String mimeType = "";
  private boolean needsAck;
  private String ownerName = "";
  private String ownerId = "";
  private String previewPath = "";
  private String saveDir = "";
  private String tempPath = "";
  private String[] resourcePaths;
  /**
   * Stays null until addChild or setChildren runs, so getChildren returns null for a message that
   * never had children.
   */
  private List children;
  private Connection owner;
  private long fileSize;

  /**
   * needsAck is the only value the constructor takes; every other field keeps its default until a
   * setter runs.
   */
  public Message(boolean needsAck)
  {
    this.needsAck = needsAck;
  }
  
  public String getSaveDir()
  {
    return saveDir;
  }
  
  public void setId(int id)
  {
    this.id = id;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }
  
  public void setOwner(Connection con)
  {
    this.owner = con;
  }

  public void setDevice(TTDevice fromDevice)
  {
    this.device = fromDevice;
  }
  
  /**
   * Creates the list on first use, so a message gets a list only once it has a child; null and
   * duplicate messages are added as given.
   */
  public void addChild(Message msg)
  {
    if (children == null)
      children = new ArrayList();
    
    children.add(msg);
  }
  
  public void setSaveDir(String saveDir)
  {
    this.saveDir = saveDir;
  }
  
  /**
   * Stores the caller's list reference, so later changes the caller makes to that list show
   * through getChildren, and a later addChild appends to that same list.
   */
  public void setChildren(List children)
  {
    this.children = children;
  }
  
  public void setNeedsAck(boolean needsAck)
  {
    this.needsAck = needsAck;
  }

  public void setResourcePaths(String[] resourcePath)
  {
    this.resourcePaths = resourcePath;
  }
  
  public String getTempPath()
  {
    return tempPath;
  }
  
  public void setTempPath(String tempPath)
  {
    this.tempPath = tempPath;
  }
  
  public void setRemoteId(int remoteId)
  {
    this.remoteId = remoteId;
  }

  public void setFileSize(long size)
  {
    this.fileSize = size;
  }
  
  public String getPreviewPath()
  {
    return previewPath;
  }
  
  public void setPreviewPath(String previewPath)
  {
    // Null becomes "", so getPreviewPath never returns null.
    this.previewPath = previewPath == null ? "" : previewPath;
  }
  
  public void setType(int type)
  {
    this.type = type;
  }
  
  public int getId()
  {
    return id;
  }

  public void setContent(String content)
  {
    this.content = content;
  }

  public int getRemoteId()
  {
    return remoteId;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public String getContent()
  {
    return content;
  }

  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  public TTDevice getDevice()
  {
    return device;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public int getType()
  {
    return type;
  }

  public void setResourceUrl(String resourceUrl)
  {
    this.resourceUrl = resourceUrl;
  }

  public String getSubject()
  {
    return subject;
  }

  public void setResourceName(String resourceName)
  {
    this.resourceName = resourceName;
  }

  public String getBaseUrl()
  {
    return baseUrl;
  }

  public void setMimeType(String mimeType)
  {
    this.mimeType = mimeType;
  }
  
  public String getTitle()
  {
    return title;
  }

  public void setOwnerName(String ownerName)
  {
    this.ownerName = ownerName;
  }
  
  public long getFileSize()
  {
    return fileSize;
  }
  
  public void setOwnerId(String ownerId)
  {
    this.ownerId = ownerId;
  }

  public String getResourceUrl()
  {
    return resourceUrl;
  }

  public String getResourceName()
  {
    return resourceName;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  /**
   * File kinds have codes from 20 up, text kinds below; for example 19 is not a file and 20 is.
   */
  public boolean isFileType()
  {
    return type >= 20;
  }

  public String[] getResourcePaths()
  {
    return resourcePaths;
  }

  public String getOwnerName()
  {
    return ownerName;
  }

  public String getOwnerId()
  {
    return ownerId;
  }

  

  public List getChildren()
  {
    return children;
  }

  @Override
  public String toString()
  {
    return "[id:" + id + " remoteId:" + remoteId 
        + " content:" + content
        + " title:" + title
        + " baseResurl:" + baseUrl
        + " resourcePath:" + resourcePaths
        + " previewPath:" + previewPath +"]";
  }

  /**
   * Makes a shallow copy through Object.clone: the copy shares the children list (when one
   * exists), the resourcePaths array, the device and the owner with the original, so adding a
   * child to one shows in both.
   */
  public Message copy() throws CloneNotSupportedException
  {
    return (Message) clone();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  public Connection getOwner()
  {
    return owner;
  }
}
