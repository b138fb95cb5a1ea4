/*
 * Enumerates three quality levels from HIGH to LOW, ordinals 0 to 2.
 */
package com.calranor.scanner.model

enum class PdfQuality {
    HIGH,
    MEDIUM,
    LOW
}
