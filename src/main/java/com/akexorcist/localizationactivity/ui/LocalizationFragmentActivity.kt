/*
 * Wires a LocalizationActivityDelegate into a FragmentActivity. The base context, application
 * context and resources are all passed through the delegate, and the lifecycle callbacks and the
 * setLanguage family forward to it. The activity registers itself as the delegate's locale
 * listener, and its two listener hooks do nothing until a subclass overrides them.
 */
package com.akexorcist.localizationactivity.ui

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener
import java.util.Locale

/**
 * Use `LocalizationFragmentActivity` as `FragmentActivity` (`androidx.fragment.app.FragmentActivity`)
 */
abstract class LocalizationFragmentActivity : FragmentActivity(), OnLocaleChangedListener {
    /**
     * Lazy, so the delegate is built on first use, which is attachBaseContext, before onCreate has
     * run.
     */
    private val localizationDelegate: LocalizationActivityDelegate by lazy { LocalizationActivityDelegate(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The listener registration and the delegate's onCreate both run before super.onCreate.
        localizationDelegate.addOnLocaleChangedListener(this)
        localizationDelegate.onCreate()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        localizationDelegate.onResume(this)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(delegateBaseContext(newBase))
    }

    /**
     * Open, so a subclass can change the context the delegate returns before it becomes the base
     * context.
     */
    open fun delegateBaseContext(context: Context): Context = localizationDelegate.attachBaseContext(context)

    override fun getBaseContext(): Context = localizationDelegate.getApplicationContext(super.getBaseContext())

    override fun getApplicationContext(): Context = localizationDelegate.getApplicationContext(super.getApplicationContext())

    override fun getResources(): Resources = localizationDelegate.getResources(super.getResources())

    fun setLanguage(language: String) = localizationDelegate.setLanguage(this, language)

    fun setLanguage(language: String, country: String) = localizationDelegate.setLanguage(this, language, country)

    fun setLanguage(locale: Locale) = localizationDelegate.setLanguage(this, locale)

    /**
     * These call the delegate's no-notification variants in place of the plain setLanguage calls.
     */
    fun setLanguageWithoutNotification(language: String) = localizationDelegate.setLanguageWithoutNotification(this, language)

    fun setLanguageWithoutNotification(language: String, country: String) = localizationDelegate
            .setLanguageWithoutNotification(this, language, country)

    fun setLanguageWithoutNotification(locale: Locale) = localizationDelegate
            .setLanguageWithoutNotification(this, locale)

    fun getCurrentLanguage(): Locale = localizationDelegate.getLanguage(this)

    /**
     * Empty listener hooks that a subclass can override to act before and after a locale change.
     */
    override fun onBeforeLocaleChanged() {
    }

    override fun onAfterLocaleChanged() {
    }
}
