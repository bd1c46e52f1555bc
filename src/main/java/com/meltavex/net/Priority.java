package com.meltavex.net;

/**
 * How urgent a transfer is: a Foreground one runs at a higher thread priority.
 */
public enum Priority {
	/**
	 * UploadTask maps Foreground to NORM_PRIORITY + 1 and Background to MIN_PRIORITY.
	 */
	Background, Foreground
}
