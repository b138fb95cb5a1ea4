/*
 * Holds a document's metadata and converts it to and from a flat org.json object, with fromJson
 * reading the same keys toJson writes.
 */
package com.calranor.scanner.model

import org.json.JSONObject

/**
 * Represents a Book/Document in the app.
 */
data class Book(
    val id: String,
    var title: String,
    var author: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    var updatedAt: Long = System.currentTimeMillis(),
    var pageCount: Int = 0,
    var coverImagePath: String? = null
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("title", title)
        put("author", author)
        put("createdAt", createdAt)
        put("updatedAt", updatedAt)
        put("pageCount", pageCount)
        // A null cover path is written as an empty string, and fromJson maps an empty string back
        // to null, so null survives the round trip.
        put("coverImagePath", coverImagePath ?: "")
    }

    companion object {
        /**
         * Only id and title are required, and getString throws JSONException if either is missing;
         * absent timestamps default to the current time.
         */
        fun fromJson(json: JSONObject): Book = Book(
            id = json.getString("id"),
            title = json.getString("title"),
            author = json.optString("author", ""),
            createdAt = json.optLong("createdAt", System.currentTimeMillis()),
            updatedAt = json.optLong("updatedAt", System.currentTimeMillis()),
            pageCount = json.optInt("pageCount", 0),
            coverImagePath = json.optString("coverImagePath", "").takeIf { it.isNotEmpty() }
        )
    }
}
