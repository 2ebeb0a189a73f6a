/*
 * Receives a sign-up answer's access_token and whether the user is new.
 */
package com.torrono.ipictorialmusic.models.response;

public class RegisterResponseModel extends ResponseModel {
    public String access_token;
    public boolean isNewUser;
}
