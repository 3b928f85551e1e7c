package android.databinding;

/**
 * The mapper DataBindingUtil creates by this name. It hands layouts to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.tallevel.vehiclo.DataBinderMapperImpl());
    }
}
