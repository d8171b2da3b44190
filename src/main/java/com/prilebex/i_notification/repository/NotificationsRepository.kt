package com.prilebex.i_notification.repository

import com.prilebex.base.utils.RequestResult
import com.prilebex.i_notification.request.NotificationRequest

interface NotificationsRepository {
    /**
     * Sends one push request; the result carries no payload beyond success.
     */
    suspend fun sendNotification(request: NotificationRequest): RequestResult<Unit>
}
