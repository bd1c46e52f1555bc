/*
 * Kind of media passed to startUpload, which forwards it only to FileUploader.
 */
package com.meltavex.upload;

public enum MediaType {
	Video,Log,Image
}
