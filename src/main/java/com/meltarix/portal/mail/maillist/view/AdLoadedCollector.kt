/*
 * Reloads the mail list when an ad load finishes, using the view model's current account ids, list
 * and that list's filters.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.ads.AdLoadFinished

internal class AdLoadedCollector(
    private val viewModel: MailListFragmentViewModel
) {
    suspend operator fun invoke(adLoadFinished: AdLoadFinished) {
        viewModel.collectMailList(
            viewModel.accountId, viewModel.accountUuid, viewModel.mailList,
            viewModel.filters.getFor(viewModel.mailList)
        )
    }
}
