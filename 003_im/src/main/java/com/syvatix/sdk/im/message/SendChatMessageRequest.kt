/*
 * Holds the target user ID, resource and body of a chat message.
 */
package com.syvatix.sdk.im.message

class SendChatMessageRequest(val userID: String, val resource: String, val body: String) : MessageRequestAbstract() {

}
