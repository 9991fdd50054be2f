/*
 * Builds the JSON that carries inbox results back to the plugin layer: the unclicked count under a
 * single key, or account metadata plus a "data" object. That object holds the serialised messages
 * and the platform string "android". Messages are serialised one at a time through
 * PayloadTransformer.
 */
@file:JvmName("UtilsKt")

package com.moengage.plugin.base.inbox.internal

import com.moengage.inbox.core.model.InboxData
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.plugin.base.internal.accountMetaToJson
import org.json.JSONArray
import org.json.JSONObject

private const val UN_CLICKED_COUNT = "unClickedCount"

internal val tag = "MoEInboxPlugin_4.2.0_Utils"

/**
 * Serialise unclicked count
 */
fun unClickedCountToJson(count: Long): JSONObject {
    return JSONObject().apply {
        put(UN_CLICKED_COUNT, count)
    }
}

fun inboxDataToJson(data: InboxData): JSONObject {
    val json = JSONObject()
    json.put(
        "accountMeta",  accountMetaToJson(data.accountMeta)
    )
    json.put(
        "data", JSONObject()
            .put("messages", serialiseInboxMessages(data.inboxMessages))
            .put("platform", "android")
    )
    return json
}

/**
 * A message that fails to serialise is skipped. If anything else throws, it is logged, and the
 * messages added so far are still returned.
 */
fun serialiseInboxMessages(messages: List<InboxMessage>): JSONArray {
    val messagesJsonArray = JSONArray()
    try {
        logger.log(message = {"$tag serialiseInboxMessages() : "})
        messages.forEach {
            val payloadTransformer: PayloadTransformer = PayloadTransformer()
            val json = payloadTransformer.inboxMessageToJson(it)
            json?.let { jsObj -> messagesJsonArray.put(jsObj) }
        }
    } catch (e: Throwable) {
        logger.log(1, e) {"$tag serialiseInboxMessages() : "}
    }
    return messagesJsonArray
}
