package com.altarix.viberatorapp.models

/**
 * Both fields are mutable and part of equals/hashCode, so toggling patternChecked alters equality
 * and hash.
 */
data class Pattern(var patternName: String, var patternChecked: Boolean) {
}
