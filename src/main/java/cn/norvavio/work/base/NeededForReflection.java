package cn.norvavio.work.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that is reached by reflection, so that it is kept as it is.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NeededForReflection {
}
