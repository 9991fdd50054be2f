/*
 * Converts inbox messages in both directions between the plugin layer's JSON and the inbox model
 * objects. Parsing starts at inboxMessageFromJson, which unwraps the nested "data" object and
 * hands the text, action and media parts to the smaller parsers. Serialisation starts at
 * inboxMessageToJson and writes the same keys. Enum names are uppercased on read and lowercased on
 * write, and navigation types use fixed camel-case strings, so output written here parses back
 * here. The only state is the log tag.
 */
package com.moengage.plugin.base.inbox.internal

import com.moengage.core.internal.utils.JsonBuilder
import com.moengage.core.internal.utils.jsonToMap
import com.moengage.inbox.core.model.InboxMessage
import com.moengage.inbox.core.model.MediaContent
import com.moengage.inbox.core.model.TextContent
import com.moengage.inbox.core.model.actions.Action
import com.moengage.inbox.core.model.actions.NavigationAction
import com.moengage.inbox.core.model.enums.ActionType
import com.moengage.inbox.core.model.enums.MediaType
import com.moengage.inbox.core.model.enums.NavigationType
import com.moengage.plugin.base.inbox.internal.model.MessageData
import com.moengage.plugin.base.internal.instanceMetaFromJson
import com.moengage.plugin.base.internal.mapToJson
import org.json.JSONArray
import org.json.JSONObject

class PayloadTransformer() {
    private val tag = "PayloadTransformer"

    /**
     * Required keys are read with get* calls, so a missing id, campaignId, text, action,
     * isClicked, receivedTime, expiry or payload throws JSONException; only tag (default
     * "general") and media are optional. Instance metadata is read from the outer object, and
     * message fields from "data".
     */
    fun inboxMessageFromJson(inboxData: JSONObject): MessageData {
        val data =  inboxData.getJSONObject("data")
        val meta = inboxData.instanceMetaFromJson()
        val id = data.getLong("id")
        val campaignId = data.getString("campaignId")
        val textContent = textContentFromJson(data.getJSONObject("text"))
        val action = actionListFromJson(data.getJSONArray("action"))
        val isClicked = data.getBoolean("isClicked")
        val tag = data.optString("tag","general")
        val receivedTime = data.getString("receivedTime")
        val expiry = data.getString("expiry")
        // A missing or non-object "media" gives null, which mediaContentFromJson passes through as
        // no media.
        val mediaContent = mediaContentFromJson(data.optJSONObject("media"))
        val payload = data.getJSONObject("payload")

        return MessageData(meta, InboxMessage(
                id, campaignId, textContent, action, isClicked, tag, receivedTime, expiry,
                mediaContent, payload
        ))
    }

    fun textContentFromJson(textJson: JSONObject): TextContent {
        val title = textJson.getString("title")
        val message = textJson.getString("message")
        val summary = textJson.optString("summary", "")
        return TextContent(title, message, summary)
    }

    /**
     * Entries with unhandled types come back null and are dropped, so the list can be shorter than
     * the array; a non-object entry throws.
     */
    fun actionListFromJson(actionArray: JSONArray): List<Action> {
        val actionList: MutableList<Action> = ArrayList(actionArray.length())
        for (i in 0 until actionArray.length()) {
            val actionJson = actionArray.getJSONObject(i)
            val action = actionFromJson(actionJson)
            if (action != null) {
                actionList.add(action)
            }
        }
        return actionList
    }

    /**
     * The string is uppercased before lookup, so "navigation" maps to NAVIGATION. A string naming
     * no ActionType makes enumValueOf throw IllegalArgumentException, while any other known type
     * yields null.
     */
    fun actionFromJson(actionJson: JSONObject): Action? {
        val actionType = actionJson.getString("actionType").uppercase()
        return when (val type = enumValueOf<ActionType>(actionType)) {
            ActionType.NAVIGATION -> {
                return navigateActionFromJson(type, actionJson)
            }
            else -> null
        }
    }

    /**
     * All three keys are required, and kvPair must be a JSON object, which jsonToMap flattens. An
     * unrecognised navigationType throws IllegalStateException.
     */
    fun navigateActionFromJson(actionType: ActionType, actionJson: JSONObject): NavigationAction {
        val navigateType = navigationTypeFromString(actionJson.getString("navigationType"))
        val value = actionJson.getString("value")
        val kvPairs = jsonToMap(actionJson.getJSONObject("kvPair"))
        return NavigationAction(actionType, navigateType, value, kvPairs)
    }

