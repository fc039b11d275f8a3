/*
 * Wraps a JResponse under a single response property, adding one level of nesting around the
 * envelope.
 */
package com.DalvaDex.Obranor.models

data class JResponseOut<T>(
        var response: JResponse<T>
)
