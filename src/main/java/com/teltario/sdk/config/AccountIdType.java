/*
 * Three kinds of identifier by which an account can be given.
 */
package com.teltario.sdk.config;

public enum AccountIdType {
    PHONE,
    USERNAME,
    TOKEN
}
