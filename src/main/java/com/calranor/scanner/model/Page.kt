/*
 * Holds one scanned page's image paths, rotation, filter, OCR text and optional corner values, and
 * round-trips them through a flat JSON object whose keys toJson writes and fromJson reads.
 */
package com.calranor.scanner.model

import org.json.JSONObject

/**
 * Represents a single scanned page.
 */
data class Page(
    val id: String,
    val bookId: String,
    var pageIndex: Int,
    var originalImagePath: String,
    var processedImagePath: String,
    var rotationDegrees: Int = 0,
    var filterType: FilterType = FilterType.MAGIC,
    var ocrText: String? = null,
    var cornerPoints: FloatArray? = null
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("bookId", bookId)
        put("pageIndex", pageIndex)
        put("originalImagePath", originalImagePath)
        put("processedImagePath", processedImagePath)
        put("rotationDegrees", rotationDegrees)
        put("filterType", filterType.name)
        // Null OCR text is stored as an empty string and read back as null.
        put("ocrText", ocrText ?: "")
        // Corners are written only when exactly eight floats are present, joined as one string,
        // e.g. [0,0,10,0,10,20,0,20] becomes "0.0,0.0,10.0,0.0,10.0,20.0,0.0,20.0"; any other size
        // omits the key.
        cornerPoints?.let { corners ->
            if (corners.size == 8) {
                put("corners", corners.joinToString(","))
            }
        }
    }

    companion object {
        fun fromJson(json: JSONObject): Page {
            val cornersStr = json.optString("corners", "")
            val corners = if (cornersStr.isNotEmpty()) {
                // Parts that fail to parse are dropped, so "1,x,3" yields [1.0, 3.0] and the array
                // can hold fewer than eight values.
                cornersStr.split(",").mapNotNull { it.toFloatOrNull() }.toFloatArray()
            } else null
            return Page(
                id = json.getString("id"),
                bookId = json.getString("bookId"),
                pageIndex = json.getInt("pageIndex"),
                originalImagePath = json.getString("originalImagePath"),
                processedImagePath = json.getString("processedImagePath"),
                rotationDegrees = json.optInt("rotationDegrees", 0),
                filterType = try {
                    // An unknown stored name makes valueOf throw IllegalArgumentException, which
                    // falls back to MAGIC, the constructor default.
                    FilterType.valueOf(json.optString("filterType", "MAGIC"))
                } catch (e: Exception) {
                    FilterType.MAGIC
                },
                ocrText = json.optString("ocrText", "").takeIf { it.isNotEmpty() },
                cornerPoints = corners
            )
        }
    }
}
