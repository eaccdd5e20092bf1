package com.meltarix.portal.mail.maillist.ui;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.meltarix.portal.ui.maillist.view.MailListActionMode;

/**
 * The mail list screen as the action-mode menu sees it; a Fragment implements it.
 */
public interface MailListMenuActionHandler extends MailListActionMode {
    FragmentActivity getActivity();

    FragmentManager getChildFragmentManager();

    Resources getResources();
}
