/*
 * Lists the four filters a page can carry; Page stores it by name.
 */
package com.calranor.scanner.model

enum class FilterType {
    ORIGINAL,
    MAGIC,
    BW,
    GRAYSCALE
}
