/*
 * Holds the single loader, which class initialisation creates on first access.
 */
package com.meltavex.tcamera.android.img.recycling;

class RecyclingImageLoaderHolder {
  static final RecyclingImageLoader instance = new RecyclingImageLoader();
}
