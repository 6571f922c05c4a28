// Stand-in for React Native's com.facebook.react.uimanager.annotations.ReactProp: marks a view
// manager's setter of the prop of this name. When JS sets the prop to null, a boolean setter gets
// the default given here.
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {

  String name();

  boolean defaultBoolean() default false;
}
