package com.torrono.ipictorialmusic.models.response;

/**
 * How much the signed-in user keeps in the library: albums, subscribed artists and the songs of
 * the track lists.
 */
public class LibraryResponseModel extends ResponseModel {
    /**
     * These are counts, not lists; each is zero when its key is missing.
     */
    public int albums;
    public int artists;
    public int songs;
}
