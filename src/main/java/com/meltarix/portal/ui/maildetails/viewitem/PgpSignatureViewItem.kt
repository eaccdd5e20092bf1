package com.meltarix.portal.ui.maildetails.viewitem

class PgpSignatureViewItem
