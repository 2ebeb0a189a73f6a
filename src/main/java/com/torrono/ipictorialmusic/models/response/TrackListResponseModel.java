/*
 * A named list of songs; a song tapped under it reports type 3.
 */
package com.torrono.ipictorialmusic.models.response;

import java.util.ArrayList;

public class TrackListResponseModel extends ResponseModel {
    public String name;
    public ArrayList<SongResponseModel> songs;
}
