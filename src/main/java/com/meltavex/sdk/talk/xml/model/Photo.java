package com.meltavex.sdk.talk.xml.model;

import com.meltavex.sdk.talk.xml.XmlAttribute;
import com.meltavex.sdk.talk.xml.XmlNode;

/**
 * Photo node; all four annotated fields are Strings, so each maps as an attribute.
 */
public class Photo extends XmlNode
{

  @XmlAttribute(name="id")
  public String photoId;

  @XmlAttribute(name="img_head")
  public String headImageUrl;

  @XmlAttribute(name="img_main")
  public String mainImageUrl;

  @XmlAttribute(name="img_large")
  public String largeImageUrl;

  public Photo()
  {
    super("photo");
  }
}
