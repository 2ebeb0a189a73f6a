/*
 * Wraps the one artist id that an artist subscribe request sends.
 */
package com.torrono.ipictorialmusic.models.request;

public class ArtistSubscribeRequestModel {
    public int artistId;

    public ArtistSubscribeRequestModel(int artistId) {
        this.artistId = artistId;
    }
}
