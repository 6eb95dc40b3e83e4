package com.kk.bridetra.model;

/**
 * The reply to a profile update: the envelope's code and message only.
 */
public class UserUpdateJson extends BaseModel {
}
