// Stand-in for androidx.databinding.DataBinderMapper of androidx.databinding:databinding-runtime,
// which no served Maven registry has: only collectDependencies, the member the app's
// DataBinderMapperImpl overrides.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
