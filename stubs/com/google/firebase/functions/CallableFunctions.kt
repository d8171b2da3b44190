// Stand-in for the app's Cloud Functions (server code not in this tree): the push functions hand a message to the
// Messaging stand-in for each recipient token; the consultation functions read the plans in the Firestore stand-in's
// collection consultation_plans and book one there, in consultations.
package com.google.firebase.functions

import com.google.firebase.FirebaseException
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

internal object CallableFunctions {

    val byName: Map<String, (Any?) -> Any?> = mapOf(
        "sendPush_v2" to ::sendPush,
        "sendGroupPush_v2" to ::sendGroupPush,
        "listConsultationPlans" to { _ -> mapOf("consultationPlans" to plans()) },
        "createConsultation" to ::createConsultation,
    )

    private const val PLANS = "consultation_plans"
    private const val BOOKINGS = "consultations"

    /** {sender_name, sender_id, room_id, text, badge, push_type, fcm_tokens: [token]} */
    private fun sendPush(input: Any?): Any {
        val request = input as Map<*, *>
        val tokens = request["fcm_tokens"] as List<*>
        tokens.forEach { FirebaseMessaging.deliver(it as String, message(request, request["badge"])) }
        return mapOf("sent" to tokens.size)
    }

    /** {sender_name, sender_id, room_id, text, room_name, push_type, users_id: {uid: unread}, fcm_tokens: {uid: [token]}} */
    private fun sendGroupPush(input: Any?): Any {
        val request = input as Map<*, *>
        val unread = request["users_id"] as Map<*, *>
        var sent = 0
        (request["fcm_tokens"] as Map<*, *>).forEach { (userId, tokens) ->
            (tokens as List<*>).forEach { FirebaseMessaging.deliver(it as String, message(request, unread[userId])); sent++ }
        }
        return mapOf("sent" to sent)
    }

    /** The data payload the app's NotificationFactory reads. */
    private fun message(request: Map<*, *>, badge: Any?) = RemoteMessage(
        listOfNotNull(
            "notification_type" to request["push_type"],
            "chat_room_uid" to request["room_id"],
            "sender_uid" to request["sender_id"],
            "sender_name" to request["sender_name"],
            "text" to request["text"],
            "room_name" to request["room_name"],
            "badge" to badge,
            "timestamp_epoch" to System.currentTimeMillis(),
        ).filter { it.second != null }.associate { (key, value) -> key to value.toString() }
    )

    private fun plans(): List<Map<String, Any?>> =
        FirebaseFirestore.getInstance().collection(PLANS).get().result.documents.mapNotNull { it.data }

    /** {id: plan id, room_id, user_id, user_link}: books the plan for the user in the room. */
    private fun createConsultation(input: Any?): Any {
        val request = input as Map<*, *>
        val plan = plans().firstOrNull { it["id"].toString() == request["id"].toString() }
            ?: throw FirebaseException("NOT_FOUND: no consultation plan ${request["id"]}")
        val booking = hashMapOf(
            "plan_id" to plan["id"],
            "name" to plan["name"],
            "minutes" to plan["minutes"],
            "price" to plan["price"],
            "calendly_link" to plan["calendly_link"],
            "room_id" to request["room_id"],
            "user_id" to request["user_id"],
            "user_link" to request["user_link"],
            "created_at" to FieldValue.serverTimestamp(),
        )
        val reference = FirebaseFirestore.getInstance().collection(BOOKINGS).add(booking).result
        return mapOf("id" to reference.id)
    }
}
