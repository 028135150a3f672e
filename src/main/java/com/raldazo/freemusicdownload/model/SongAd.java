/*
 * A Song subtype whose string form is only its artist value.
 */
package com.raldazo.freemusicdownload.model;

public class SongAd extends Song {

    @Override
    public String toString() {
        return getArtist();
    }

}
