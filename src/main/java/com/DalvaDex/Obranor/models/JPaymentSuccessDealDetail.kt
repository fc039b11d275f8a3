/*
 * Holds a deal's id, full and short names, and its start and end dates as java.util.Date values.
 */
package com.DalvaDex.Obranor.models

import java.util.Date

data class JPaymentSuccessDealDetail(val id: Int,
                                     val name: String,
                                     val shortName: String,
                                     val startDate: Date,
                                     val endDate: Date)
