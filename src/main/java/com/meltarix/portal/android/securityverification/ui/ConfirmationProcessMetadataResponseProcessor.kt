package com.meltarix.portal.android.securityverification.ui

/** Handed to the confirmation screen's view model factory by the component. */
class ConfirmationProcessMetadataResponseProcessor
