/*
 * Wraps a nullable JUserNotification under userNotification, so check null first.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JUserNotification

data class JResUserSetting(
    var userNotification : JUserNotification?
)
