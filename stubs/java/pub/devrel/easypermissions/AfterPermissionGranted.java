/*
 * Stand-in for pub.devrel:easypermissions (the served 3.0.0 is AndroidX-based and lacks the calls the
 * app makes): marks a no-argument method to run once every permission of the given request is granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
