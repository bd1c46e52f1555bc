/*
 * Escapes text for XML. escape turns '&' into &amp; first, then replaces each key of entities with
 * its entity; decodeEntities holds the reverse mapping.
 */
package com.meltavex.sdk.talk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class XmlEscaper
{
  public static final HashMap entities = new HashMap()
  {
    {
      put("<", "&lt;");
      put(">", "&gt;");
      put("\"", "&quot;");
      put("'", "&apos;");
    }
  };

  static final HashMap cache = new HashMap();
  public static final HashMap decodeEntities = new HashMap()
  {
    {
      put("&lt;", "<");
      put("&gt;", ">");
      put("&quot;", "\"");
      put("&apos;", "'");
    }
  };

  /**
   * Example: a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. The keys have no regex meaning, so
   * replaceAll matches them literally. The argument must not be null.
   */
  public static String escape(String paramString)
  {
    // '&' goes first so the entities inserted below are not escaped again
    String str = paramString.replaceAll("&", "&amp;");
    Iterator localIterator = entities.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      str = str.replaceAll((String)localEntry.getKey(), (String)localEntry.getValue());
    }
    return str;
  }
}
