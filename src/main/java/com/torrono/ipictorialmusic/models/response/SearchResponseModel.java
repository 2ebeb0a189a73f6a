/*
 * A search answer split into matching songs and matching artists.
 */
package com.torrono.ipictorialmusic.models.response;

import java.util.ArrayList;

public class SearchResponseModel extends ResponseModel {
    public ArrayList<SongResponseModel> songs;
    public ArrayList<ArtistResponseModel> artists;
}
