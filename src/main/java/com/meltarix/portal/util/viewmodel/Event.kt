package com.meltarix.portal.util.viewmodel

/** A one-off happening that a view model hands to its screen through LiveData. */
class Event<out T>(val content: T)
