package com.meltarix.portal.ads

/**
 * Stand-in: ads are not rebuilt.
 */
interface AdManagerBuilderExtensionInterface
