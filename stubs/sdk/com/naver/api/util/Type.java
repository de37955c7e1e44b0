/*
 * Stand-in for the URL signing library's Type (com.naver.api.util.Type): the kind of secret
 * handed to MACManager.initialize. The app only passes KEY (the secret itself).
 */
package com.naver.api.util;

public enum Type {
    KEY
}
