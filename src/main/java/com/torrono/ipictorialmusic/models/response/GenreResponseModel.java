/*
 * A genre's name; tests find genres by the inherited id.
 */
package com.torrono.ipictorialmusic.models.response;

public class GenreResponseModel extends ResponseModel {
    public String name;
}
