/*
 * Pairs an artist list with a dj list; getSize needs both set, e.g. 5 artists plus 3 djs give 8.
 */
package com.torrono.ipictorialmusic.models.response;

import java.util.ArrayList;

public class ArtistDjResponseModel extends ResponseModel {
    public ArrayList<ArtistResponseModel> artists;
    public ArrayList<DjResponseModel> djs;

    public int getSize() {
        return artists.size() + djs.size();
    }
}
