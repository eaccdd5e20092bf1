package com.meltarix.portal.ui.maildetails.viewitem

/** The mail view's loading indicator; message is a string resource, 0 for none. */
data class LoadingViewItem(val isLoading: Boolean, val message: Int)
