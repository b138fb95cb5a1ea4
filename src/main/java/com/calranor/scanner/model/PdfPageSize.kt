/*
 * Enumerates the two page-size options, A4 and FIT_IMAGE, with no attached data.
 */
package com.calranor.scanner.model

enum class PdfPageSize {
    A4,
    FIT_IMAGE
}
