/*
 * An artist with name, image, subscriber count and an int isSubscribed flag.
 */
package com.torrono.ipictorialmusic.models.response;

public class ArtistResponseModel extends ResponseModel {
    public String name;
    public String image;
    public int subscribers;
    public int isSubscribed;

    public String getImage() {
        return image;
    }
}
