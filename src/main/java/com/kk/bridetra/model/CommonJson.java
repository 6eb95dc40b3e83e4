package com.kk.bridetra.model;

/** A reply that carries only the envelope's code and message. */
public class CommonJson extends BaseModel {
}
