/*
 * Failure kinds that searchers record when a request returns null.
 */
package com.raldazo.freemusicdownload.applicationutil;

public enum MusicSearcherExceptionTypes {
	NO_INTERNET, INVALID_CHARACTER, UNKNOWN;
}
