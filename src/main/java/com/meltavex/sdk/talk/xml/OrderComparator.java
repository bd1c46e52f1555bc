/*
 * Orders XmlNode objects ascending by getOrder; XmlNode uses it to sort child nodes before writing
 * them.
 */
package com.meltavex.sdk.talk.xml;

import java.util.Comparator;

final class OrderComparator
  implements Comparator
{
  public int compareNodes(XmlNode paramXmlNode1, XmlNode paramXmlNode2)
  {
    return paramXmlNode1.getOrder() - paramXmlNode2.getOrder();
  }

  @Override
  public int compare(Object paramObject1, Object paramObject2)
  {
    // Both arguments are cast, so the collection being sorted must hold only XmlNode objects.
    return compareNodes((XmlNode)paramObject1, (XmlNode)paramObject2);
  }
}
