/*
 * Wraps the list of addresses carried by one response body.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JAddress

data class JResAddresses(
        var addresses: List<JAddress>
)
