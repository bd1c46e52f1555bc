/*
 * Builds an XML string from a tree of nodes. The constructor records each public field that
 * carries XmlAttribute. toXml reads those fields: set String fields become attributes, and node or
 * list fields become extra children. It then writes the opening tag, the escaped text, all
 * children sorted by order and the closing tag, calling toXml on each child. A node with no text
 * and no child output is written as a self-closing tag. attributes and closeTag are reset on each
 * toXml call.
 */
package com.meltavex.sdk.talk.xml;

import android.text.TextUtils;

import com.meltavex.sdk.talk.util.XmlEscaper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class XmlNode
  implements Serializable
{
  /**
   * A single shared comparator, used both for in-place child sorting and for the merged render
   * order.
   */
  public static final Comparator orderComparator = new OrderComparator();
  /**
   * Transient, so after deserialization this map is null until toXml maps the fields again.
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
   * Keys are the annotation name plus "_attr" for String fields or "_node" for any other type;
   * Album, for example, yields id_attr, photos_node and title_attr. getClass() gives the runtime
   * subclass, so its fields are found even from this superclass constructor. Only the Field
   * objects are stored, and values are read at render time. Two fields with the same name and kind
   * share a key, so the later one found replaces the earlier.
   */
  private void mapAnnotatedFields()
  {
    this.annotatedFields = new LinkedHashMap();
    Field[] arrayOfField = getClass().getFields();
    int i = arrayOfField.length;
    for (int j = 0; j < i; j++)
    {
      Field localField = arrayOfField[j];
      XmlAttribute localXmlAttribute = (XmlAttribute)localField.getAnnotation(XmlAttribute.class);
      if (localXmlAttribute == null)
        continue;
      String str1 = localField.getType().equals(String.class) ? "attr" : "node";
      String str2 = localXmlAttribute.name() + "_" + str1;
      this.annotatedFields.put(str2, localField);
    }
  }

  /**
   * Fills the attributes from the annotated String fields that are set; the annotated fields of
   * other types (a node or a list of nodes) are returned as the nodes to write inside this one.
   */
  private LinkedList bindFields()
  {
    if (this.annotatedFields == null)
      mapAnnotatedFields();
    // Cleared first so that repeated toXml calls don't pile up attributes.
    this.attributes.clear();
    LinkedList nodes = new LinkedList();
    Iterator localIterator = this.annotatedFields.entrySet().iterator();
    while (localIterator.hasNext())
    {
      java.util.Map.Entry localEntry = (java.util.Map.Entry)localIterator.next();
      Field localField = (Field)localEntry.getValue();
      Object value;
      try
      {
        value = localField.get(this);
      }
      catch (IllegalAccessException e)
      {
        continue;
      }
      if (value == null)
        continue;
      // The _attr suffix means the field is a String, so the cast holds; a title of a<b is written
      // as title="a&lt;b".
      if (((String)localEntry.getKey()).endsWith("_attr"))
        this.attributes.add(localField.getAnnotation(XmlAttribute.class).name() + "=\"" + XmlEscaper.escape((String)value) + "\"");
      else if (value instanceof XmlNode)
        nodes.add(value);
      else if (value instanceof List)
        nodes.addAll((List)value);
    }
    return nodes;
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
    // Each attribute is followed by a space, so the tag ends with a space before '>', as in <photo
    // id="7" >.
    if (!this.attributes.isEmpty())
      localStringBuilder.append(" ");
    Iterator localIterator = this.attributes.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      localStringBuilder.append(str).append(" ");
    }
    // Only a null text with no children clears closeTag; the empty default text does not.
    if ((this.text == null) && (this.children.size() == 0))
      this.closeTag = false;
    localStringBuilder.append(">");
    return localStringBuilder.toString();
  }

  private String childrenXml(LinkedList fieldNodes)
  {
    if (this.children.size() == 0 && fieldNodes.size() == 0)
      return "";
    StringBuilder localStringBuilder = new StringBuilder();
    // Sorting happens on every render, so children come out by order value rather than by
    // insertion; the nodes of the annotated fields follow them, sorted the same way.
    sortChildren();
    LinkedList nodes = new LinkedList(this.children);
    nodes.addAll(fieldNodes);
    // Collections.sort is stable, so nodes with equal order (0 by default) keep their sequence:
    // children in list order first, then field nodes in field-map order.
    Collections.sort(nodes, orderComparator);
    Iterator localIterator = nodes.iterator();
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

  public String toXml()
  {
    // Reset because openTag may have cleared it on an earlier call.
    this.closeTag = true;
    LinkedList fieldNodes = bindFields();
    StringBuilder localStringBuilder = new StringBuilder(openTag());
    String str1 = escapedText();
    String str2 = childrenXml(fieldNodes);
    if ((TextUtils.isEmpty(str2)) && (TextUtils.isEmpty(str1)))
    {
      // Drops the trailing '>' and self-closes, so <photo id="7" > becomes <photo id="7" />, and
      // no closing tag is written.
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

  /**
   * Renders the whole subtree, so printing or logging a node serializes all its descendants.
   */
  @Override
  public String toString()
  {
    return toXml();
  }
}
