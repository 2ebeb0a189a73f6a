package com.torrono.ipictorialmusic.models.response;

/**
 * The common parent of the server answers, told apart with instanceof.
 */
public class ResponseModel {
    /**
     * Zero on an instance built without server data.
     */
    public int id;
}
