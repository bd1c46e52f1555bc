/*
 * Declares a package-private class with no fields or methods.
 */
package com.meltavex.tcamera.android.publisher.photo;

class PhotoEditActivity$19
{
}
