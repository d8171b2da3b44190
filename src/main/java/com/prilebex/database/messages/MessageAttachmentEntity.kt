/*
 * One message attachment, stored inside its message row as JSON.
 */
package com.prilebex.database.messages

data class MessageAttachmentEntity(
    val name: String,
    val size: Long,
    val type: String,
    val remotePath: String,
    val localPath: String,
    val duration: Long
)
