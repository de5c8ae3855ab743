package com.melvevex.ktcslogsdk.network;

/**
 * Network request status
 */
public enum NetStatus {

    NetSuccess,
    NetFailure
}
