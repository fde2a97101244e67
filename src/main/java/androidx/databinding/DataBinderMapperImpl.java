package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil instantiates: it merges the app's own mapper, which
 * knows the 34 layouts of com.altero.pugpigbolt, with the data-binding adapters' mapper. A layout
 * id or tag is tried against each in turn (MergedDataBinderMapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.altero.pugpigbolt.DataBinderMapperImpl());
    addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
  }
}
