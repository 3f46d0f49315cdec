// Stand-in for the Android support annotations' @LayoutRes: marks an int as a layout resource id.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface LayoutRes {
}
