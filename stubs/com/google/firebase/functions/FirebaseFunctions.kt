// Stand-in for Cloud Functions for Firebase: the app's callable functions (CallableFunctions.kt) run here, in this
// process, on the other stand-ins; request and result travel as JSON, as they would over HTTPS.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import org.json.JSONArray
import org.json.JSONObject

class FirebaseFunctions private constructor() {

    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance() = instance
    }
}

class HttpsCallableReference internal constructor(private val name: String) {

    @JvmOverloads
    fun call(data: Any? = null): Task<HttpsCallableResult> = try {
        val function = CallableFunctions.byName[name.trimStart('/')]
            ?: throw FirebaseException("NOT_FOUND: no callable function $name")
        Tasks.forResult(HttpsCallableResult(overWire(function(overWire(data)))))
    } catch (e: FirebaseException) {
        Tasks.forException(e)
    } catch (e: Exception) {
        Tasks.forException(FirebaseException("INTERNAL: ${e.message}", e))
    }

    /** The value after a JSON round trip: maps as HashMap, lists as ArrayList, small whole numbers as Int. */
    private fun overWire(value: Any?): Any? = decode(JSONObject(JSONObject().put("data", encode(value)).toString()).get("data"))

    private fun encode(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().apply { value.forEach { (key, item) -> put(key.toString(), encode(item)) } }
        is Iterable<*> -> JSONArray().apply { value.forEach { put(encode(it)) } }
        is String, is Number, is Boolean -> value
        else -> throw IllegalArgumentException("Object cannot be encoded in JSON: $value")
    }

    private fun decode(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().apply { value.keys().forEach { put(it, decode(value.get(it))) } }
        is JSONArray -> ArrayList<Any?>().apply { for (i in 0 until value.length()) add(decode(value.get(i))) }
        else -> value
    }
}

class HttpsCallableResult internal constructor(val data: Any?)
