/*
 * Receives the access_token key of a login answer and nothing else.
 */
package com.torrono.ipictorialmusic.models.response;

public class LoginResponseModel extends ResponseModel {
    public String access_token;
}
