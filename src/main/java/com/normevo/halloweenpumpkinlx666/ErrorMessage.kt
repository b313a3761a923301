/*
 * Pairs a required message text with a title that has a default.
 */
package com.normevo.halloweenpumpkinlx666

data class ErrorMessage(
    val title: String = "Attention",
    val message: String
)
