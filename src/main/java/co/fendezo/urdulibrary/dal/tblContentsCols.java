/*
 * Lists the column names of the content table. Each constant's name is used as a column name
 * through toString, and the constants' order plays no part.
 */
package co.fendezo.urdulibrary.dal;

enum tblContentsCols {
    nId,
    nTitleSectionId,
    strTitle,
    strDescription,
    strReference,
    bIsTrial,
    bIsDownloaded,
    strTag1,
    strTag2,
    strTag3,
    strDuration,
    nNoOfDownloads,
    nNoOfPlayed,
    strFileName,
    bIsCover,
    bIsIndex,
    nRatings,
    bIsFileAvailable
}
