/*
 * Names the notification table's columns. Only the constants' names are used, so their order
 * differing from the table's has no effect.
 */
package co.fendezo.urdulibrary.dal;

enum tblNotificationsCols{
    nId,
    strMessage,
    strType,
    nContentId,
    bIsRead,
    strImageUrl,
    strDate,
    strTitle
}
