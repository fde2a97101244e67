package com.lanrezo.rta3

/**
 * The ids an RTA endpoint hands back to a device: the user id, its verification id and the time the
 * user id was issued. Each id belongs to the endpoint [url] that issued it.
 */
data class RtaIds(
    val url: String,
    val userId: String,
    val verifyId: String,
    val timeStamp: Long
)
