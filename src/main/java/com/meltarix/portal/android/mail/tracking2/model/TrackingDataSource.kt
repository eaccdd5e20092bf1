package com.meltarix.portal.android.mail.tracking2.model

/** A part of an event's data that a PayloadBuilder takes through set(...). */
interface TrackingDataSource
