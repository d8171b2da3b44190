// Stand-in for FCM's RemoteMessage: a message's data payload and its optional notification part.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {

    class Notification(val title: String?)
}
