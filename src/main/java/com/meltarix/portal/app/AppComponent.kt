/*
 * Hand-wired application component. It first builds preferences, the account manager, config
 * values, databases and repositories, then the login, tracking, security-verification and
 * mail-list components over app-side adapters that read back from this object. Property
 * initializers run top to bottom, so each one may use only those above it. The adapters given
 * `this` read this component only through getters or later calls. servicesBaseUrl has no backing
 * field, so the lambdas above can read it even though it is declared last.
 */
package com.meltarix.portal.app

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.lib.browser.CustomTabsLauncher
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.login.LoginModulePreferences
import com.meltarix.portal.android.mail.login.di.LoginInjectionComponent
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper
import com.meltarix.portal.android.mail.tracking2.di.DaggerTracking2InjectionComponent
import com.meltarix.portal.android.mail.tracking2.di.Tracking2InjectionComponent
import com.meltarix.portal.android.mail.tracking2.di.Tracking2InjectionModule
import com.meltarix.portal.commands.mail.rest.MailServiceClient
import com.meltarix.portal.android.securityverification.di.DaggerSecurityVerificationInjectionComponent
import com.meltarix.portal.android.securityverification.di.SecurityVerificationInjectionComponent
import com.meltarix.portal.android.securityverification.di.SecurityVerificationInjectionModule
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.AttachmentRepository
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.features.LoginVerificationPromptFeature
import com.meltarix.portal.featuretoggle.features.Tracking2ConfigurationProvider
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.injection.ApplicationComponent
import com.meltarix.portal.mail.maillist.di.DaggerMailListInjectionComponent
import com.meltarix.portal.mail.maillist.di.MailListInjectionComponent
import com.meltarix.portal.mail.maillist.di.MailListInjectionModule
import com.meltarix.portal.manager.CocosConfigValues
import com.meltarix.portal.manager.FeaturesConfigBlock
import com.meltarix.portal.manager.Tracking2ConfigBlock
import com.meltarix.portal.repository.InboxAdsRepository
import com.meltarix.portal.service.PersistentCommandEnqueuer
import com.meltarix.portal.tracking.AppTracking2ModuleAdapter
import com.meltarix.portal.tracking.CollectorTracker
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.ui.maillist.MailComposeStarter
import com.meltarix.portal.ui.maillist.MailListActionProvider
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions_MembersInjector
import com.meltarix.portal.ui.search.SearchRepo
import de.web.mobile.android.mail.R

/** The app's shared objects, made once when the app starts. */
class AppComponent(val context: Context) : ApplicationComponent {

    /**
     * The account manager, feature toggles, tracking config, search and the command enqueuer all
     * receive this same Preferences instance.
     */
    val preferences = Preferences(context)
    val accountManager = AccountManager(preferences)
    val cocosConfigValues = CocosConfigValues(context)
    val crashManager = CrashManager()
    /**
     * Reads its switches from the Cocos-backed features block. The security-verification adapter
     * treats the prompt as enabled when either config or override says so.
     */
    val loginVerificationPromptFeature = LoginVerificationPromptFeature(FeaturesConfigBlock(cocosConfigValues), preferences)
    val tracking2ConfigurationProvider = Tracking2ConfigurationProvider(Tracking2ConfigBlock(cocosConfigValues, preferences))

    // The mail store
    val mailDatabase = MailDatabase.create(context)
    val inboxAdDatabase = InboxAdRoomDatabase.create(context)
    val mailRepository = MailRepository(mailDatabase)
    /**
     * Also stores the repository in FolderHelper's static field, so static FolderHelper calls can
     * use it once this line has run.
     */
    val folderRepository = FolderRepository(mailDatabase).also { FolderHelper.folderRepository = it }
    val folderHelperWrapper = FolderHelperWrapper()
    val attachmentRepository = AttachmentRepository(mailDatabase)
    val mailProviderClient = MailProviderClient(mailDatabase)
    /**
     * The base URL is passed as a lambda, so each invocation reads the current preference instead
     * of a value fixed at construction.
     */
    val persistentCommandEnqueuer = PersistentCommandEnqueuer(mailDatabase, preferences) { servicesBaseUrl }

    // Web login
    val loginModuleAdapter = MailLoginModuleAdapter(this)
    /**
     * loginModuleAdapter, built just above, reads context, accounts and the base URL from this
     * component through getters, so it is safe to create before the component is complete.
     */
    val loginComponent = LoginInjectionComponent(
        loginModuleAdapter, LoginModulePreferences(),
        CustomTabsLauncher(android.R.attr.colorPrimary, R.string.login_error_no_browser), accountManager, crashManager
    )

    // Tracking2: the module's component over the app's adapter; `tracker` is the app's
    // Tracker, MailModuleTracker and TrackingModulePlugin, forwarding to the module's Collector.
    val tracking2ModuleAdapter = AppTracking2ModuleAdapter(context, tracking2ConfigurationProvider) { servicesBaseUrl }
    /**
     * Must be built before `tracker`, because the tracker's collector comes from this component.
     */
    val tracking2Component: Tracking2InjectionComponent = DaggerTracking2InjectionComponent.builder()
        .tracking2InjectionModule(Tracking2InjectionModule(context, tracking2ModuleAdapter)).build()
    /**
     * This one tracker is handed to security verification, the mail list adapter and
     * ActionModeMenuActions.
     */
    val tracker = CollectorTracker(tracking2Component.provideCollector(), preferences, tracking2ConfigurationProvider, tracking2ModuleAdapter, mailRepository)

    // Mail view: the mail and cloud services' client and the view's shared helpers.
    val mailServiceClient = MailServiceClient { servicesBaseUrl }
    val rxCommandExecutor = RxCommandExecutor()
    val connectivityManagerWrapper = ConnectivityManagerWrapper(context)

    // Security verification: the module's component over the app's adapter and tracker.
    val securityVerificationComponent: SecurityVerificationInjectionComponent = DaggerSecurityVerificationInjectionComponent.builder()
        .securityVerificationInjectionModule(
            SecurityVerificationInjectionModule(AppSecurityVerificationModuleAdapter(this), accountManager, tracker, context)
        ).build()

    // The mail list
    val inboxAdsRepository = InboxAdsRepository()
    /**
     * Everything AppMailListModuleAdapter reads from this component (databases, inbox ads
     * repository, command enqueuer, tracker) is declared above this line.
     */
    val mailListComponent: MailListInjectionComponent = DaggerMailListInjectionComponent.builder()
        .mailListInjectionModule(MailListInjectionModule(context, AppMailListModuleAdapter(this))).build()
    private val mailListActionProvider = MailListActionProvider()
    private val searchRepo = SearchRepo(cocosConfigValues, preferences)
    private val mailComposeStarter = MailComposeStarter()

    /**
     * Each dependency is wrapped as a Provider lambda that returns the single instance held here,
     * so every ActionModeMenuActions gets the same objects.
     */
    override fun inject(actionModeMenuActions: ActionModeMenuActions) = ActionModeMenuActions_MembersInjector.create(
        { mailListActionProvider }, { tracker }, { searchRepo }, { mailComposeStarter },
        { persistentCommandEnqueuer }, { preferences }, { context }, { mailRepository }
    ).injectMembers(actionModeMenuActions)

    /** Base URL of the app's services; the "services_base_url" preference overrides the built-in one. */
    val servicesBaseUrl: String
        get() = preferences.preferences.getString("services_base_url", null) ?: context.getString(R.string.services_base_url)
}