    fun mediaContentFromJson(mediaJson: JSONObject?): MediaContent? {
        return if (mediaJson == null) null else {
            // Uppercasing matches the lowercase names that mediaContentToJson writes; an unknown
            // type throws IllegalArgumentException.
            val type =
                enumValueOf<MediaType>(mediaJson.getString("type").uppercase())
            val url = mediaJson.getString("url")
            MediaContent(type, url)
        }

    }

    /**
     * Any exception while building is logged and turned into null, so serialiseInboxMessages skips
     * that message instead of failing. Media is written only when present, which matches the
     * optional read.
     */
    fun inboxMessageToJson(message: InboxMessage): JSONObject? {
        return try {
            JsonBuilder().apply {
                putLong("id", message.id)
                putString("campaignId", message.campaignId)
                putJsonObject("text", textContentToJson(message.textContent))
                putJsonArray("action", actionListToJson(message.action))
                putBoolean("isClicked", message.isClicked)
                putString("receivedTime", message.receivedTime)
                putString("expiry", message.expiry)
                putString("tag", message.tag)
                putJsonObject("payload", message.payload)
                putJsonObject("text", textContentToJson(message.textContent))
                message.mediaContent?.let {
                    putJsonObject("media", mediaContentToJson(it))
                }
            }.build()
        } catch (e: Exception) {
            logger.log(1, e) { "$tag inboxMessageToJson() " }
            null
        }
    }

    fun textContentToJson(textContent: TextContent): JSONObject {
        return JsonBuilder().apply {
            putString("title", textContent.title)
            putString("message", textContent.message)
            putString("summary", textContent.summary)
        }.build()
    }

    /**
     * Only NAVIGATION actions are written; other types are logged and left out. The cast throws
     * ClassCastException if a NAVIGATION action is not a NavigationAction, and inboxMessageToJson
     * catches that.
     */
    fun actionListToJson(actionList: List<Action>): JSONArray {
        val actionArray = JSONArray()
        for (action in actionList) {
            when (action.actionType) {
                ActionType.NAVIGATION -> {
                    val json = navigationActionToJson(action as NavigationAction)
                    actionArray.put(json)
                }

                else -> {
                    logger.log(message = { "$tag actionListToJson() : Not a valid action" })
                }
            }
        }
        return actionArray
    }

    fun navigationActionToJson(navigationAction: NavigationAction): JSONObject {
        return JsonBuilder().apply {
            // Lowercasing turns NAVIGATION into "navigation", which actionFromJson uppercases
            // back.
            putString("actionType", navigationAction.actionType.toString().lowercase())
            putString(
                "navigationType",
                navigationStringFromNavigationType(navigationAction.navigationType)
            )
            putString("value", navigationAction.value)
            putJsonObject("kvPair", navigationAction.kvPair.mapToJson())
        }.build()
    }

    fun mediaContentToJson(mediaContent: MediaContent): JSONObject {
        return JsonBuilder().apply {
            putString("type", mediaContent.mediaType.toString().lowercase())
            putString("url", mediaContent.url)
        }.build()
    }

    /**
     * This is the inverse of navigationTypeFromString. The when has no else, so it must cover
     * every NavigationType; a new constant needs a branch here and a matching string there.
     */
    fun navigationStringFromNavigationType(navigationType: NavigationType): String {
        return when (navigationType) {
            NavigationType.SCREEN_NAME -> "screenName"
            NavigationType.RICH_LANDING -> "richLanding"
            NavigationType.DEEP_LINK -> "deepLink"
        }
    }

    /**
     * Matching is exact and case-sensitive: "deepLink" parses, but "deeplink" throws and aborts
     * the whole inboxMessageFromJson call.
     */
    fun navigationTypeFromString(navigationString: String): NavigationType {
        return when (navigationString) {
            "screenName" -> NavigationType.SCREEN_NAME
            "deepLink" -> NavigationType.DEEP_LINK
            "richLanding" -> NavigationType.RICH_LANDING
            else -> throw IllegalStateException("Unsupported Navigation type")
        }
    }
}
