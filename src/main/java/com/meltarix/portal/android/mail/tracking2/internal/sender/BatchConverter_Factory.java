/*
 * Dagger factory for the dependency-free BatchConverter: create() returns one shared factory
 * instance from a holder class, while get() builds a new converter on each call.
 */
package com.meltarix.portal.android.mail.tracking2.internal.sender;

import dagger.internal.Factory;

public final class BatchConverter_Factory implements Factory<BatchConverter> {
  @Override
  public BatchConverter get() {
    return newInstance();
  }

  public static BatchConverter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BatchConverter newInstance() {
    return new BatchConverter();
  }

  private static final class InstanceHolder {
    private static final BatchConverter_Factory INSTANCE = new BatchConverter_Factory();
  }
}
