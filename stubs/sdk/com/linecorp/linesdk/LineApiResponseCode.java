/*
 * Sign-in stand-in for the LINE login SDK (com.linecorp.linesdk): the result codes a login answers.
 * Only the members the app calls; no real LINE service is reached.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
