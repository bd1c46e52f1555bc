/*
 * Node written as <photos>; photoList is a List field, so each of its elements is written as a
 * child node.
 */
package com.meltavex.sdk.talk.xml.model;

import com.meltavex.sdk.talk.xml.XmlAttribute;
import com.meltavex.sdk.talk.xml.XmlNode;

import java.util.ArrayList;

public class Photos extends XmlNode
{

  @XmlAttribute(name="photo")
  public ArrayList photoList = new ArrayList();

  public Photos()
  {
    super("photos");
  }
}
