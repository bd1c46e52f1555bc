/*
 * Node written as <album>: albumId and title become the id and title attributes, and photos, when
 * set, is written as a child element.
 */
package com.meltavex.sdk.talk.xml.model;

import com.meltavex.sdk.talk.xml.XmlAttribute;
import com.meltavex.sdk.talk.xml.XmlNode;

public class Album extends XmlNode
{

  @XmlAttribute(name="id")
  public String albumId;

  @XmlAttribute(name="photos")
  public Photos photos;

  @XmlAttribute(name="title")
  public String title;

  public Album()
  {
    super("album");
  }
}
