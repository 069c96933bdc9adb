package com.smartfoxserver.v2.exceptions;

/**
 * Stand-in for the SmartFox client library's exception.
 */
public class SFSException extends Exception {
}
