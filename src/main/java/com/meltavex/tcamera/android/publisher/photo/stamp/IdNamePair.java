/*
 * Holds a numeric id paired with a name, both as public mutable fields.
 */
package com.meltavex.tcamera.android.publisher.photo.stamp;

public class IdNamePair {
    public long id;
    public String name;

    public IdNamePair(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
