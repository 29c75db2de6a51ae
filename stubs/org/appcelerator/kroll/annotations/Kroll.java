/*
 * Stand-in for the Titanium host's binding annotations: a module, its script methods and their
 * optional arguments.
 */
package org.appcelerator.kroll.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Kroll
{
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface module
	{
		/**
		 * Required here; Titanium gives name and id defaults, among more elements.
		 */
		String name();

		String id();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface method
	{
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface argument
	{
		boolean optional() default false;
	}
}
