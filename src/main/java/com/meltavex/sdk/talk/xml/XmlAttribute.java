/*
 * Marks a field for XmlNode to serialize under name(). It is kept at runtime so reflection can
 * read it.
 */
package com.meltavex.sdk.talk.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({java.lang.annotation.ElementType.FIELD})
public @interface XmlAttribute
{
  public abstract String name() default "";
}
