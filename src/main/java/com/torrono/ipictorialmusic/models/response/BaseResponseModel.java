/*
 * Adds nothing to ResponseModel, so it carries only the inherited id.
 */
package com.torrono.ipictorialmusic.models.response;

public class BaseResponseModel extends ResponseModel {
}
