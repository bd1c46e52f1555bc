package com.meltavex.sdk.talk.xml;

import android.text.TextUtils;

import com.meltavex.sdk.talk.util.XmlEscaper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Base of the serializable XML model; subclasses mark public fields with XmlAttribute and render
 * themselves through toXml().
 */
public class XmlNode
  implements Serializable
{
  public static final Comparator orderComparator = new OrderComparator();
  /**
   * Transient, so after deserialization this map is null until mapAnnotatedFields runs again.
   */
  private transient HashMap annotatedFields;
  private String text = "";
  private boolean closeTag = true;
  private int order = 0;
  private XmlNode parent = null;

  private LinkedList attributes = new LinkedList();

  public LinkedList children = new LinkedList();
  private final String tagName;

  public XmlNode(String paramString)
  {
    this.tagName = paramString;
    mapAnnotatedFields();
  }

  /**
   * Indexes public annotated fields by name plus "_attr" for String fields or "_node" otherwise,
   * so "id" on a String field becomes "id_attr".
   */
  private void mapAnnotatedFields()
  {
    this.annotatedFields = new HashMap();
    Field[] arrayOfField = getClass().getFields();
    int i = arrayOfField.length;
    for (int j = 0; j < i; j++)
    {
      Field localField = arrayOfField[j];
      XmlAttribute localXmlAttribute = (XmlAttribute)localField.getAnnotation(XmlAttribute.class);
      if (localXmlAttribute == null)
        continue;
      // Any non-String type, lists included, is treated as a child node.
      String str1 = localField.getType().equals(String.class) ? "attr" : "node";
      String str2 = localXmlAttribute.name() + "_" + str1;
      this.annotatedFields.put(str2, localField);
    }
  }

  private String escapedText()
  {
    if (!TextUtils.isEmpty(this.text))
      return XmlEscaper.escape(this.text);
    return "";
  }

  private String openTag()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("<").append(this.tagName);
    // Each attribute is followed by a space; toXml relies on that trailing character when it turns
    // ">" into "/>".
    if (!this.attributes.isEmpty())
      localStringBuilder.append(" ");
    Iterator localIterator = this.attributes.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      localStringBuilder.append(str).append(" ");
    }
    // Only a null text with no children suppresses the closing tag; the empty default text still
    // gets one.
    if ((this.text == null) && (this.children.size() == 0))
      this.closeTag = false;
    localStringBuilder.append(">");
    return localStringBuilder.toString();
  }

  private String childrenXml()
  {
    if (this.children.size() == 0)
      return "";
    StringBuilder localStringBuilder = new StringBuilder();
    // Sorting happens on every render, so children come out by order value rather than by
    // insertion.
    sortChildren();
    Iterator localIterator = this.children.iterator();
    while (localIterator.hasNext())
    {
      XmlNode localXmlNode = (XmlNode)localIterator.next();
      localStringBuilder.append(localXmlNode.toXml());
    }
    return localStringBuilder.toString();
  }

  private String closingTag()
  {
    if (this.closeTag)
      return "</" + this.tagName + ">";
    return "";
  }

  /**
   * Renders this node and all its descendants; an empty text with no children collapses to a
   * self-closing tag such as "<photo/>".
   */
  public String toXml()
  {
    // Reset first because openTag may clear the flag and it must not persist into a later render.
    this.closeTag = true;
    StringBuilder localStringBuilder = new StringBuilder(openTag());
    String str1 = escapedText();
    String str2 = childrenXml();
    if ((TextUtils.isEmpty(str2)) && (TextUtils.isEmpty(str1)))
    {
      // Removes the ">" that openTag appended so that "/>" can replace it.
      localStringBuilder.deleteCharAt(-1 + localStringBuilder.length());
      localStringBuilder.append("/>");
    }
    else
    {
      localStringBuilder.append(str1);
      localStringBuilder.append(str2);
      localStringBuilder.append(closingTag());
    }
    return localStringBuilder.toString();
  }

  public void sortChildren()
  {
    Collections.sort(this.children, orderComparator);
  }

  public final int getOrder()
  {
    return this.order;
  }

  @Override
  public String toString()
  {
    return toXml();
  }
}
