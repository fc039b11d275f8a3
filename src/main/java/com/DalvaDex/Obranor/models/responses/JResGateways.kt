/*
 * Holds the JGateway list returned as one gateways response.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JGateway

data class JResGateways(var gateways: List<JGateway>)
