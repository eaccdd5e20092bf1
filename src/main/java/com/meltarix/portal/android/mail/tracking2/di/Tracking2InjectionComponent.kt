/*
 * Dagger component built from Tracking2InjectionModule, and its Tracking2Scope bindings exist once
 * per built component. It exposes the module adapter, the collector and the whole set of
 * PayloadEnricher bindings.
 */
package com.meltarix.portal.android.mail.tracking2.di

import com.meltarix.portal.android.mail.tracking2.Collector
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.Tracking2Scope
import dagger.Component

@Tracking2Scope
@Component(modules = [Tracking2InjectionModule::class])
interface Tracking2InjectionComponent {
    fun provideModuleAdapter(): Tracking2ModuleAdapter

    fun provideCollector(): Collector

    fun getEnricherSet(): Set<PayloadEnricher>
}
