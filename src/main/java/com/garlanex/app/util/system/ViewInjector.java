package com.garlanex.app.util.system;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Fills the fields marked with ViewId with the views of the given ids.
 */
public class ViewInjector {

	/** The id of the view for this field; given as value or as id. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface ViewId {
		int value() default 0;

		int id() default 0;
	}

	/**
	 * Looks up, in root, the view of every ViewId field of target's class and its superclasses.
	 */
	public static void inject(Object target, View root) {
		for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewId viewId = field.getAnnotation(ViewId.class);
				if (viewId == null) {
					continue;
				}
				int id = viewId.id() != 0 ? viewId.id() : viewId.value();
				try {
					field.setAccessible(true);
					field.set(target, root.findViewById(id));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot set " + field, e);
				}
			}
		}
	}
}
