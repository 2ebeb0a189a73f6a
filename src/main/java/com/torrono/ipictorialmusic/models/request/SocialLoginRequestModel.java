/*
 * Carries a social sign-in token; only the second constructor sets photoUrl, and the first leaves
 * it null.
 */
package com.torrono.ipictorialmusic.models.request;

public class SocialLoginRequestModel {
    public String token;
    public String photoUrl;

    public SocialLoginRequestModel(String token) {
        this.token = token;
    }

    public SocialLoginRequestModel(String token, String photoUrl) {
        this.token = token;
        this.photoUrl = photoUrl;
    }
}
