/*
 * One song with title, artist, album, ids, image and url; merch and video are ints, not objects.
 */
package com.torrono.ipictorialmusic.models.response;

public class SongResponseModel extends ResponseModel {
    public String title;
    public String artist;
    public String album;
    public int artistId;
    public int merch;
    public int video;
    public String image;
    public String url;

    public String getImage() {
        return image;
    }
}
