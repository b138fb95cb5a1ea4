/*
 * Enumerates the four scan modes; constants carry no data or behavior.
 */
package com.calranor.scanner.model

enum class ScanMode {
    SINGLE_PAGE,
    DUAL_PAGE,
    BURST_RAPID,
    AUTO_TIMER
}
