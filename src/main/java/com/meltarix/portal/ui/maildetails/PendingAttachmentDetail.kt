package com.meltarix.portal.ui.maildetails

/** An attachment action the mail view keeps while it waits for the user (e.g. a permission). */
class PendingAttachmentDetail
