/*
 * Names HTTP status codes as int constants, grouped by class.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Interface fields are implicitly public, static and final, so these are compile-time constants
 * that can serve as switch case labels, as HttpRequestTask uses them.
 */
public interface HttpStatus {

  // Server Error 5xx
  int INTERNAL_SERVER_ERROR = 500;
  int NOT_IMPLEMENTED = 501;
  int BAD_GATEWAY = 502;
  int SERVICE_UNAVAILABLE = 503;
  /**
   * HttpRequestTask reports a 504 as a failure whose error code is this value.
   */
  int GATEWAY_TIMEOUT = 504;
  int HTTP_VERSION_NOT_SUPPORTED = 505;
  int INSUFFICIENT_STORAGE = 507;

  // Informational 1xx
  int CONTINUE = 100;
  int SWITCHING_PROTOCOLS = 101;
  int PROCESSING = 102;

  // Success 2xx
  int OK = 200;
  int CREATED = 201;
  int ACCEPTED = 202;
  int NON_AUTHORITATIVE = 203;
  int NO_CONTENT = 204;
  int RESET_CONTENT = 205;
  /**
   * HttpRequestTask reads a 206 body just as it reads a 200.
   */
  int PARTIAL_CONTENT = 206;
  int MULTI_STATUS = 207;

  // Redirection 3xx
  int MULTIPLE_CHOICES = 300;
  int MOVED_PERMANENTLY = 301;
  int FOUND = 302;
  int SEE_OTHER = 303;
  int NOT_MODIFIED = 304;
  int USE_PROXY = 305;
  int TEMPORARY_REDIRECT = 307;

  // Client Error 4xx
  int BAD_REQUEST = 400;
  int UNAUTHORIZED = 401;
  int PAYMENT_REQUIRED = 402;
  int FORBIDDEN = 403;
  int NOT_FOUND = 404;
  int METHOD_NOT_ALLOWED = 405;
  int NOT_ACCEPTABLE = 406;
  int PROXY_AUTHENTICATION_REQUIRED = 407;
  int REQUEST_TIMEOUT = 408;
  int CONFLICT = 409;
  int GONE = 410;
  int LENGTH_REQUIRED = 411;
  int PRECONDITION_FAILED = 412;
  int REQUEST_ENTITY_TOO_LARGE = 413;
  int REQUEST_URI_TOO_LONG = 414;
  int UNSUPPORTED_MEDIA_TYPE = 415;
  int REQUESTED_RANGE_NOT_SATISFIABLE = 416;
  int EXPECTATION_FAILED = 417;
  /**
   * 419 and 420 are not in the standard HTTP status code registry.
   */
  int PAGE_EXPIRED = 419;
  int ENHANCE_YOUR_CALM = 420;
  int UNPROCESSABLE_ENTITY = 422;
  int LOCKED = 423;
  int FAILED_DEPENDENCY = 424;
}
