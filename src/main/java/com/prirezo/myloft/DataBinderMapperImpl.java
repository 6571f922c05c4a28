package com.prirezo.myloft;

import android.util.SparseIntArray;

import io.refiner.dg0;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the library's base adapters mapper as its only entry.
 */
public class DataBinderMapperImpl extends dg0 {

  public static final SparseIntArray emptyMappings = new SparseIntArray(0);

  @Override
  public List a() {
    ArrayList result = new ArrayList(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
