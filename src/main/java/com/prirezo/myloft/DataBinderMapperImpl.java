/*
 * Gives Android data binding one dependency through collectDependencies, the base adapters mapper;
 * this class itself holds only an empty mapping table.
 */
package com.prirezo.myloft;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  public static final SparseIntArray emptyMappings = new SparseIntArray(0);

  @Override
  public List collectDependencies() {
    ArrayList result = new ArrayList(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
