package com.ellera.astock.license

enum class SupportStatus {
    /** Activated by a licence key. */
    KEY,
    /** Activated by a licence server stamp. */
    STAMP,
    /** Activated for evaluation. */
    EVAL,
    BLACK_LIST,
    /** The IDE has no licensing. */
    NOT_SUPPORT,
    NO_LICENSE,
}
