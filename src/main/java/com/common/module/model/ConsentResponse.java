package com.common.module.model;

/**
 * The consent server's reply to a posted consent choice (ApiInterface.postSelection). The app
 * reads no field of it: only whether the call succeeded.
 */
public class ConsentResponse {
}
