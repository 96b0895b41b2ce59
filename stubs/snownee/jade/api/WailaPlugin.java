// Stand-in for Jade's @WailaPlugin (marks the plugin class Jade loads): only what this mod calls.
package snownee.jade.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WailaPlugin {
    /** The mod id the plugin needs loaded; empty for none. */
    String value() default "";
}
