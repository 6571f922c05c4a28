// Stand-in for androidx.databinding.library.baseAdapters.DataBinderMapperImpl, the mapper of
// databinding-adapters (not served by any Maven registry here): a mapper with no layouts and no
// dependencies of its own.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
